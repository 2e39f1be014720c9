/*
 * Sets the QUIC spinner's starting position once stored settings are known. If the server has
 * feature 95, a stored choice wins; with no stored choice, the sub-policy and the user's custom
 * flag decide. Otherwise Off is forced and its view disabled.
 */
package com.galsario.remote;

import com.galsario.remote.service.PolicyManager;
import com.galsario.fulong.FeatureSet;

class QuicSelectionCallback implements SRSDetailActivity.SelectionCallback  {
    final SRSDetailActivity activity;
    QuicSelectionCallback(final SRSDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected(Integer savedSelection) {
        if (activity.serverItem.getServerInfo().getFeatures().hasFeature(95)) {
            if (savedSelection != null) {
                activity.binding.quicSpinner.setSelection(savedSelection);
                return;
            }

            // Example: a sub-policy whose isQuicAllowed returns true passes true to getCustomFlag,
            // and a true flag then selects position 1 (On). A null sub-policy passes false.
            final FeatureSet subPolicy = PolicyManager.getInstance().getSubPolicy();
            final boolean hasQuicPolicy = subPolicy != null ? subPolicy.isQuicAllowed(false) : false;

            final int position = activity.userPrefs.getCustomFlag(hasQuicPolicy) ? 1 : 0;
            SRSDetailActivity.log.trace("Apply the QUIC policy from backend, hasPolicyQuic:{}", position != 0);

            activity.binding.quicSpinner.setSelection(position);
            return;
        }

        activity.binding.quicSpinner.setSelection(0);

        // getSelectedView can return null before an item view exists, and the exception that
        // follows is swallowed.
        try {
            activity.binding.quicSpinner.getSelectedView().setEnabled(false);
        } catch (Exception ignored) {
        }
    }

}
