/*
 * Binds the checked_item_2 layout, whose root is itself the only view: a CheckedTextView. bind
 * does no child lookup; it casts the root and exposes it both as the root and as text, and the
 * inflate overloads inflate the layout and route through bind.
 */
package app.ui.binding;

public final class CheckedItemBinding2 implements androidx.viewbinding.ViewBinding {
    @androidx.annotation.NonNull
    private final android.widget.CheckedTextView root;

    @androidx.annotation.NonNull
    public final android.widget.CheckedTextView text;

    private CheckedItemBinding2(
            @androidx.annotation.NonNull android.widget.CheckedTextView rootView,
            @androidx.annotation.NonNull android.widget.CheckedTextView text1
    ) {
        this.root = rootView;
        this.text = text1;
    }

    @androidx.annotation.NonNull
    @java.lang.Override
    public android.widget.CheckedTextView getRoot() {
        return root;
    }

    @androidx.annotation.NonNull
    public static CheckedItemBinding2 bind(@androidx.annotation.NonNull android.view.View rootView) {
        // With no child lookup there is no missing-id report, so a null root is rejected here by
        // its parameter name instead.
        if (rootView == null) {
            throw new java.lang.NullPointerException("rootView");
        }
        // text and root end up as the same object, and a root of any other view type throws
        // ClassCastException here.
        android.widget.CheckedTextView text = (android.widget.CheckedTextView) rootView;

        return new CheckedItemBinding2((android.widget.CheckedTextView) rootView, text);
    }

    @androidx.annotation.NonNull
    public static CheckedItemBinding2 inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static CheckedItemBinding2 inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup parent, boolean attachToParent) {
        android.view.View root = inflater.inflate(com.galsario.remote.R.layout.checked_item_2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
