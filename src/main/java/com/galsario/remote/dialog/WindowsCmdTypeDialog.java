/*
 * Offers a bottom dialog with two buttons, btCmd and btPowershell, and hands the choice back to
 * the caller. newInstance stores a serialized CmdTypeArgs holding a server item, a recent-server
 * record and a session config. onViewCreated restores these values before wiring the buttons. Each
 * button dismisses the dialog. If a CmdTypeListener is set, it then gets the same server and
 * recent server, plus a config built from the stored one with a connection id that depends on the
 * button.
 */
package com.galsario.remote.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.bean.RecentServer;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.serverlist.ServerItem;

import app.ui.binding.ShellCommandBinding;

import com.galsario.remote.R;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WindowsCmdTypeDialog extends DialogFragment {
    public static final String TAG = "WindowsCmdTypeDialog";
    private final Logger LOG = LoggerFactory.getLogger("ST-CMD");
    private ShellCommandBinding binding;
    private CmdTypeArgs arguments;
    private CmdTypeListener listener;

    /**
     * The arguments travel in the fragment's Bundle, so they are restored if the fragment is
     * recreated.
     */
    public static WindowsCmdTypeDialog newInstance(CmdTypeArgs arguments) {
        WindowsCmdTypeDialog f = new WindowsCmdTypeDialog();

        Bundle args = new Bundle();
        arguments.toBundle(args);
        f.setArguments(args);

        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = ShellCommandBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    public void setListener(CmdTypeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        LOG.trace("");

        // The height wraps the content, so the dialog appears as a strip along the bottom rather
        // than filling the screen. The transparent background leaves all drawing to the layout.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(R.style.dialogAnimation);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LOG.trace("");

        // Missing arguments leave nothing to pass on, so the dialog closes and neither button gets
        // a handler.
        Bundle args = getArguments();
        if (args == null) {
            LOG.warn("no arguments!");
            dismiss();
            return;
        }

        arguments = CmdTypeArgs.fromBundle(args);

        // dismiss runs first, but the arguments stay in this fragment's field, so the listener
        // still receives them. The builder starts from the stored config, and btCmd sets
        // connection id 0 before building.
        binding.btCmd.setOnClickListener(v -> {
            dismiss();

            if (listener != null) {
                SessionConfig.Builder builder = SessionConfig.Builder.fromSession(arguments.option)
                        .setConnectionId(0);
                listener.onCommandSelected(
                        arguments.server,
                        arguments.recentServer,
                        builder.build()
                );
            }
        });

        // Same path as btCmd, except the connection id set on the builder is 2.
        binding.btPowershell.setOnClickListener(v -> {
            dismiss();

            if (listener != null) {
                SessionConfig.Builder builder = SessionConfig.Builder.fromSession(arguments.option)
                        .setConnectionId(2);
                listener.onCommandSelected(
                        arguments.server,
                        arguments.recentServer,
                        builder.build()
                );
            }
        });
    }

    /**
     * Receives the server and recent server exactly as stored, along with the newly built config.
     */
    public interface CmdTypeListener {
        void onCommandSelected(ServerItem server, RecentServer recentServer, SessionConfig option);
    }

    /**
     * Serializable holder for the server, session config and recent server. The canonical class
     * name is the Bundle key for both reading and writing. Any value never set on the builder
     * stays null here.
     */
    public static class CmdTypeArgs implements Serializable {
        private final ServerItem server;
        private final SessionConfig option;
        private final RecentServer recentServer;

        public static CmdTypeArgs fromBundle(@NonNull Bundle bundle) {
            return (CmdTypeArgs) bundle.getSerializable(CmdTypeArgs.class.getCanonicalName());
        }

        public void toBundle(@NonNull Bundle bundle) {
            bundle.putSerializable(CmdTypeArgs.class.getCanonicalName(), this);
        }

        private CmdTypeArgs(CmdTypeArgsBuilder builder) {
            this.server = builder.server;
            this.option = builder.option;
            this.recentServer = builder.recentServer;
        }

        /**
         * Each setter returns the builder so calls can chain. build passes the current values to
         * the private constructor.
         */
        public static class CmdTypeArgsBuilder {
            private ServerItem server;
            private SessionConfig option;
            private RecentServer recentServer;

            public CmdTypeArgs build() {
                return new CmdTypeArgs(this);
            }

            public CmdTypeArgsBuilder setOption(SessionConfig option) {
                this.option = option;
                return this;
            }

            public CmdTypeArgsBuilder setRecentServer(RecentServer recentServer) {
                this.recentServer = recentServer;
                return this;
            }

            public CmdTypeArgsBuilder setServer(ServerItem server) {
                this.server = server;
                return this;
            }
        }
    }
}
