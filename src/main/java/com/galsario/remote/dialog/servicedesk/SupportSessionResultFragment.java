/*
 * Shows how to share a newly created support session, with one tab for a PIN and one for a link.
 * onViewCreated reads the session and the initial tab from arguments and shares the
 * ServiceDeskViewModel owned by the parent fragment. It observes pinInfoLiveData and starts the
 * first PIN fetch. Each successful result fills in the PIN, its URL and its expiry, then posts
 * refreshRunnable on the pinCode view to fetch again 10 seconds before the TTL ends. The new
 * result comes back through the same observer, so refreshes repeat until onDestroyView removes the
 * pending runnable. Fetch errors go to the ActionCallback, and Done or a missing session goes to
 * the DismissListener.
 */
package com.galsario.remote.dialog.servicedesk;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.tabs.TabLayout;
import com.galsario.fulong.json.FulongPinInfoJson;
import com.galsario.remote.AppContext;
import com.galsario.remote.R;
import com.galsario.remote.SessionSupplier;
import com.galsario.remote.servicedesk.ModelConverter;
import com.galsario.remote.servicedesk.ServiceDeskViewModel;
import com.galsario.remote.servicedesk.SessionViewModelFactory;
import com.galsario.remote.servicedesk.SupportSession;
import com.galsario.remote.utils.StringUtils;

