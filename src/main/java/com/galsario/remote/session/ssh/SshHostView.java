package com.galsario.remote.session.ssh;

import android.app.Activity;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.galsario.terminal.emulator.TerminalEmulator;
import com.galsario.terminal.view.TerminalView;
import com.galsario.terminal.view.extrakeys.ExtraKeysView;

/**
 * A screen showing a terminal session (SSH terminal, remote command prompt), as seen by its
 * terminal helpers.
 */
public interface SshHostView {
    Activity getActivity();

    TerminalView getTerminalView();

    @Nullable
    TerminalEmulator getCurrentSession();

    SshClient2 getSshClient();

    SshConfig getSshSettings();

    SshMenuHelper getToolbarController();

    ViewPager getPager();

    void setExtraKeysView(@Nullable ExtraKeysView view);

    @Nullable
    ExtraKeysView getExtraKeysView();

    View getBottomSpaceView();

    boolean isVisible();

    boolean isNeedsResume();

    boolean isFirstPageSelected();

    void updatePagerVisibility();

    /** Input for the remote side. */
    void sendTerminalData(byte[] data, int start, int length);

    void onTerminalSizeChanged(int columns, int rows);
}
