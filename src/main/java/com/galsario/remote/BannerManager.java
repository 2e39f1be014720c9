/*
 * Drives an activity's banner carousel, its pop-up web message and a one-line system banner from
 * message lists published by a MessageViewModel. setupObservers must run first: it creates the
 * main-thread handler and subscribes the refresh methods. onResume asks the view model to load,
 * and setPlacement picks which placement's messages apply. Showing a banner or pop-up for a
 * placement starts a 24-hour cooldown, kept per placement in the cooldown maps and ended by a
 * delayed handler message that re-runs the refresh. Pop-up pages load in one shared WebView whose
 * JavaScript bridge decides when the dialog opens or closes, and while the system banner shows the
 * carousel stays hidden.
 */
package com.galsario.remote;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager2.widget.ViewPager2;

import com.galsario.fulong.json.FulongNotificationJson;
import com.galsario.remote.adapters.RecyclerViewAdapters.MessageCarouselAdapter;
import com.galsario.remote.dialog.PopupMessageDialog;
import com.galsario.remote.messagecenter.MessageCenterUris;
import com.galsario.remote.messagecenter.MessageViewModel;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.service.message.ServiceMessage;
import com.galsario.remote.utils.MessageUtils;

import app.ui.binding.BannerBinding2;
import app.ui.binding.BannerButtonBinding;