import app.ui.binding.ShareLinkBinding;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SupportSessionResultFragment extends Fragment {

    public static final String TAG = "CreateSupportSessionResultFragment";
    public static final int TAB_PIN = 0;
    public static final int TAB_LINK = 1;

    private ShareLinkBinding binding;

    private SessionSupplier authProvider;
    private ServiceDeskViewModel viewModel;
    private SupportSession session;
    private int initialTab;
    private DismissListener dismissListener;
    private BaseSupportSessionDialog.ActionCallback actionCallback;
    private final Logger logger = LoggerFactory.getLogger("ST-CallCard");
    /**
     * Formats in the device's default locale; one instance per fragment, used only on the main
     * thread by the observer.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Converts a TTL in seconds to an absolute local time. SECOND_IN_MILLIS is a long, so the
     * product is computed in long: a ttl of 300 gives now plus 300000 ms.
     */
    private String formatExpireTime(int ttl) {
        long ttlMilli = System.currentTimeMillis() + ttl * DateUtils.SECOND_IN_MILLIS;
        Date expire   = new Date(ttlMilli);
        return dateFormat.format(expire);
    }

    private void hideProgress() {
        binding.loadingIcon.clearAnimation();
        binding.loadingIcon.setVisibility(View.GONE);
    }

    /**
     * Spins the icon about its own centre once per second, endlessly, until hideProgress clears
     * the animation.
     */
    private void showProgress() {
        binding.loadingIcon.setVisibility(View.VISIBLE);
        RotateAnimation r = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        r.setDuration(1000);
        r.setRepeatCount(android.view.animation.Animation.INFINITE);
        r.setInterpolator(new LinearInterpolator());
        r.setFillAfter(true);
        r.setRepeatMode(android.view.animation.Animation.RESTART);
        binding.loadingIcon.startAnimation(r);
    }

    /**
     * Fetches again with the same session code and category. Its result lands in pinInfoLiveData,
     * and the observer schedules the next run.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            viewModel.fetchPinInfo(authProvider.get(), session.getCode(), session.getCategory());
        }
    };


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = ShareLinkBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * Removes the pending refresh from the view it was posted on, so no fetch fires after the view
     * is gone.
     */
    @Override
    public void onDestroyView() {
        if (binding != null) {
            binding.pinCode.removeCallbacks(refreshRunnable);
        }
        super.onDestroyView();
    }


    public void setActionCallback(BaseSupportSessionDialog.ActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Builds a plain-text send intent with the portal link and opens the system chooser. When no
     * activity can handle it, the exception is logged and nothing is shown.
     */
    public void shareSupportLink() {
        final String title = getString(R.string.share_app_name);
        final String subject = String.format(getString(R.string.share_subject), title);
        final String body = getString(R.string.share_link_text, session.getSupportPortalLink());
        final String dialogTitle = String.format(getString(R.string.share_chooser_title), title);

        final Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, body);
        share.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        share.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        try {
            startActivity(Intent.createChooser(share, dialogTitle));
        } catch (ActivityNotFoundException e) {
            logger.warn("Exception:\n", e);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        authProvider = ((AppContext) getContext().getApplicationContext()).getPolicyStore();
        // Owned by the parent fragment, so this fragment shares the view model instance with the
        // parent and with any other fragment using that owner.
        final ViewModelProvider viewModelProvider = new ViewModelProvider(getParentFragment(),
                new SessionViewModelFactory(getResources(), getContext()));
        viewModel = viewModelProvider.get(ServiceDeskViewModel.class);

        final TabLayout.Tab pinTab = binding.tabLayout.newTab();
        pinTab.setText(R.string.tab_pin);
        final TabLayout.Tab urlTab = binding.tabLayout.newTab();
        urlTab.setText(R.string.tab_link);
        // Tabs are added at positions 0 and 1, so TAB_PIN and TAB_LINK double as indices for
        // getTabAt.
        binding.tabLayout.addTab(pinTab, TAB_PIN);
        binding.tabLayout.addTab(urlTab, TAB_LINK);

        // Each selection shows one panel and hides the other; the unselected and reselected events
        // need no handling.
        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab == pinTab) {
                    binding.pinPanel.setVisibility(View.VISIBLE);
                    binding.linkPanel.setVisibility(View.GONE);
                } else if (tab == urlTab) {
                    binding.linkPanel.setVisibility(View.VISIBLE);
                    binding.pinPanel.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The copy is wrapped in a catch-all so a clipboard failure is only logged; a detached
        // fragment skips the copy silently.
        binding.copyLinkButton.setOnClickListener(v -> {
            try {
                if (getActivity() != null) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService
                            (Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("support link", session.getSupportPortalLink()));
                    Toast.makeText(getActivity(), R.string.link_copied, Toast.LENGTH_SHORT)
                            .show();
                }
            } catch (Exception e) {
                logger.error("copy log id error!", e);
            }
        });

        binding.copyPinButton.setOnClickListener(v -> {
            try {
                if (getActivity() != null) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService
                            (Context.CLIPBOARD_SERVICE);
                    // Copies whatever the PIN view shows, which is why this button stays disabled
                    // until a PIN has arrived.
                    clipboard.setPrimaryClip(ClipData.newPlainText("pin code", binding.pinCode.getText()));
                    Toast.makeText(getActivity(), R.string.pin_copied, Toast.LENGTH_SHORT)
                            .show();
                }
            } catch (Exception e) {
                logger.error("copy log id error!", e);
            }
        });

        binding.shareButton.setOnClickListener(v -> shareSupportLink());
        binding.doneButton.setOnClickListener(v -> dismissListener.onDismiss());

        // The tab defaults to TAB_PIN when the argument is missing.
        if (getArguments() != null) {
            session                 = (SupportSession) getArguments().getSerializable("session");
            initialTab              = getArguments().getInt("tab", TAB_PIN);
        }

        // With no session there is nothing to share, so the listener is told to dismiss before any
        // fetch is started.
        if (null == session) {
            dismissListener.onDismiss();
            return;
        }

        binding.sessionName.setText(session.getName());
        binding.supportLink.setText(session.getSupportPortalLink());

        // INVISIBLE rather than GONE, so the row keeps its space in the layout; its text is still
        // set just below.
        if (StringUtils.isEmpty(session.getExpiresAtText())) {
            binding.expiresAt.setVisibility(View.INVISIBLE);
        }

        binding.expiresAt.setText(getString(R.string.session_expires_at, session.getExpiresAtText()));
        binding.tabLayout.selectTab(binding.tabLayout.getTabAt(initialTab));
        // Disabled until the first SUCCESS so an empty PIN cannot be copied.
        binding.copyPinButton.setEnabled(false);

        // Bound to the view lifecycle, so updates stop once the view is destroyed.
        viewModel.pinInfoLiveData.observe(getViewLifecycleOwner(), result -> {
            if (null == result) return;
            switch (result.status) {
                case LOADING:
                    binding.copyPinButton.setEnabled(false);
                    showProgress();
                    break;
                case SUCCESS:
                    hideProgress();
                    final FulongPinInfoJson pinInfo = result.data;
                    if (null != pinInfo) {
                        binding.pinUrl.setText(getString(R.string.pin_url, ModelConverter.formatUrl(pinInfo.getPinUrl())));
                        binding.pinCode.setText(pinInfo.getPinCode());
                        // The expiry text and the refresh delay both come from the TTL: with a TTL
                        // of 60 s, the next fetch is posted 50000 ms later.
                        binding.pinExpireTime.setText(getString(R.string.pin_expire_time, formatExpireTime(pinInfo.getPinTtl())));
                        // Schedule refresh runnable
                        binding.pinCode.postDelayed(refreshRunnable, (pinInfo.getPinTtl() - 10) * DateUtils.SECOND_IN_MILLIS);
                    }
                    binding.copyPinButton.setEnabled(true);
                    break;
                case ERROR:
                    hideProgress();
                    if (null != actionCallback) {
                        // Result codes 41416 and 43404 are reported with action type 3; every
                        // other error is reported with 0, with this fragment's TAG as the source.
                        actionCallback.onError(result.message, (result.code == 41416 || result.code == 43404) ?
                                3 : 0, TAG);
                    }
                    break;
            }
        });
        // The first fetch starts only after the observer is attached, so its LOADING and result
        // states are seen.
        viewModel.fetchPinInfo(authProvider.get(), session.getCode(), session.getCategory());
    }

    public interface DismissListener {
        void onDismiss();
    }
}
