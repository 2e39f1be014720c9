/*
 * Lets the user pick a key for one target from four tabs of key-map fragments shown in a pager.
 * Each tab fragment is given this dialog as its KeyMapTabHost and reports a tapped view through
 * onKeyItemClick. The dialog reads the KeyMapEntry from that view's tag and passes it, with the id
 * set by setKeyId, to the KeySelectListener, then dismisses. Callers should call setListener and
 * set a nonzero key id before the user picks; otherwise a pick only dismisses. The tabs and pager
 * are rebuilt on each onCreateView.
 */
package com.galsario.remote.xpad.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.galsario.remote.xpad.KeyMapPagerAdapter;
import com.galsario.remote.xpad.KeyMapTabFragment1;
import com.galsario.remote.xpad.KeyMapTabFragment2;
import com.galsario.remote.xpad.KeyMapTabFragment3;
import com.galsario.remote.xpad.KeyMapTabFragment4;
import com.galsario.remote.xpad.KeyMapTabHost;

import com.galsario.remote.R;

import databinding.JoystickKeyMapDialogBinding;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog for Joystick/Keypad key/button selection.
 */
public class JoystickKeyMapDialog extends DialogFragment implements KeyMapTabHost {
    /**
     * TAG value for storing/finding the fragment.
     */
    public static final String TAG = "XpadJoystickKeyMapDialog";

    /**
     * Root XML for Key/Button Map dialog.
     */
    private JoystickKeyMapDialogBinding binding;

    /**
     * Listener for Key/Button select events.
     */
    protected KeySelectListener listener;

    private static final Logger logger = LoggerFactory.getLogger("ST-XPad");

    /**
     * Constructor for Joystick/Keypad dialog.
     */
    public JoystickKeyMapDialog() {
    }

    /**
     * The pages list and the titles list must hold the same number of entries in the same order,
     * because the mediator looks up each tab's title by pager position.
     */
    private void setupTabs() {
        List<Fragment> pages = new ArrayList<>(4);
        KeyMapTabFragment1 fragment1 = new KeyMapTabFragment1();
        // The host lets each tab fragment send taps back to onKeyItemClick.
        fragment1.setHost(this);
        pages.add(fragment1);
        KeyMapTabFragment2 fragment2 = new KeyMapTabFragment2();
        fragment2.setHost(this);
        pages.add(fragment2);
        KeyMapTabFragment3 fragment3 = new KeyMapTabFragment3();
        fragment3.setHost(this);
        pages.add(fragment3);
        KeyMapTabFragment4 fragment4 = new KeyMapTabFragment4();
        fragment4.setHost(this);
        pages.add(fragment4);

        TabLayout.Tab tab1 = binding.content.tabLayout.newTab();
        TabLayout.Tab tab2 = binding.content.tabLayout.newTab();
        TabLayout.Tab tab3 = binding.content.tabLayout.newTab();
        TabLayout.Tab tab4 = binding.content.tabLayout.newTab();

        binding.content.tabLayout.addTab(tab1);
        binding.content.tabLayout.addTab(tab2);
        binding.content.tabLayout.addTab(tab3);
        binding.content.tabLayout.addTab(tab4);

        final List<String> titles = new ArrayList<>();
        titles.add(getContext().getResources().getString(R.string.keyMapTab1));
        titles.add(getContext().getResources().getString(R.string.keyMapTab2));
        titles.add(getContext().getResources().getString(R.string.keyMapTab3));
        titles.add(getContext().getResources().getString(R.string.keyMapTab4));

        TabLayoutMediator mediator = new TabLayoutMediator(binding.content.tabLayout, binding.content.viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // Called once per adapter position; the title is set first, then the key_map_tab
                // custom view.
                tab.setText(titles.get(position));
                tab.setCustomView(R.layout.key_map_tab);
            }
        });

        // The adapter must be set before attach, because TabLayoutMediator.attach throws
        // IllegalStateException when the pager has no adapter.
        KeyMapPagerAdapter pagerAdapter = new KeyMapPagerAdapter(this, pages);
        binding.content.viewPager.setAdapter(pagerAdapter);
        mediator.attach();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        binding = JoystickKeyMapDialogBinding.inflate(inflater);
        binding.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // A cancelled dialog closes without calling the listener.
        setCancelable(true);
        setupTabs();
        return binding.getRoot();
    }

    /**
     * Zero means no target was set, and onKeyItemClick then skips the listener.
     */
    private int keyId;

    @Override
    public void onKeyItemClick(View targetView) {
        // The tapped view's tag must be a KeyMapEntry or this cast throws ClassCastException; a
        // null tag is passed on as null.
        KeyMapItems.KeyMapEntry key = (KeyMapItems.KeyMapEntry) targetView.getTag();
        if (listener != null && keyId != 0) {
            listener.onKeySelected(keyId, key);
        }
        // Dismisses whether or not the selection was reported.
        dismiss();
    }

    /**
     * Set a Key/Button select listener.
     * @param listener listener to use for key events.
     */
    public void setListener(KeySelectListener listener) {
        this.listener = listener;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    /**
     * Interface for Key/Button select event.
     */
    public interface KeySelectListener {
        /**
         * Callback for key selection.
         *
         * @param keyId  the view id representing which button/key we're selecting.
         * @param keyMap the {@code KeyMapEntry} selected.
         */
        void onKeySelected(int keyId, KeyMapItems.KeyMapEntry keyMap);
    }

}
