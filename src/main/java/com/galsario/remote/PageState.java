/*
 * Switches a page between loading, content, empty and error views supplied by a StateViewProvider.
 * setState ignores a repeat of the current state; otherwise showState hides each view the provider
 * returns and then shows only the target. The constructor starts the page in the loading state.
 * EmptyStateViewProvider returns null for all four views, so state changes show and hide nothing.
 */
package com.galsario.remote;

import android.view.View;

import androidx.annotation.IntDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PageState {
    private final Logger LOG = LoggerFactory.getLogger("ST-PageState");

    /**
     * The values run from 0 to 3, and the annotation below restricts setState arguments to them.
     */
    public static final int STATE_CONTENT = 1;
    public static final int STATE_LOADING = 0;
    public static final int STATE_ERROR = 3;
    public static final int STATE_EMPTY = 2;

    /**
     * Source-retained, so the annotation is only a lint check; an unlisted value still reaches the
     * default branch and is logged at run time.
     */
    @IntDef({STATE_CONTENT, STATE_LOADING, STATE_ERROR, STATE_EMPTY})
    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.SOURCE)
    public @interface StateTarget {
    }

    private final StateViewProvider viewProvider;

    /**
     * Starts at -1 so the constructor's setState(STATE_LOADING) is not skipped as a repeat.
     */
    private int currentState = -1;

    /**
     * Throws at construction on a null provider, so later calls never need to check for one.
     */
    public PageState(final StateViewProvider provider) {
        if (provider == null) {
            throw new IllegalArgumentException("state view provider is null");
        }
        this.viewProvider = provider;
        setState(STATE_LOADING);
    }

    /**
     * Views are fetched from the provider on every call and each may be null, so a provider can
     * create or swap views lazily. Hiding all four first makes sure at most one is left visible.
     */
    private void showState(@StateTarget final int target) {

        View content = viewProvider.getContentView();
        if (content != null) {
            content.setVisibility(View.GONE);
        }

        View loading = viewProvider.getLoadingView();
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }

        View error = viewProvider.getErrorView();
        if (error != null) {
            error.setVisibility(View.GONE);
        }

        View empty = viewProvider.getEmptyView();
        if (empty != null) {
            empty.setVisibility(View.GONE);
        }

        switch (target) {
            case STATE_CONTENT:
                content = viewProvider.getContentView();
                if (content != null) {
                    content.setVisibility(View.VISIBLE);
                }
                break;
            case STATE_LOADING:
                loading = viewProvider.getLoadingView();
                if (loading != null) {
                    loading.setVisibility(View.VISIBLE);
                }
                break;
            case STATE_ERROR:
                error = viewProvider.getErrorView();
                if (error != null) {
                    error.setVisibility(View.VISIBLE);
                }
                break;
            case STATE_EMPTY:
                empty = viewProvider.getEmptyView();
                if (empty != null) {
                    empty.setVisibility(View.VISIBLE);
                }
                break;
            default:
                LOG.error("unsupported state:{}", target);
                break;
        }

    }

    public void setState(@StateTarget final int target) {
        // Repeats are skipped: after setState(1), a second setState(1) returns without touching
        // any view.
        if (currentState == target) return;

        currentState = target;
        showState(target);
    }

    /**
     * Any getter may return null, and showState skips that view.
     */
    public interface StateViewProvider {
        public View getErrorView();

        public View getLoadingView();

        public View getContentView();

        public View getEmptyView();
    }

    public static class EmptyStateViewProvider implements StateViewProvider {
        @Override
        public View getErrorView() {
            return null;
        }

        @Override
        public View getLoadingView() {
            return null;
        }

        @Override
        public View getContentView() {
            return null;
        }

        @Override
        public View getEmptyView() {
            return null;
        }
    }
}