import com.galsario.remote.utils.StringUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BannerManager implements Handler.Callback, LifecycleOwner {
    /**
     * Handler message codes; the two cooldown codes carry the placement, boxed, as the message's
     * object.
     */
    private static final int MSG_ROTATE = 100;
    private static final int MSG_COOLDOWN_BANNER = 101;
    private static final int MSG_COOLDOWN_POPUP = 102;

    private final static Logger logger = LoggerFactory.getLogger("ST-Banner");
    private static final String ACTION_CLOSE = "close";
    private static final String ACTION_SHOW = "show";
    private static final String ACTION_LINK = "link";

    private static final long ROTATE_INTERVAL = TimeUnit.MINUTES.toMillis(1); // every minute goto next page in bannerByPlacement carousel
    /**
     * How long a placement stays in cooldown after a banner or pop-up is shown there, until its
     * delayed handler message clears it.
     */
    private final static long COOL_DOWN_INTERVAL = TimeUnit.HOURS.toMillis(24);

    private final AppCompatActivity activity;
    /**
     * Set to true in the constructor; gates view model loading, observing and release.
     */
    private final boolean enabled;

    private final MessageViewModel     viewModel;
    private final BannerBinding2       binding;
    private final BannerButtonBinding  sysBinding;
    private       PopupMessageDialog   popupDialog;
    private       WebView              webView;
    private       String               popupUrl;
    /**
     * Key derived from the login email, passed along with page view and page click marks.
     */
    private       String               currentUserId;
    /**
     * Created in setupObservers and dropped in onDestroy; showBanner, showPopup and handleMessage
     * post to it, so they only work between those two calls.
     */
    private       Handler              handler;
    /**
     * Null until the first setPlacement call; until then refreshBanner and refreshPopup show
     * nothing.
     */
    private       Integer              placement                   = null; // current placement
    private final Map<Integer, ServiceMessage> bannerByPlacement = new HashMap<>(); // placement-message map
    /**
     * A false value means the placement is cooling down; true or no entry means it may pick a new
     * message. The popup map uses the same encoding.
     */
    private final Map<Integer, Boolean>        bannerCoolDown    = new HashMap<>(); // placement-coolDown map
    private final Map<Integer, ServiceMessage> popupByPlacement = new HashMap<>(); // placement-message map
    private final Map<Integer, Boolean>        popupCoolDown    = new HashMap<>(); // placement-coolDown map
    /**
     * Latest lists received, kept so a cooldown end or a placement change can re-run the selection
     * without waiting for the view model.
     */
    private       List<ServiceMessage> bannerMessages;
    private       List<ServiceMessage> popupMessages;

    private       BannerListener listener;
    /**
     * True from showSysBanner until its close button is tapped; while set, refreshBanner and
     * setPlacement never show the carousel.
     */
    private       boolean        sysBannerShowing;
    private       ViewPager2.OnPageChangeCallback pageChangeCallback;

    public interface BannerListener {
        void onVisibilityChanged(boolean visible, int unread);

        /* Below are for App Notification related */
        void onNotificationClick(FulongNotificationJson json);
    }

    /**
     * Exposed to pop-up page scripts as "webview"; pages send JSON strings such as
     * {"action":"link","url":"..."} through postMessage.
     */
    private class BannerWebBridge {
        BannerWebBridge() {
        }

        /**
         * JavaScript interface calls arrive on a WebView background thread, so dialog changes are
         * posted to the UI thread. A message without "action", or a link without "url", throws
         * JSONException and is only logged; unknown actions are ignored.
         */
        @JavascriptInterface
        public void postMessage(String msg) {
            logger.debug("message:{}", msg);
            try {
                JSONObject json = new JSONObject(msg);
                String     action = json.getString("action");
                if (ACTION_CLOSE.equals(action)) {
                    activity.runOnUiThread(() -> {
                        if (popupDialog != null) {
                            popupDialog.dismiss();
                        }
                    });
                } else if (ACTION_SHOW.equals(action)) {
                    // The dialog appears only once the loaded page asks for it, so a page that
                    // never sends "show" is never displayed.
                    activity.runOnUiThread(() -> {
                        if (popupDialog != null && webView != null) {
                            popupDialog.setWebView(webView);
                            popupDialog.show(activity.getSupportFragmentManager(), "PopupMessageDialog");
                        }
                    });
                } else if (ACTION_LINK.equals(action)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(json.getString("url")));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException ayncE) {
                        logger.warn("No browser on device!");
                    }
                }
            } catch (JSONException e) {
                logger.warn("parse web message error!", e);
            }
        }
    }

    public BannerManager(AppCompatActivity activity, MessageViewModel viewModel, BannerBinding2 binding, BannerButtonBinding sysBinding) {
        this.activity = activity;
        //noinspection ConstantConditions
        this.enabled = true;
        this.viewModel = viewModel;
        this.binding = binding;
        this.sysBinding = sysBinding;

        // Requires the application object to be an AppContext with login info at construction
        // time.
        currentUserId = MessageUtils.toUserKey(((AppContext) activity.getApplicationContext()).getLoginInfo()
                .getEmail());
    }

    /**
     * A URL that StringUtils.toUrl rejects or returns as null shows an "Invalid url" toast instead
     * of launching anything.
     */
    private void openPage(ServiceMessage.Page page) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        URL    url    = null;
        try {
            url = StringUtils.toUrl(page.url);
        } catch (Exception ex) {
            logger.error("parse url error!", ex);
        }
        if (url != null) {
            intent.setData(Uri.parse(url.toString()));
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, "Invalid url", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Returns the first message in list order that has at least one page, is unread, not deleted,
     * not expired and lists the placement; null when none qualifies. The page check matters
     * because the carousel is built from pages.
     */
    private static ServiceMessage findTargetMessage(List<ServiceMessage> messages, int placement) {
        ServiceMessage serviceMessage = null;
        for (ServiceMessage message : messages) {
            if (message.getPages() != null && !message.getPages()
                    .isEmpty() && !message.isRead() && !message.isDeleted() && !message.isExpired() && message.getPlacements()
                    .contains(placement)) {
                serviceMessage = message;
                logger.trace("target:{}", serviceMessage);
                break;
            }
        }
        return serviceMessage;
    }

    /**
     * Same filter as findTargetMessage minus the page check, since a pop-up loads the message's
     * URL rather than its pages.
     */
    private static ServiceMessage findDisplayableMessage(List<ServiceMessage> messages, int placement) {
        ServiceMessage serviceMessage = null;
        for (ServiceMessage message : messages) {
            if (!message.isRead() && !message.isDeleted() && !message.isExpired() && message.getPlacements()
                    .contains(placement)) {
                serviceMessage = message;
                break;
            }
        }
        return serviceMessage;
    }

    /**
     * Passing true starts the cooldown by storing false; passing false ends it by storing true.
     * Example: showBanner calls (3, true), so isBannerInCoolDown(3) is true until
     * MSG_COOLDOWN_BANNER calls (3, false).
     */
    private void setBannerCoolDown(int placement, boolean isPeriodOver) {
        bannerCoolDown.put(placement, !isPeriodOver);
    }

    private void setPopupCoolDown(int placement, boolean isPeriodOver) {
        popupCoolDown.put(placement, !isPeriodOver);
    }

    /**
     * Requires this.placement to be non-null because it is unboxed below; setPlacement assigns the
     * field before calling here. A fresh adapter is built for each call.
     */
    @MainThread
    private void showBanner(ServiceMessage message) {
        binding.banner.setVisibility(View.VISIBLE);

        MessageCarouselAdapter adapter = new MessageCarouselAdapter(activity, message);
        // A page click marks the message clicked every time, but marks the page only on its first
        // click, tracked by the page's clicked flag.
        adapter.setListener(new MessageCarouselAdapter.MessageClickListener() {
            @Override
            public void onMessageClick(ServiceMessage.Page page) {
                viewModel.markClicked(message);
                openPage(page);
                if (!page.clicked) {
                    page.clicked = true;
                    viewModel.markPageClicked(message, currentUserId, page.id);
                }
            }

            @Override
            public void onActionClick() {
                viewModel.markDismissed(message);
                collapseView(binding.banner, 500);
            }
        });

        binding.pager.setAdapter(adapter);
        // Removing the previous callback keeps a single listener on the pager, so pages of an
        // earlier message don't get view marks.
        if (pageChangeCallback != null) {
            binding.pager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                ServiceMessage.Page page = adapter.getMessage(position);
                if (!page.viewed) {
                    page.viewed = true;
                    viewModel.markPageViewed(message, currentUserId, page.id);
                }
            }
        };
        binding.pager.registerOnPageChangeCallback(pageChangeCallback);
        binding.indicator.setViewPager(binding.pager);

        // Rotation restarts for each shown message and runs only when the carousel has more than
        // one page.
        handler.removeMessages(MSG_ROTATE);
        if (message.getPages()
                .size() > 1) {
            handler.sendEmptyMessageDelayed(MSG_ROTATE, ROTATE_INTERVAL);
        }

        viewModel.markDisplayed(message);

        int placement = this.placement;
        // Only a placement not already cooling down schedules an end message, so repeat showings
        // within the 24 hours neither extend nor stack timers.
        if (!isBannerInCoolDown(placement)) {
            setBannerCoolDown(placement, true);
            handler.sendMessageDelayed(handler.obtainMessage(MSG_COOLDOWN_BANNER, placement), COOL_DOWN_INTERVAL);
        }
        // Remembered per placement so refreshBanner keeps this message during the cooldown and
        // setPlacement can redisplay it without searching.
        bannerByPlacement.put(placement, message);
    }

    @MainThread
    private void showPopup(ServiceMessage message) {
        logger.trace("message:{}", message);

        // Any dialog still registered under the tag is dismissed before a new one is prepared.
        DialogFragment oldDialog =
                (PopupMessageDialog) activity.getSupportFragmentManager().findFragmentByTag("PopupMessageDialog");
        if (oldDialog != null) {
            oldDialog.dismiss();
        }

        popupDialog = new PopupMessageDialog();
        // createWebView hands back the existing WebView when there is one, so successive pop-ups
        // reuse it and only the loaded URL changes.
        webView = createWebView(activity.getApplicationContext());
        // Assigned before loading so the WebViewClient's origin check compares against this
        // pop-up's address.
        popupUrl = message.getUrl();
        webView.loadUrl(popupUrl);

        viewModel.markDisplayed(message);

        int placement = this.placement;
        if (!isPopupInCoolDown(placement)) {
            setPopupCoolDown(placement, true);
            handler.sendMessageDelayed(handler.obtainMessage(MSG_COOLDOWN_POPUP, placement), COOL_DOWN_INTERVAL);
        }

        popupByPlacement.put(placement, message);
    }

    /**
     * Hidden messages are skipped and leave both banners as they are.
     */
    private void showSysBanner(ServiceMessage sysMsg) {
        if (sysMsg.isHidden()) {
            return;
        }

        binding.banner.setVisibility(View.GONE);

        sysBinding.banner.setVisibility(View.VISIBLE);
        sysBannerShowing = true;
        sysBinding.message.setText(sysMsg.getTitle());
        sysBinding.message.setSelected(true);
        // Dismissing marks the message dismissed, collapses the bar over 300 ms and clears
        // sysBannerShowing so later refreshes may show the carousel again.
        sysBinding.buttonIcon.setOnClickListener((v) -> {
            viewModel.markDismissed(sysMsg);
            collapseView(this.sysBinding.banner, 300);
            sysBannerShowing = false;
        });
        sysBinding.message.setOnClickListener((v) -> openMessageCenter(sysMsg));
    }

    /**
     * Opens the message center at the given message through its URI; CLEAR_TOP closes activities
     * above an existing MessageCenterActivity in the task instead of stacking another. Launch
     * failures are only logged.
     */
    private void openMessageCenter(ServiceMessage sysMsg) {
        Intent mcIntent = new Intent(activity, MessageCenterActivity.class);
        mcIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mcIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mcIntent.setData(MessageCenterUris.toUri(sysMsg));
        try {
            activity.startActivity(mcIntent);
        } catch (ActivityNotFoundException e) {
            logger.error("start MessageCenterActivity error:\n", e);
        } catch (Exception e) {
            logger.error("start MessageCenterActivity error:\n", e);
        }
    }

    /**
     * Created once from the application context and then reused; JavaScript and the bridge are set
     * up only on that first creation.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private WebView createWebView(Context context) {
        if (webView == null) {
            webView = new WebView(context.getApplicationContext());
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new BannerWebBridge(), "webview");
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links on the pop-up's own origin keep loading inside the WebView; other http
                    // and https links open in an external activity, and any other scheme is
                    // consumed by returning true with nothing opened.
                    if (isSameOrigin(popupUrl, url)) {
                        return false;
                    }
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();
                    if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            logger.warn("No browser on device!");
                        }
                    }
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    logger.trace("");
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    logger.trace("");
                    super.onPageFinished(view, url);
                }
            });
        }
        return webView;
    }

    private static boolean isSameOrigin(String base, String url) {
        if (base == null || url == null) {
            return false;
        }
        Uri a = Uri.parse(base);
        Uri b = Uri.parse(url);
        return a.getScheme() != null && a.getScheme().equalsIgnoreCase(b.getScheme())
                && a.getHost() != null && a.getHost().equalsIgnoreCase(b.getHost())
                && a.getPort() == b.getPort();
    }

    /**
     * Animates the height from its current value down to 0 and then hides the view. The layout
     * height is restored to its previous value afterwards.
     */
    public static void collapseView(ViewGroup container, long duration) {
        if (container == null) return;

        // Captured before animating because the update listener overwrites the layout height each
        // frame; restoring it lets the view lay out at its normal size when made visible again.
        final int originalHeight = container.getLayoutParams().height;

        // Starts from the measured height, since the layout value may be a WRAP_CONTENT or
        // MATCH_PARENT constant rather than pixels.
        ValueAnimator collapseAnim = ValueAnimator.ofInt(container.getHeight(), 0);
        collapseAnim.addUpdateListener((animator) -> {
            int val = (Integer) animator.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            layoutParams.height = val;
            container.requestLayout();
        });
        collapseAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                container.setVisibility(View.GONE);
                container.getLayoutParams().height = originalHeight;
            }
        });
        collapseAnim.setDuration(duration);
        collapseAnim.start();
    }

    /**
     * Stores the list first so later re-runs see it, even when nothing can show yet; then shows
     * nothing for an empty list, an unset placement or a visible system banner.
     */
    @MainThread
    private void refreshBanner(List<ServiceMessage> messages) {
        logger.trace("");

        bannerMessages = messages;
        if (messages == null || messages.size() <= 0) {
            return;
        }

        Integer placement = this.placement;
        if (placement == null) {
            logger.warn("Current placement haven't assigned in BannerManager");
            return;
        }

        if (sysBannerShowing) {
            return;
        }

        ServiceMessage message = bannerByPlacement.get(placement);
        boolean coolDown = isBannerInCoolDown(placement);
        // A remembered message blocks a new pick only while the cooldown runs; with no remembered
        // message the list is searched even during cooldown. After the cooldown ends, the same
        // message can be picked again if it still passes findTargetMessage.
        if (message != null && coolDown) {
            return;
        }

        message = findTargetMessage(messages, placement);
        if (message != null) {
            showBanner(message);
        }
    }

    /**
     * Mirrors refreshBanner for pop-ups, except that the system banner does not block it.
     */
    @MainThread
    private void refreshPopup(List<ServiceMessage> messages) {
        popupMessages = messages;

        if (messages == null || messages.isEmpty()) {
            return;
        }

        Integer placement = this.placement;
        if (placement == null) {
            return;
        }

        ServiceMessage message = popupByPlacement.get(placement);
        boolean coolDown = isPopupInCoolDown(placement);
        if (message != null && coolDown) {
            return;
        }

        message = findDisplayableMessage(messages, placement);
        if (message != null) {
            showPopup(message);
        }
    }

    /**
     * Only the first system message is passed on; the listener hears every update, with visible
     * false for a null or empty list, and true even when that first message is hidden and nothing
     * is drawn.
     */
    private void handleSysMessages(int unread, List<ServiceMessage> messages) {
        boolean hasMessage = messages != null && !messages.isEmpty();
        if (hasMessage) {
            showSysBanner(messages.get(0));
        }

        if (listener != null) {
            listener.onVisibilityChanged(hasMessage, unread);
        }
    }

    /**
     * A null placement, a missing entry or a true entry all mean not cooling down.
     */
    private boolean isBannerInCoolDown(@Nullable Integer placement) {
        if (placement == null) {
            return false;
        }

        Boolean value = bannerCoolDown.get(placement);
        return value != null && !value;
    }

    private boolean isPopupInCoolDown(@Nullable Integer placement) {
        if (placement == null) {
            return false;
        }

        Boolean value = popupCoolDown.get(placement);
        return value != null && !value;
    }

    /**
     * The WebView loses its bridge and is destroyed; the dialog reference is only dropped, not
     * dismissed.
     */
    public void onDestroy() {
        handler = null;
        if (popupDialog != null) {
            popupDialog = null;
        }
        if (webView != null) {
            webView.removeJavascriptInterface("webview");
            webView.destroy();
            webView = null;
        }
        if (enabled) {
            viewModel.release();
        }
    }

    /**
     * Loaded results come back through the observers registered in setupObservers.
     */
    public void onResume() {
        if (enabled) {
            viewModel.loadMessages();
            viewModel.loadSysMessages();
            viewModel.loadPopupMessages();
        }
    }

    /** Re-evaluates the latest banner list, as when a cooldown ends or the placement changes. */
    public void start() {
        refreshBanner(bannerMessages);
    }

    public void onPause() {
    }

    /**
     * Removes pending rotation and cooldown messages; a placement whose end message is removed
     * stays in cooldown, because only that message clears it.
     */
    public void cancelTimers() {
        handler.removeCallbacksAndMessages(null);
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    /* App Notification related */
    public void showNotification(FulongNotificationJson data, AppPreferences preferences) {
        if (data.getId() == null || data.getId() == preferences.getSysMsgId()) {
            sysBinding.banner.setVisibility(View.GONE);
            return;
        }

        sysBinding.banner.setVisibility(View.VISIBLE);
        sysBinding.message.setText(data.getText());
        sysBinding.message.setSelected(true);
        sysBinding.buttonIcon.setOnClickListener((v) -> {
            preferences.setSysMsgId(data.getId());
            collapseView(this.sysBinding.banner, 300);
        });
        sysBinding.message.setOnClickListener((v) -> {
            if (listener != null) {
                listener.onNotificationClick(data);
            }
        });
    }

    /**
     * Show messages that have certain placement
     * <p>
     * Should always be called on UI thread
     *
     * @param placement the placement value
     */
    @MainThread
    public void setPlacement(int placement) {
        // Repeating the current placement is a no-op, so the carousel is not rebuilt.
        if (!enabled || (this.placement != null && this.placement == placement)) {
            return;
        }

        // Read before the field changes; on the first call the old placement is null and HashMap
        // returns no message for it.
        ServiceMessage lastMessage = bannerByPlacement.get(this.placement);
        ServiceMessage message     = bannerByPlacement.get(placement);

        // Assigned before showBanner, which reads the field for its cooldown bookkeeping.
        this.placement = placement;

        // Tries the new placement's remembered message, then the previous placement's message if
        // it also targets the new placement, and otherwise searches the list. Example: moving from
        // 1 to 2 with nothing remembered for 2, a message listing placements [1, 2] stays on
        // screen.
        if (message != null && !sysBannerShowing) {
            showBanner(message);
        } else if (lastMessage != null && !sysBannerShowing && lastMessage.getPlacements()
                .contains(placement)) {
            showBanner(lastMessage);
        } else {
            refreshBanner(bannerMessages);
        }
    }

    /**
     * Show popup message
     * <p>
     * Should always be called on UI thread
     */
    @MainThread
    public void showPopupMessage(ServiceMessage message) {
        logger.trace("message:{}", message);

        DialogFragment oldDialog =
                (PopupMessageDialog) activity.getSupportFragmentManager().findFragmentByTag("PopupMessageDialog");
        if (oldDialog != null) {
            oldDialog.dismiss();
        }

        // Unlike showPopup, this neither marks the message displayed nor records it or starts a
        // cooldown; the dialog still appears only when the page sends "show".
        popupDialog = new PopupMessageDialog();
        webView = createWebView(activity.getApplicationContext());
        popupUrl = message.getUrl();
        webView.loadUrl(popupUrl);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return activity.getLifecycle();
    }

    /**
     * Rotation advances one page and re-posts itself, so it repeats every minute until removed. A
     * cooldown end unboxes the placement, clears its flag and re-runs the matching refresh with
     * the last stored list.
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case MSG_ROTATE:
                int next = binding.pager.getCurrentItem() + 1;
                binding.pager.setCurrentItem(next, true);
                handler.sendEmptyMessageDelayed(MSG_ROTATE, ROTATE_INTERVAL);
                break;
            case MSG_COOLDOWN_BANNER:
                int placement = (int) msg.obj;
                setBannerCoolDown(placement, false);
                refreshBanner(bannerMessages);
                break;
            case MSG_COOLDOWN_POPUP:
                placement = (int) msg.obj;
                setPopupCoolDown(placement, false);
                refreshPopup(popupMessages);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * The handler is created before subscribing because the refresh paths post to it as soon as an
     * observer delivers data. Observers are tied to the activity's lifecycle, and records that are
     * null or carry no data are ignored.
     */
    public void setupObservers() {
        handler = new Handler(Looper.getMainLooper(), this);
        if (enabled) {
            viewModel.sysMessagesWithUnread.observe(activity, rec -> {
                if (rec != null && rec.data != null) {
                    handleSysMessages(rec.data.first, rec.data.second);
                }
            });
            viewModel.bannerMessages.observe(activity, rec -> {
                if (rec != null && rec.data != null) {
                    refreshBanner(rec.data);
                }
            });
            viewModel.popupMessages.observe(activity, rec -> {
                if (rec != null && rec.data != null) {
                    refreshPopup(rec.data);
                }
            });
        }
    }
}
