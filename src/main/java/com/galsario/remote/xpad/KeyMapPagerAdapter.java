package com.galsario.remote.xpad;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * Pages of the key map dialog, one fragment per tab, owned by the dialog.
 */
public class KeyMapPagerAdapter extends FragmentStateAdapter {
    private final List<Fragment> pages;

    public KeyMapPagerAdapter(@NonNull Fragment owner, @NonNull List<Fragment> pages) {
        super(owner);
        this.pages = pages;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return pages.get(position);
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }
}
