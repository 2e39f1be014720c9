/*
 * Toggles a message list fragment between its list and its empty view whenever the adapter reports
 * a full data change, posting the check to the list so it runs on the UI thread after the current
 * change completes.
 */
package com.galsario.remote;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class EmptyStateObserver extends RecyclerView.AdapterDataObserver {
    final MessageListFragment fragment;

    EmptyStateObserver(MessageListFragment fragment) {this.fragment = fragment;}

    @Override
    public void onChanged() {
        fragment.logger.trace("");
        fragment.binding.messageList.post(() -> {
            if (fragment.adapter.getItemCount() <= 0) {
                fragment.binding.emptyView.getRoot().setVisibility(View.VISIBLE);
                fragment.binding.messageList.setVisibility(View.GONE);
            } else {
                fragment.binding.emptyView.getRoot().setVisibility(View.GONE);
                fragment.binding.messageList.setVisibility(View.VISIBLE);
            }
        });
    }
}
