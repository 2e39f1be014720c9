/*
 * Abstract base for dialogs that show one page at a time from an ordered list of layout ids inside
 * a ViewFlipper. Subclasses register pages with addPage or addPages and name the container layout
 * through getLayoutId. inflateContent must run before onCreateView, which looks up the flipper in
 * the view that inflateContent created. The flipper only ever holds the displayed page: moving
 * next or back inflates the neighbour, animates to it and removes the old view. currentPage is
 * saved under "Index" and read back on recreation, and dismiss empties the page list and resets
 * the index.
 */
package com.galsario.remote.xpad.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.R;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog fragment that flips through a series of pages.
 */
public abstract class FlipperDialogFragment extends DialogFragment {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    private ViewFlipper flipper;
    private View currentView;
    private ScrollView scrollView;

    /**
     * Layout resource ids in display order; currentPage is an index into this list, not into the
     * flipper's children.
     */
    private final List<Integer> pageIds = new ArrayList<>();

    private int currentPage = 0;

    protected void addPage(int pageId) {
        pageIds.add(pageId);
    }

    protected void addPages(int[] pageIds) {
        final int numPages = pageIds.length;
        for (int i = 0; i < numPages; ++i) {
            addPage(pageIds[i]);
        }
    }

    @Override
    public void dismiss() {
        // After this the list is empty, so pages must be added again before the next onCreateView,
        // or the lookup in addPageView throws IndexOutOfBoundsException.
        super.dismiss();

        pageIds.clear();
        currentPage = 0;
    }

    protected abstract int getLayoutId();

    /**
     * Hook for subclasses; onCreateView always calls it with null, and restoreState passes the
     * caller's bundle.
     */
    protected void onRestoreState(Bundle savedInstanceState) {
    }

    public void restoreState(Bundle savedInstanceState) {
        onRestoreState(savedInstanceState);
    }

    protected void onPageInflated(View inflatedView, int pageId) {
    }

    protected int getPageCount() {
        return pageIds.size();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        onRestoreState(null);

        // getContentView returns the view from inflateContent, so without that earlier call this
        // lookup fails with a NullPointerException.
        flipper = getContentView().findViewById(R.id.flipper);
        // Clears views left from an earlier creation so the restored page becomes the only child
        // at index 0.
        flipper.removeAllViews();

        // Index is written in onSaveInstanceState; without it the page kept in currentPage is shown.
        if (savedInstanceState != null && savedInstanceState.containsKey("Index")) {
            currentPage = savedInstanceState.getInt("Index");
        }
        addPageView(currentPage, 0);

        return getContentView();
    }

    /**
     * Replaces the container view with a fresh inflation of getLayoutId(); the flipper field keeps
     * pointing into the old view until onCreateView runs again.
     */
    public void reinflate(int pageId) {
        inflateContent();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("Index", currentPage);
    }

    protected View getContentView() {
        return currentView;
    }

    public void inflateContent() {
        currentView = getLayoutInflater().inflate(getLayoutId(), null);
    }

    protected void addPageView(int index, int flipperIndex) {
        // index must be within the page list; the page id is also handed to onPageInflated so
        // subclasses can wire up that page's views.
        int pageId = pageIds.get(index);
        final View v = getLayoutInflater().inflate(pageId, null);
        flipper.addView(v, flipperIndex);
        onPageInflated(v, pageIds.get(index));
    }

    protected void removeCurrentPage() {
        pageIds.remove(currentPage);
    }

    protected void showNextPage() {
        final int numPages = pageIds.size();
        flipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.next_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.next_out));

        // No wrap-around: with 3 pages and currentPage 2, nothing changes beyond the animations
        // just set.
        if (currentPage < numPages - 1) {
            currentPage = currentPage + 1;
            // Displayed child 0: the new page goes in at 1, showNext moves to it, and removing
            // index 0 leaves it as the only child.
            addPageView(currentPage, flipper.getDisplayedChild() + 1);
            flipper.showNext();
            flipper.removeViewAt(0);
        }
    }

    protected void showPreviousPage() {
        flipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.previous_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.previous_out));

        if (currentPage > 0) {
            currentPage = currentPage - 1;
            // With the single child at 0, the index passed is -1, so addView appends the new page
            // at 1; showPrevious wraps from 0 to that last child, and removing index 0 drops the
            // old page.
            int flipperIndex = flipper.getDisplayedChild();
            addPageView(currentPage, flipperIndex - 1);
            flipper.showPrevious();
            flipper.removeViewAt(flipperIndex);
        }
    }
}
