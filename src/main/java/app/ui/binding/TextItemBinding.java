/*
 * Binds the text_item layout, whose root is a lone TextView that serves as both the root and the
 * text field. bind does no child lookup and only checks for null and casts, and the inflate
 * overloads inflate the layout and route through bind.
 */
package app.ui.binding;

import android.widget.TextView;

public final class TextItemBinding implements androidx.viewbinding.ViewBinding {
    @androidx.annotation.NonNull
    private final android.widget.TextView root;

    @androidx.annotation.NonNull
    public final TextView text;

    private TextItemBinding(
            @androidx.annotation.NonNull android.widget.TextView rootView,
            @androidx.annotation.NonNull TextView text1
    ) {
        this.root = rootView;
        this.text = text1;
    }

    @androidx.annotation.NonNull
    @java.lang.Override
    public android.widget.TextView getRoot() {
        return root;
    }

    @androidx.annotation.NonNull
    public static TextItemBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
        // No lookup means no missing-id report, so a null root is rejected here with the parameter
        // name.
        if (rootView == null) {
            throw new java.lang.NullPointerException("rootView");
        }
        // The cast throws ClassCastException if the layout root is any other view type, and text
        // and root are one object.
        android.widget.TextView text = (android.widget.TextView) rootView;

        return new TextItemBinding((android.widget.TextView) rootView, text);
    }

    @androidx.annotation.NonNull
    public static TextItemBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static TextItemBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup parent, boolean attachToParent) {
        android.view.View root = inflater.inflate(com.galsario.remote.R.layout.text_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
