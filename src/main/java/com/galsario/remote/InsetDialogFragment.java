/*
 * Abstract dialog fragment base that, once its view exists, pads the root view by the combined
 * display-cutout, keyboard and system-bar insets and consumes them so nested views see none.
 */
package com.galsario.remote;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class InsetDialogFragment extends DialogFragment {
    private static final Logger logger = LoggerFactory.getLogger("ST-InsetDialogFragment");

    @Override
    public void onViewCreated(@androidx.annotation.NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Installed after super.onViewCreated so the listener sits on the finished root view; it
        // runs again whenever insets change, such as the keyboard opening.
        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @androidx.annotation.NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@androidx.annotation.NonNull View v, @androidx.annotation.NonNull WindowInsetsCompat windowInsetsCompat) {
                // Asking for the union of three types yields, per edge, the largest inset among
                // them, so the padding clears whichever one intrudes most.
                Insets in = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.displayCutout() | WindowInsetsCompat.Type.ime() | WindowInsetsCompat.Type.systemBars());
                v.setPadding(in.left, in.top, in.right, in.bottom);
                // Returning CONSUMED stops the insets reaching child views, which would otherwise
                // pad a second time.
                return WindowInsetsCompat.CONSUMED;
            }
        });
    }
}
