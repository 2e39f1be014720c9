/*
 * Builds the pages of the toolbar ViewPager and reacts to page changes. The adapter creates each
 * page view itself and returns it as the page's key. It registers the extra keys view with the
 * host while page 0 exists, clears it when that page is destroyed, and sends the text line through
 * the toolbar controller. The change listener moves focus to the terminal or to the text field to
 * match the selected page.
 */
package com.galsario.remote.session.ssh;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galsario.remote.R;
import com.galsario.terminal.view.extrakeys.ExtraKeysView;

/**
 * The two-page toolbar under a terminal: page 0 the extra keys, page 1 a text line sent on Enter.
 */
public final class SshPagerHelpers {
    private SshPagerHelpers() {
    }

    public static class SshPagerAdapter extends PagerAdapter {
        private final Context context;
        private final SshHostView host;
        @Nullable
        private final String savedText;

        public SshPagerAdapter(Context context, SshHostView host, @Nullable String savedText) {
            this.context = context;
            this.host = host;
            this.savedText = savedText;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself, so identity is the match.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page;
            if (position == 0) {
                // A new keys view is made each time the page is created, and it is wired to the
                // same key handler.
                ExtraKeysView keys = new ExtraKeysView(context);
                keys.setExtraKeysListener(host.getToolbarController().getKeyHandler());
                host.setExtraKeysView(keys);
                page = keys;
            } else {
                final EditText input = new EditText(context);
                // This id lets PagerChangeListener find the field.
                input.setId(R.id.terminal_toolbar_text_input);
                input.setSingleLine(true);
                input.setImeOptions(EditorInfo.IME_ACTION_SEND);
                // Restores the text given to the adapter; the same saved text comes back each time
                // this page is rebuilt.
                if (savedText != null) {
                    input.setText(savedText);
                }
                // Any editor action sends the line: typing pwd and pressing send calls
                // sendLine("pwd"), which writes pwd followed by a carriage return, and then the
                // field is emptied.
                input.setOnEditorActionListener((v, actionId, event) -> {
                    String text = input.getText().toString();
                    host.getToolbarController().sendLine(text);
                    input.setText("");
                    return true;
                });
                page = input;
            }
            container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if (position == 0) {
                // Drops the host's reference, so CTRL and ALT read as not held once the page is
                // gone.
                host.setExtraKeysView(null);
            }
            container.removeView((View) object);
        }
    }

    public static class PagerChangeListener extends ViewPager.SimpleOnPageChangeListener {
        private final SshHostView host;
        private final ViewPager pager;

        public PagerChangeListener(SshHostView host, ViewPager pager) {
            this.host = host;
            this.pager = pager;
        }

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                host.getTerminalView().requestFocus();
            } else {
                // Null when the text page has not been created yet; focus then stays where it was.
                View input = pager.findViewById(R.id.terminal_toolbar_text_input);
                if (input != null) {
                    input.requestFocus();
                }
            }
        }
    }
}
