/*
 * Shows live benchmark figures as a semi-transparent text strip at the top of a layout. attach
 * creates the TextView and the CPU and memory samplers and unpauses. bindSession supplies the
 * session, its player index and the report interval. Each onBenchmark report is rendered by
 * updateStats on the main thread, either directly or by posting to the TextView, and is skipped
 * while paused or before attach and bindSession.
 */
package com.galsario.remote.session;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.MainThread;

import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.detector.BenchmarkProvider;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionDesktop;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatsOverlay extends BenchmarkProvider.EmptyBenchmarkListener {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Session");

    private SessionDesktop  session;
    private int             sessionIndex;
    private String          connType;
    private TextView        statsText;
    /**
     * Advanced by intervalSeconds on each rendered report, so it counts reports times interval
     * rather than clock time.
     */
    private double          elapsedSeconds = 0;
    /**
     * Starts true; attach and show clear it, while pause and hide set it.
     */
    private boolean         paused = true;
    private double          intervalSeconds;
    private CpuUsageMonitor cpuSampler;
    private MemoryUsage     memorySampler;
    private Runnable        updateTask;

    @MainThread
    private void updateStats(BenchmarkBean bean) {
        // The statsText check also covers the two samplers, which attach creates along with it.
        if ((paused) || (session == null) || (statsText == null))
            return;

        elapsedSeconds += intervalSeconds;

        StringBuffer buf = new StringBuffer();
        float cpu = cpuSampler.getCpuUsage();
        float mem = memorySampler.getAppMemoryPercent();
        // CPU usage arrives as a fraction and is scaled to a percent, while memory is printed as
        // returned; 125 elapsed seconds print as 2:05.
        buf.append(String.format(Locale.US, "Time[%d:%02d] CPU:%.1f%% ", (int)(elapsedSeconds / 60), (int)(elapsedSeconds % 60), cpu * 100));
        buf.append(String.format(Locale.US, "Time[%d:%02d] Memory:%.2f%%", (int)(elapsedSeconds / 60), (int)(elapsedSeconds % 60), mem));
        buf.append(String.format(Locale.US, "Fps:%02d(%02d<%02d>%02d) ", bean.fps.value, bean.fps.min, bean.fps.avg, bean.fps.max));
        // Shifting right by 7 divides by 128, so 1280 prints as 10.
        buf.append(String.format(Locale.US, "Bps:%02d(%02d<%02d>%02d)kb ", bean.bps.value >> 7, bean.bps.min >> 7, bean.bps.avg >> 7, bean.bps.max >> 7));
        buf.append(String.format(Locale.US, "Rtt:%02d(%02d<%02d>%02d) ", bean.rtt.value, bean.rtt.min, bean.rtt.avg, bean.rtt.max));
        buf.append(String.format(Locale.US, "Ping:%02d(%02d<%02d>%02d) ", bean.ping.value, bean.ping.min, bean.ping.avg, bean.ping.max));
        buf.append(String.format(Locale.US, "BW:%04d ", bean.m_bandwidth));
        buf.append(String.format(Locale.US, "%s ", connType));
        buf.append(String.format(Locale.US, "D:%s ", session.getPlayerStatusName(sessionIndex)));
        buf.append(String.format(Locale.US, "R:%s ", session.getPlayerSourceName(sessionIndex)));
        buf.append(String.format(Locale.US, "V:%s ", session.getPlayerModeName(sessionIndex)));
        statsText.setText(buf.toString());
    }

    @MainThread
    public void bindSession(SessionDesktop x, int sessionIdx, int updateMillis) {
        LOG.trace("session:{}", x);

        this.session = x;
        this.sessionIndex = sessionIdx;
        // toSeconds truncates, so 1500 ms gives 1 and anything under 1000 ms gives 0, in which
        // case elapsedSeconds does not advance.
        this.intervalSeconds = TimeUnit.MILLISECONDS.toSeconds(updateMillis);

        // Stays empty when there is no session, no server info or no connection type.
        connType = "";
        if ((session != null) && (session.serverInfoBean != null)) {
            Session.SessionConnType conn = session.serverInfoBean.sessionConnType();
            if (conn != null)
                connType = conn.getLabel();
        }
    }

    public void attach(Context context, ViewGroup root) {
        LOG.trace("");

        statsText = new TextView(context);
        statsText.setBackgroundColor(Color.argb(128, 0, 0, 0));
        statsText.setTextColor(Color.WHITE);
        statsText.setPadding(2, 2, 2, 2);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // The view spans the full width and sits top-left; attaching again adds another view.
        root.addView(statsText, params);
        paused = false;
        cpuSampler = new CpuUsageMonitor();
        memorySampler = new MemoryUsage(context);
    }

    /**
     * pause and hide only stop updates; the TextView stays on screen with its last text.
     */
    public void pause() {
        LOG.trace("");
        paused = true;
    }

    @MainThread
    public void hide() {
        LOG.trace("");
        paused = true;
    }

    @MainThread
    public void show() {
        LOG.trace("");
        paused = false;
    }

    @Override
    public void onBenchmark(BenchmarkBean bean) {
        super.onBenchmark(bean);

        // Off the main thread the report is posted to the TextView's queue; if there is no
        // TextView yet, the report is dropped.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            updateStats(bean);

        } else {
            updateTask = () -> {
                updateStats(bean);
            };
            // Reading statsText once into a local means the null check and the post use the same
            // reference.
            View view = statsText;
            if (view != null) {
                view.post(updateTask);
            }
        }
    }

}
