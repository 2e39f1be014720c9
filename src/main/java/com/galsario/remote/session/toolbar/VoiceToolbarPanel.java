/*
 * Shows a floating voice-call toolbar inside a RelativeLayout and keeps it in step with a
 * VoiceState it observes. attach inflates the bar, pins it above an anchor view and wires its
 * buttons to send message codes to the caller's Handler. attach must run before update or hide,
 * because both use the binding and timer handler that attach creates. update reads the VoiceState
 * fields named by the notification argument and moves each view change onto the main thread,
 * through the root view's post or through the main-looper timer handler. A status change can reset
 * the bar, enable it and start a one-second elapsed-time tick, or hide it and stop the tick.
 */
package com.galsario.remote.session.toolbar;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;


import com.galsario.remote.utils.ViewUtils;

import databinding.VoiceToolbarBinding;
import com.galsario.remote.R;
import voicecall.VoiceState;

import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VoiceToolbarPanel implements Observer {

    private final Logger            logger             = LoggerFactory.getLogger("ST-Voice");

    // Icon mapping
    private final int[]             speakerIcons       = {
            R.drawable.ic_voice_muted,
            R.drawable.ic_voice_unmuted_none,
            R.drawable.ic_voice_unmuted_speak
    };

    /**
     * Indexed directly by VoiceState.getButtonState(), so only states 0 and 1 are valid; the
     * tooltip array below uses the same index.
     */
    private final int[]             buttonIcons        = {
            R.drawable.ic_voice_start,
            R.drawable.ic_voice_stop
    };

    private final int[]             alternateIcons     = {
            R.drawable.ic_voice_alternate_off,
            R.drawable.ic_voice_alternate_on
    };

    private final int[] buttonTooltips = {
            R.string.voice_start_tooltip,
            R.string.voice_stop_tooltip
    };

    private final int[] alternateTooltips = {
            R.string.voice_alternate_off_tooltip,
            R.string.voice_alternate_on_tooltip
    };

    /**
     * Null until attach inflates it; every view access goes through it.
     */
    private VoiceToolbarBinding binding;

    private ViewGroup              container;
    private Handler                eventHandler;
    /**
     * Makes attach run once, so a second call with another parent or handler is ignored.
     */
    private boolean                initialized;
    /**
     * Bound to the main looper, so the tick and the active-state setup it runs always touch views
     * on the UI thread.
     */
    private Handler                timerHandler;

    private static final int       UPDATE_INTERVAL_MS = 1000; // Timer update interval in ms (1 second)
    private static final int       BOTTOM_MARGIN_DP   = 80;
    /**
     * Compared with SystemClock.uptimeMillis, so the elapsed time is only right if
     * VoiceState.getStartTime is on that same clock.
     */
    private long                   startUptimeMs      = 0;
    /**
     * Each run recomputes elapsed seconds from the stored start rather than counting ticks, so a
     * late tick never makes the shown time drift.
     */
    private final Runnable         tickRunnable       = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            long elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(now - startUptimeMs);
            binding.elapsedText.setText(formatElapsed(elapsedSeconds, false));
            binding.compactElapsedText.setText(formatElapsed(elapsedSeconds, true));
            // Reschedules itself every second until hide removes it from timerHandler.
            timerHandler.postDelayed(this, UPDATE_INTERVAL_MS);
        }
    };

    /**
     * Shows the bar with every control disabled and both clocks at zero; showActiveState later
     * enables the controls.
     */
    private void resetUi() {
        binding.getRoot().setVisibility(View.VISIBLE);
        binding.speakerIcon.setImageResource(speakerIcons[0]);
        binding.alternateButton.setImageResource(alternateIcons[0]);
        binding.button.setImageResource(buttonIcons[0]);
        binding.alternateButton.setEnabled(false);
        binding.button.setEnabled(false);
        binding.elapsedText.setEnabled(false);
        binding.elapsedText.setText(formatElapsed(0, false));
        binding.compactElapsedText.setText(formatElapsed(0, true));
    }

    /**
     * Formats elapsed seconds as H:MM:SS padded or as compact M:SS, where minutes are not capped
     * at 59; for example 3725 seconds gives 01:02:05 in full and 62:05 in compact form.
     */
    private static String formatElapsed(long seconds, boolean compact) {
        // Clamps a negative result, such as a start time later than now, to zero.
        if (seconds < 0) seconds = 0;
        if (compact) {
            int minutes = (int) (seconds / 60);
            int remainingSeconds = (int) (seconds % 60);
            return String.format(Locale.getDefault(), "%d:%02d", minutes, remainingSeconds);
        } else {
            int hours = (int) (seconds / 3600);
            int minutes = (int) ((seconds % 3600) / 60);
            int remainingSeconds = (int) (seconds % 60);
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, remainingSeconds);
        }
    }

    private void setupListeners() {
        // Each button only sends its code to the caller's handler; the toolbar itself does not
        // change state on these clicks.
        binding.closeButton.setOnClickListener(v -> eventHandler.sendEmptyMessage(802));
        binding.button.setOnClickListener(v -> eventHandler.sendEmptyMessage(800));
        binding.alternateButton.setOnClickListener(v -> eventHandler.sendEmptyMessage(801));

        // Collapsing swaps the visible layout and moves the bar to the parent's end edge;
        // expanding reverses both steps.
        binding.collapseButton.setOnClickListener(view -> {
            binding.expandedLayout.setVisibility(View.GONE);
            binding.collapsedLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) binding.getRoot().getLayoutParams();
            // The old rule is removed first so that centring and end alignment are never both set
            // on the root.
            layoutParams2.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_END);
            binding.getRoot().setLayoutParams(layoutParams2);
        });

        binding.expandButton.setOnClickListener(view -> {
            binding.expandedLayout.setVisibility(View.VISIBLE);
            binding.collapsedLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) binding.getRoot().getLayoutParams();
            layoutParams2.removeRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            binding.getRoot().setLayoutParams(layoutParams2);
        });
    }

    // Status 2 resets the panel, 3 starts the timer, 4 hides the panel
    private void handleStatus(int status, long startTimeMs) {
        switch (status) {
            case VoiceState.STATUS_CONNECTING:
                // Posted to the root view so the reset runs on the UI thread whatever thread sent
                // the notification.
                binding.getRoot().post(this::resetUi);
                break;
            case VoiceState.STATUS_ACTIVE:
                // Stored before the post so the first tick already measures from the new start.
                startUptimeMs = startTimeMs;
                // showActiveState and the first tick are posted as one task, so the controls are
                // enabled before the timer text starts to change.
                timerHandler.post(() -> {
                    showActiveState();
                    timerHandler.post(tickRunnable);
                });
                break;
            case VoiceState.STATUS_ENDED:
                binding.getRoot().post(this::hide);
                break;
        }
    }

    /**
     * Posted so it can be called from the observer thread; a state outside 0..1 throws inside the
     * posted task.
     */
    private void setButtonIcon(int state) {
        binding.getRoot().post(() -> {
            binding.button.setImageResource(buttonIcons[state]);
            // setTooltipText exists only from API 26, so older devices keep the icon without a
            // tooltip.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Resources res = binding.button.getResources();
                binding.button.setTooltipText(res.getString(buttonTooltips[state]));
            }
        });
    }

    private void setSpeakerIcon(int state) {
        binding.getRoot().post(() -> binding.speakerIcon.setImageResource(speakerIcons[state]));
    }

    private void setAlternateIcon(int state) {
        binding.getRoot().post(() -> {
            binding.alternateButton.setImageResource(alternateIcons[state]);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Resources res = binding.alternateButton.getResources();
                binding.alternateButton.setTooltipText(res.getString(alternateTooltips[state]));
            }
        });
    }

    /**
     * Sets the speaker to its third icon and enables all controls; it runs through timerHandler
     * and so on the main thread.
     */
    private void showActiveState() {
        binding.getRoot().setVisibility(View.VISIBLE);
        binding.speakerIcon.setImageResource(speakerIcons[2]);
        binding.alternateButton.setEnabled(true);
        binding.button.setEnabled(true);
        binding.elapsedText.setEnabled(true);
    }

    public void attach(Context context, RelativeLayout parent, Handler eventHandler, View anchorView) {
        logger.trace("");

        // A repeated call returns before inflating, so no second bar is added to the parent.
        if (initialized) {
            return;
        }

        binding = VoiceToolbarBinding.inflate(LayoutInflater.from(context));

        container = parent;
        this.eventHandler = eventHandler;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Aligns the bar's bottom with the anchor and centres it; the margin then lifts it 80 dp
        // above that edge.
        params.addRule(RelativeLayout.ALIGN_BOTTOM, anchorView.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.bottomMargin = ViewUtils.dpToPx(context, BOTTOM_MARGIN_DP);
        parent.addView(binding.getRoot(), params);

        setupListeners();

        // The bar stays hidden until a status update resets or activates it.
        binding.getRoot().setVisibility(View.GONE);

        timerHandler = new Handler(Looper.getMainLooper());

        initialized = true;
    }

    public void hide() {
        logger.trace("this:{}", this);
        // Removing the pending tick stops the timer, so a later activation starts a fresh tick
        // chain.
        timerHandler.removeCallbacks(tickRunnable);
        if (binding != null) {
            binding.getRoot().setVisibility(View.GONE);
        }
    }

    /**
     * The argument must be an Integer that selects which fields to refresh: 0 refreshes the status
     * and all icons, 1 to 3 refresh one icon each, and 4 refreshes only the status.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof VoiceState) {
            VoiceState observer = (VoiceState) o;

            // The cast unboxes the argument, so a null or non-Integer argument throws here; any
            // other number is ignored.
            switch ((int) arg) {
                case 0:
                    handleStatus(observer.getStatus(), observer.getStartTime());
                    setAlternateIcon(observer.getAlternateButtonState());
                    setSpeakerIcon(observer.getSpeakerState());
                    setButtonIcon(observer.getButtonState());
                    break;
                case 1:
                    setSpeakerIcon(observer.getSpeakerState());
                    break;
                case 2:
                    setButtonIcon(observer.getButtonState());
                    break;
                case 3:
                    setAlternateIcon(observer.getAlternateButtonState());
                    break;
                case 4:
                    handleStatus(observer.getStatus(), observer.getStartTime());
                    break;
            }

        }
    }
}
