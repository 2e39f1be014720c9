/*
 * A full-screen activity that shows one tile for each running remote session. It binds to the
 * client service in onStart and unbinds in onStop, and binding registers a client-event listener
 * and a session listener. Session start and stop events add or remove tiles on the UI thread, kept
 * in sessionViews by session id. SessionLayoutManager places the tiles, and its layoutListener
 * callback animates each tile into its rectangle. When the last tile goes, a delayed message
 * finishes the activity unless another session starts within a second; double tap zooms a tile,
 * long press offers to stop that session, and back offers to stop all of them.
 */
package com.galsario.remote.session;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsario.remote.R;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.service.ClientEvent;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ClientServiceCallback;
import com.galsario.remote.service.ClientServiceRegistry;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.render.SessionRenderer;
import com.galsario.remote.session.render.SessionViewContext;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionActivity extends Activity {
    private final static Logger logger = LoggerFactory.getLogger("ST-Client");

    /**
     * Tiles by session id; read and changed only in UI-thread code (runOnUiThread bodies and
     * dialog click handlers).
     */
    private Map<Long, SessionView> sessionViews = new HashMap<Long, SessionView>();
    /**
     * Built in onCreate on the UI thread; its messages go to uiCallback, where what 1 finishes the
     * activity.
     */
    private volatile Handler handler;

    private TextView infoView;
    private ImageView badgeView;

    /**
     * Receives the container size and the tile views, and reports each tile's target rectangle
     * back through layoutListener.
     */
    private SessionLayoutManager layoutManager;
    private RelativeLayout sessionLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.trace("");

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // check if allow screen lock
        AppPreferences appPrefs = new AppPreferences(getApplicationContext());
        // The screen is kept on unless the user's preference allows it to lock during a session.
        if (appPrefs.isAllowLockScreen() == false) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            logger.info("ALLOW LOCK SCREEN");
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_session);
        handler = new Handler(uiCallback);

        infoView = (TextView) findViewById(R.id.session_info);
        infoView.setVisibility(View.GONE);

        badgeView = (ImageView) findViewById(R.id.session_badge);
        badgeView.setVisibility(View.GONE);

        layoutManager = new SessionLayoutManager(getApplicationContext(), layoutListener);
        sessionLayout = (RelativeLayout) findViewById(R.id.session_layout);
        // Layout callbacks also fire when only the position changes; the saved size filters those
        // out. Both fields start at 0, so the first non-empty layout is always forwarded, e.g.
        // 1080x1920 and then 1920x1080 after rotation, while a repeat at the same size is skipped.
        sessionLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            int lastWidth;
            int lastHeight;

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                logger.trace("left:{} top:{} right:{} bottom:{} oldLeft:{} oldTop:{} oldRight:{} oldBottom:{}", left,
                        top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);

                int width = right - left;
                int height = bottom - top;

                if (lastWidth != width || lastHeight != height) {
                    logger.trace("layout width:{} height:{}", width, height);
                    if (layoutManager != null)
                        layoutManager.setLayoutSize(width, height);

                    lastWidth = width;
                    lastHeight = height;
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        logger.trace("");

        // The system UI flags are set here and again whenever the window regains focus, e.g. after
        // a dialog closes.
        applyFullscreenFlags();

        // Binding leads to onServiceBound, which registers both listeners; onStop undoes it.
        serviceCallback.bind(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        logger.trace("");
        // An IllegalArgumentException from unbinding is printed and swallowed so onStop still
        // completes.
        try {
            serviceCallback.unbind(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logger.trace("");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        logger.trace("hasFocus:" + hasFocus);
        if (hasFocus) {
            applyFullscreenFlags();
        }
    };

    /**
     * Back button asks the user to confirm quitting all sessions.
     */
    @Override
    public void onBackPressed() {
        // PROMPT DLG
        showDialog(DIALOG_SESSION_PROMPT);
        // no more back operation
    }

    /**
     * Ids for the managed dialogs: onCreateDialog builds each dialog once per id, and
     * onPrepareDialog runs before every show.
     */
    final int DIALOG_SESSION_LONG_CLICK = 102;
    final int DIALOG_SESSION_PROMPT = 100;

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        switch (id) {
        // The positive button gets no listener here because the session id changes on every long
        // press; onPrepareDialog attaches the real handler each time the dialog is shown.
        case DIALOG_SESSION_LONG_CLICK:
            dialog = new AlertDialog.Builder(this).setTitle(R.string.session_quit_title)
                    .setMessage(R.string.session_quit_message).setPositiveButton(R.string.ok_button, null)
                    .setNegativeButton(R.string.cancel_button, null).create();
            break;
        case DIALOG_SESSION_PROMPT:
            dialog = new AlertDialog.Builder(this).setIcon(R.drawable.ic_dialog_alert_holo_light)
                    .setTitle(R.string.session_quit_title).setMessage(R.string.session_quit_message)
                    .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logger.trace("user request quit");
                            // send stop
                            for (Long key : sessionViews.keySet()) {
                                serviceCallback.stopSession(key);
                            }

                            finish();
                        }
                    }).setNegativeButton(R.string.cancel_button, null).create();
            break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);

        switch (id) {
        case DIALOG_SESSION_LONG_CLICK:
            // The bundle comes from onLongPress and carries the id of the tile that was pressed.
            final long sessionId = args.getLong("SESSION_ID");
            args.getString("DEVICE_NAME");

            AlertDialog alertDialog = (AlertDialog) dialog;
            alertDialog.setMessage(getString(R.string.session_quit_message));
            // Replacing the button's View listener also replaces AlertDialog's built-in
            // dismiss-on-click, so the handler dismisses the dialog itself.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logger.debug("User request stop device:{}", sessionId);
                    serviceCallback.stopSession(sessionId);

                    dialog.dismiss();
                }
            });
            break;
        case DIALOG_SESSION_PROMPT:
        }
    }

    /**
     * Registers both listeners when the service binds, and removes them when it is unbound or
     * stopped; a null registry is skipped in the last two cases.
     */
    private class SessionServiceCallback extends ClientServiceCallback {
        @Override
        public void onServiceBound(ClientServiceRegistry registry) {
            logger.trace("");
            registry.register(clientEventListener);
            registry.register(sessionListener);
        }

        @Override
        public void onServiceUnbound(ClientServiceRegistry registry) {
            logger.trace("");
            if (registry != null) {
                registry.unregister(clientEventListener);
                registry.unregister(sessionListener);
            }
        }

        @Override
        public void onServiceStopped(ClientServiceRegistry registry) {
            logger.trace("");
            if (registry != null) {
                registry.unregister(clientEventListener);
                registry.unregister(sessionListener);
            }
        }
    }

    /**
     * Controller for one tile. It sends touches through a GestureDetector for long press and
     * double-tap zoom, tracks which session's video is attached, and, as SessionViewContext, adds
     * and removes the renderer's view in the tile's video container.
     */
    private class SessionView extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener, SessionViewContext {
        private long sessionId;
        private String deviceId;
        private String deviceName;

        private View itemView;
        private TextView nameView;
        private ViewGroup videoContainer;
        private ProgressBar progressBar;
        /**
         * 0 means no session is attached; the id of a session waiting while an older one is
         * detached is kept in pendingSessionId.
         */
        private long attachedSessionId;
        private long pendingSessionId;

        // double tap support
        private boolean tapPending;
        private boolean zoomed = false;
        private final GestureDetector gestureDetector;
        /**
         * Compared with the squared finger travel, so no square root is needed.
         */
        private final int touchSlopSquared;
        private MotionEvent lastDownEvent;
        private float downX;
        private float downY;

        public SessionView(long sessionId, String deviceId, String deviceName, View itemView) {
            logger.trace("sessionId:{}, deviceId:{} deviceName:<{}>", sessionId, deviceId, deviceName);

            // SimpleOnGestureListener also implements OnDoubleTapListener, so GestureDetector
            // sends this object the double-tap callbacks as well.
            gestureDetector = new GestureDetector(itemView.getContext(), this);

            this.sessionId = sessionId;
            this.deviceId = deviceId;
            this.deviceName = deviceName;
            this.itemView = itemView;

            this.itemView.setOnTouchListener(this);

            videoContainer = (ViewGroup) itemView.findViewById(R.id.session_video);
            progressBar = (ProgressBar) itemView.findViewById(R.id.session_progress);
            progressBar.setVisibility(View.GONE);

            nameView = (TextView) itemView.findViewById(R.id.session_text_name);
            // The tile label shows the device id; addSessionView passes null for deviceName.
            nameView.setText(deviceId);

            ViewConfiguration configuration = ViewConfiguration.get(itemView.getContext());
            int touchSlop = configuration.getScaledTouchSlop();

            // For example, a scaled touch slop of 8 px gives 64.
            this.touchSlopSquared = touchSlop * touchSlop;
        }

        void bindSession(long sessionId, String deviceId) {
            logger.trace("sessionId:{} deviceId:{}", sessionId, deviceId);

            // The progress bar is hidden whether or not the attach bound a view in this call.
            attachSession(sessionId);
            progressBar.setVisibility(View.GONE);
        }

        void unbindSession(long sessionId) {
            logger.trace("sessionId:{}", sessionId);

            if (detachSession(sessionId)) {
                // The progress bar is hidden only when the given id was the attached one.
                progressBar.setVisibility(View.GONE);
            }
        }

        /**
         * With nothing attached, or with the same id already attached, the session is bound at
         * once; attaching 5 over 0 binds 5. Attaching 7 over 5 detaches 5, leaving
         * attachedSessionId 0; 7 stays in pendingSessionId and is not bound by this call.
         */
        private void attachSession(long sessionId) {
            logger.trace("sessionId:{}", sessionId);

            pendingSessionId = sessionId;
            // detach only when the old sessionId exists and is different
            if (attachedSessionId == 0 || attachedSessionId == sessionId) {
                attachedSessionId = sessionId;
                pendingSessionId = 0;
                serviceCallback.bindSessionView(attachedSessionId, this);
            } else {
                logger.trace("old sessionId:{} existed detach first", attachedSessionId);
                detachSession(attachedSessionId);
            }
        }

        /**
         * @return if true detach success, false for else cases
         */
        private boolean detachSession(long sessionId) {
            logger.trace("sessionId:{}", sessionId);

            // ignore when sessionId is different
            if (attachedSessionId == sessionId) {
                attachedSessionId = 0;
                // Id 0 means an empty slot, so no unbind is sent for it.
                if (sessionId != 0) {
                    serviceCallback.unbindSessionView(sessionId, this);
                }
                return true;
            } else {
                logger.trace("attached sessionId:{} not match, do nothing", attachedSessionId);
            }

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Bundle extras = new Bundle();
            extras.putLong("SESSION_ID", sessionId);
            extras.putString("DEVICE_ID", deviceId);
            extras.putString("DEVICE_NAME", deviceName);

            showDialog(DIALOG_SESSION_LONG_CLICK, extras);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // The framework recycles MotionEvents after dispatch, so a private copy is kept and
            // the previous copy is released first.
            if (lastDownEvent != null) {
                lastDownEvent.recycle();
            }

            lastDownEvent = MotionEvent.obtain(e);
            // Returning true claims the gesture, so the tile receives the rest of its events.
            return true;
        }

        /**
         * Called for the down, move and up events of the second tap. Zoom is toggled on the up
         * only if the finger stayed within the touch slop: with a squared slop of 64, moving 6 px
         * right and 6 px down gives 72 and cancels the toggle.
         */
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                downY = e.getY();
                tapPending = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (tapPending) {
                    // The casts cut the fractions, so the distance is measured in whole pixels.
                    int slopX = (int) (e.getX() - downX);
                    int slopY = (int) (e.getY() - downY);
                    int slopDistanceSquared = slopX * slopX + slopY * slopY;

                    if (slopDistanceSquared > touchSlopSquared) {
                        tapPending = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (tapPending) {
                    // Each tile keeps its own zoom state; bringToFront keeps the zoomed tile drawn
                    // above the others in the RelativeLayout.
                    if (zoomed) {
                        zoomed = false;
                        layoutManager.unzoom();
                    } else {
                        zoomed = true;
                        layoutManager.zoom(itemView);
                        itemView.bringToFront();
                    }
                }
                break;
            }

            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Returning false leaves zooming to onDoubleTapEvent, which handles it on the second
            // tap's up.
            return false;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The detector's result is returned, which decides whether the tile keeps receiving
            // this touch sequence.
            return gestureDetector.onTouchEvent(event);
        }

        /**
         * 
         * @see com.galsario.remote.session.render.SessionViewContext#onVideoViewAdded(com.galsario.remote.session.render.
         *      SessionRenderer)
         */
        @Override
        public void onVideoViewAdded(SessionRenderer renderer) {
            logger.trace("");
            // A null renderer is ignored, both when adding and when removing.
            if (renderer == null) {
                return;
            }

            // The renderer's view fills the video container, anchored at the top-left.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.LEFT | Gravity.TOP;

            videoContainer.addView(renderer.getView(), params);
        }

        /**
         * 
         * @see com.galsario.remote.session.render.SessionViewContext#onVideoViewRemoved(com.galsario.remote.session.render
         *      .SessionRenderer)
         */
        @Override
        public void onVideoViewRemoved(SessionRenderer renderer) {
            logger.trace("");
            if (renderer == null) {
                return;
            }

            videoContainer.removeView(renderer.getView());
        }

        @Override
        public Context getActivityContext() {
            return SessionActivity.this;
        }
    };

    private Handler.Callback uiCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 1 finishes the activity, 2 is accepted and ignored, and any other code is
            // logged; each is reported as handled.
            switch (msg.what) {
            case 1:
                logger.info("Session disconnected");
                finish();
                break;
            case 2:
                break;
            default:
                logger.warn("Unsupported UI event " + msg.what);
                break;
            }

            return true;
        }
    };

    private SessionLayoutManager.SessionLayoutListener layoutListener = new SessionLayoutManager.SessionLayoutListener() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void onViewBound(final View view, final Rect bound) {
            // Animates the tile from its current size and margins to the given rectangle as a
            // ValueAnimator runs from 0 to 1. Example: width 200 and target 400 give 300 at value
            // 0.5.
            logger.trace("view:0x{} bound:{}", Integer.toHexString(view.hashCode()), bound);

            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

            final int targetLeftMargin;
            final int targetTopMargin;
            final int startLeftMargin;
            final int startTopMargin;

            final int targetWidth;
            final int targetHeight;
            final int startWidth;
            final int startHeight;

            // save for late use
            startTopMargin = layoutParams.topMargin;

            // On API 17 and up the start margin is used, so the tile still follows layout
            // direction; older versions use the left margin.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                startLeftMargin = layoutParams.getMarginStart();
            } else {
                startLeftMargin = layoutParams.leftMargin;
            }

            targetTopMargin = bound.top;
            targetLeftMargin = bound.left;

            // getWidth and getHeight are 0 before a view's first layout, so a new tile grows from
            // zero size.
            startWidth = view.getWidth();
            startHeight = view.getHeight();
            targetWidth = bound.width();
            targetHeight = bound.height();

            ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final Float value = (Float) animation.getAnimatedValue();

                    // A fresh LayoutParams each frame carries only the interpolated size and the
                    // top and start or left margins.
                    final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (startWidth
                            + (float) (targetWidth - startWidth) * value), (int) (startHeight + (float) (targetHeight - startHeight) * value));

                    // avoid a zero view size
                    if (lp.width == 0)
                        lp.width = 1;
                    if (lp.height == 0)
                        lp.height = 1;

                    lp.topMargin = (int) (startTopMargin + (float) (targetTopMargin - startTopMargin) * value);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        lp.setMarginStart((int) (startLeftMargin + (targetLeftMargin - startLeftMargin) * value));
                    } else {
                        lp.leftMargin = (int) (startLeftMargin + (targetLeftMargin - startLeftMargin) * value);
                    }
                    // Setting the params on each frame triggers a relayout, so the tile moves and
                    // resizes as the animation runs.
                    view.setLayoutParams(lp);
                }
            });
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();
        }
    };

    /**
     * Listener for client events; asBinder returns the same Binder on every call.
     */
    private class SessionServiceEventListener implements ClientService.ClientEventListener {
        private Binder binder = new Binder();

        @Override
        public IBinder asBinder() {
            return binder;
        }

        @Override
        public void onClientEvent(ClientEvent e) {
            // Null events are ignored.
            if (e == null) {
                return;
            }

            switch (e.eventType) {
            }
        }
    };

    private ClientService.ClientEventListener clientEventListener = new SessionServiceEventListener();

    /**
     * Turns session start and stop status changes into tile additions and removals. The work is
     * posted with runOnUiThread, so sessionViews and the views change only on the UI thread.
     */
    private ClientService.SessionListener sessionListener = new ClientService.SessionListener() {
        private Binder binder = new Binder();

        @Override
        public IBinder asBinder() {
            return binder;
        }

        @Override
        public void onSessionStatusChanged(long taskId, Session.SessionStatus what, final Session session) {
            logger.trace("session:{}", session);
            // Null sessions are ignored, and only start and stop statuses lead to any action.
            if (session == null) {
                return;
            }

            switch (what) {
            case STATUS_SESSION_START:
                addSessionView(session);
                break;
            case STATUS_SESSION_STOP:
                removeSessionView(session);
                break;
            default:
                break;
            }
        }

        @Override
        public void onSessionListChanged() {
        }

        @Override
        public void onSessionOptions(Session session, ClientService.SessionOptions options, long optionType) {
        }

        private void addSessionView(final Session session) {
            logger.trace("START, session:{}", session);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // ignore duplicate start
                    SessionView sessionView = sessionViews.get(session.sessionId);
                    if (sessionView == null) {
                        // The parent supplies layout params, but attachToRoot false leaves adding
                        // the view to the addView call below.
                        final View itemView = getLayoutInflater().inflate(R.layout.fragment_session_item, sessionLayout, false);

                        sessionView = new SessionView(session.sessionId, session.deviceId, null, itemView);
                        sessionViews.put(session.sessionId, sessionView);
                        // Cancels a pending finish: if the last session stopped less than a second
                        // ago and a new one starts, the activity stays open.
                        handler.removeMessages(1);

                        sessionLayout.addView(itemView);
                        // The tile is registered with the layout manager only after it is in the
                        // container, so its rectangle can be applied.
                        layoutManager.addItemView(itemView);

                        // bind the session
                        sessionView.bindSession(session.sessionId, session.deviceId);
                    }
                }
            });
        }

        private void removeSessionView(final Session session) {
            logger.trace("STOP, session:{}", session);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SessionView sessionView = sessionViews.get(session.sessionId);
                    if (sessionView != null) {
                        sessionLayout.removeView(sessionView.itemView);
                        layoutManager.removeItemView(sessionView.itemView);

                        // The entry is removed before the emptiness check so that the last tile
                        // counts as gone.
                        sessionViews.remove(sessionView.sessionId);

                        // close activity when the last session is finished
                        if (sessionViews.size() == 0) {
                            // The finish is delayed one second so that a quick restart can cancel
                            // it in addSessionView.
                            handler.sendEmptyMessageDelayed(1, 1000);
                        }

                        // The tile's video binding is released after the tile has left the screen.
                        sessionView.unbindSession(session.sessionId);
                    }
                }
            });
        }
    };

    private SessionServiceCallback serviceCallback = new SessionServiceCallback();

    /**
     * On API 19 and up the flags hide both bars with sticky immersive mode; on API 11 to 18 only
     * low-profile mode is set; below 11 the value stays 0.
     */
    private void applyFullscreenFlags() {
        // hide the system bars while in session
        final int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        int flags = 0;

        if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            flags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }

        if (currentapiVersion >= Build.VERSION_CODES.KITKAT) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }

        findViewById(android.R.id.content).setSystemUiVisibility(flags);
    }
}
