/*
 * Shows a splash layout, waits 600 ms, plays a fade-in on splashView, then hides the view and
 * finishes. onStart posts the delayed runnable and onStop removes it, so leaving and returning
 * restarts the 600 ms wait. The animation listener ends the screen when the fade finishes, and the
 * runnable ends it directly if the fade can't start. No result is set, so the caller always
 * receives RESULT_CANCELED.
 */
package com.galsario.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FirstSplashActivity extends BaseActivity {
    private static final Logger log = LoggerFactory.getLogger("ST-Remote");
    /**
     * A Handler built without a Looper is tied to the creating thread's looper, so the runnable
     * runs on the main thread.
     */
    private final Handler handler = new Handler();
    private Animation animation;

    private final Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation anim) {
        }

        @Override
        public void onAnimationRepeat(Animation anim) {
        }

        @Override
        public void onAnimationEnd(Animation anim) {
            hideSplash();
        }
    };

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // If the view is missing or the animation can't start, the screen finishes
                // directly instead of waiting for onAnimationEnd.
                findViewById(R.id.splashView).startAnimation(animation);
            } catch (Exception e) {
                log.warn("Can not start animation, jump directly\n", e);
                hideSplash();
            }
        }
    };

    /**
     * Returns null for a null activity.
     */
    static public Intent createIntent(Activity activity) {
        if (activity == null) {
            return null;
        }

        return new Intent(activity, FirstSplashActivity.class);
    }

    private void hideSplash() {
        log.trace("");
        try {
            findViewById(R.id.splashView).setVisibility(View.GONE);
        } catch (Exception e) {
            log.warn("Exception:\n", e);
        }

        // finish returns control to the launcher's result callback.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.trace("");
        setContentView(R.layout.first_splash);

        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.splash_fade_in);
        animation.setAnimationListener(animationListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        log.trace("");
    }

    @Override
    protected void onStart() {
        super.onStart();
        log.trace("");
        handler.postDelayed(hideRunnable, 600);
    }

    @Override
    protected void onStop() {
        super.onStop();
        log.trace("");
        handler.removeCallbacks(hideRunnable);
    }
}
