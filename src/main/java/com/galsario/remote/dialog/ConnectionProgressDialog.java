/*
 * Shows a frameless progress dialog while a connection to a server is made. The caller builds a
 * ConnectionProgressArgs and passes it through newInstance, which stores it whole in the fragment
 * arguments. onCreateView reads it back to set the message and title and to pick background
 * colours from the server's state. Once the dialog is shown, a show listener hides the system UI
 * and observes an activity-scoped ProgressViewModel, which hides it again on each progress update.
 * Cancelling shows the system UI again and posts an empty fragment result under CONNECTION_TAG for
 * the parent to react to.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.R;
import commonbinding.ConnectionProgressBinding;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.ViewUtils;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionProgressDialog extends DialogFragment {
    /**
     * Request key under which onCancel posts its empty fragment result, so a parent listening with
     * this key learns the dialog was cancelled.
     */
    public static final String CONNECTION_TAG = "DIALOG_CONNECTION_PROGRESS_TAG";

    private static final Logger LOG = LoggerFactory.getLogger("ST-View");

    /**
     * Immutable argument holder that travels as one Serializable value in the fragment Bundle;
     * fromBundle and writeToBundle must share ARGS_KEY for a round trip to work.
     */
    public static class ConnectionProgressArgs implements Serializable {
        private static final String ARGS_KEY = "DATA";
        private final String name;
        private final String message;
        private final ServerBean server;
        private final boolean cancelable;

        @Nullable
        public static ConnectionProgressArgs fromBundle(@NonNull final Bundle args) {
            // Returns null when nothing is stored under ARGS_KEY; a value of another type under
            // that key fails the cast with ClassCastException.
            return (ConnectionProgressArgs) args.getSerializable(ARGS_KEY);
        }

        public void writeToBundle(@NonNull final Bundle args) {
            args.putSerializable(ARGS_KEY, this);
        }

        /**
         * Copies the builder's fields once, so builder setters called after build() do not change
         * this object, though the server reference is shared with the builder.
         */
        private ConnectionProgressArgs(ConnectionProgressArgsBuilder b) {
            this.name = b.name;
            this.message = b.message;
            this.server = b.server;
            this.cancelable = b.cancelable;
        }

        /**
         * Fields left unset keep Java defaults: null name, message and server, and cancelable
         * false; onCreateView needs server to be set.
         */
        public static class ConnectionProgressArgsBuilder {
            private String name;
            private String message;
            private ServerBean server;
            private boolean cancelable;

            public ConnectionProgressArgs build() {
                return new ConnectionProgressArgs(this);
            }

            public ConnectionProgressArgsBuilder setCancelable(boolean cancelable) {
                this.cancelable = cancelable;
                return this;
            }

            public ConnectionProgressArgsBuilder setMessage(String message) {
                this.message = message;
                return this;
            }

            public ConnectionProgressArgsBuilder setServer(ServerBean server) {
                this.server = server;
                return this;
            }

            public ConnectionProgressArgsBuilder setName(String name) {
                this.name = name;
                return this;
            }
        }
    }

    /**
     * Assigned only inside the dialog's show listener, so it stays null until the dialog has
     * actually been shown.
     */
    private ProgressViewModel viewModel;

    /**
     * The only construction path shown that writes the arguments onCreateView reads; a plain
     * constructor leaves getArguments() empty.
     */
    public static Fragment newInstance(@NonNull ConnectionProgressArgs args) {
        Fragment fragment = new ConnectionProgressDialog();
        Bundle bd = new Bundle();
        args.writeToBundle(bd);
        fragment.setArguments(bd);
        return fragment;
    }

    /**
     * Set in onCreateView; until then setMessage silently drops its text.
     */
    private ConnectionProgressBinding binding;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the dialog is created, because DialogFragment applies the style and
        // theme in onCreateDialog, which comes after onCreate.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.PROGRESS_STYLE);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Requires the arguments written by newInstance with a non-null server. args and
        // args.server are dereferenced unchecked.
        ConnectionProgressArgs args = ConnectionProgressArgs.fromBundle(getArguments());

        binding = ConnectionProgressBinding.inflate(inflater, container, false);
        binding.message.setText(args.message);

        // The lambda captures this dialog, so the cancel button calls Dialog.cancel(), which
        // reaches onCancel below through DialogFragment's own cancel listener.
        Dialog d = getDialog();
        binding.cancel.setOnClickListener(v -> d.cancel());
        // Controls only back-press and outside-touch cancelling; the cancel button calls cancel()
        // directly, so it still works when cancelable is false.
        setCancelable(args.cancelable);

        // Window is null when there is no dialog, so every background branch below guards its
        // window call.
        final Window window = (d != null) ? d.getWindow() : null;
        // Precedence: special category wins over denied, and denied wins over macServerType. Only
        // the special branch titles with the RDP address and clears the view background; the
        // others title with the Mac name.
        if (args.server.isSpecialCategory()) {
            binding.title.setText(StringUtils.toDisplayText(args.server.getRdpAddress()));
            binding.background.setBackground(null);
            if (window != null) {
                window.setBackgroundDrawableResource(R.color.BG_SPECIAL);
            }
        } else if (args.server.isDenied()) {
            binding.title.setText(StringUtils.toDisplayText(args.server.getMacName()));
            binding.background.setBackgroundResource(R.drawable.id_bg_denied);
            if (window != null) {
                window.setBackgroundDrawableResource(R.color.BG_DENIED);
            }
        } else {
            binding.title.setText(StringUtils.toDisplayText(args.server.getMacName()));
            // Each type picks a matching drawable and window colour, for example type 2 gives
            // id_bg_type2 with BG_TYPE2; type 15 reuses the same pair as the denied branch.
            switch (args.server.macServerType) {
                case 15:
                    binding.background.setBackgroundResource(R.drawable.id_bg_denied);
                    if (window != null) {
                        window.setBackgroundDrawableResource(R.color.BG_DENIED);
                    }
                    break;
                case 2:
                    binding.background.setBackgroundResource(R.drawable.id_bg_type2);
                    if (window != null) {
                        window.setBackgroundDrawableResource(R.color.BG_TYPE2);
                    }
                    break;
                case 3:
                    binding.background.setBackgroundResource(R.drawable.id_bg_type3);
                    if (window != null) {
                        window.setBackgroundDrawableResource(R.color.BG_TYPE3);
                    }
                    break;
                case 4:
                    binding.background.setBackgroundResource(R.drawable.id_bg_type4);
                    if (window != null) {
                        window.setBackgroundDrawableResource(R.color.BG_TYPE4);
                    }
                    break;
                case 5:
                    // RDP mode or a relay host takes priority over isRelayNeeded: a server that
                    // needs a relay but is in RDP mode gets the type5_rdp pair.
                    if (args.server.isRdpMode() || args.server.hasRelayHost()) {
                        binding.background.setBackgroundResource(R.drawable.id_bg_type5_rdp);
                        if (window != null) {
                            window.setBackgroundDrawableResource(R.color.BG_TYPE5_RDP);
                        }
                    } else {
                        if (args.server.isRelayNeeded()) {
                            binding.background.setBackgroundResource(R.drawable.id_bg_type5_relay);
                            if (window != null) {
                                window.setBackgroundDrawableResource(R.color.BG_TYPE5_RELAY);
                            }
                        } else {
                            binding.background.setBackgroundResource(R.drawable.id_bg_type5);
                            if (window != null) {
                                window.setBackgroundDrawableResource(R.color.BG_TYPE5);
                            }
                        }
                    }
                    break;

                // Types 0, 1 and 6 share the default drawable and colour.
                case 0:
                case 1:
                case 6: {
                    binding.background.setBackgroundResource(R.drawable.id_bg_default);
                    if (window != null) {
                        window.setBackgroundDrawableResource(R.color.BG_DEFAULT);
                    }
                    break;
                }
                // Any other type clears the view background and uses BG_UNKNOWN for the window.
                default:
                    binding.background.setBackground(null);
                    if (window != null) {
                        window.setBackgroundDrawableResource(R.color.BG_UNKNOWN);
                    }
                    break;
            }
        }


        // Gives the cancel button initial focus, so key input reaches it without touch.
        binding.cancel.requestFocus();

        return binding.getRoot();
    }

    /**
     * Changes the text after the view exists; calls made before onCreateView are dropped, and the
     * first text always comes from args.message.
     */
    public void setMessage(String message) {
        if (binding != null) {
            binding.message.setText(message);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no dialog, for example when the fragment is embedded as a plain view, no show
        // listener is set and the ViewModel is never observed.
        final Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }

        // The work waits for onShow so that the dialog window exists and is visible before the
        // system UI is hidden on it.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            @SuppressWarnings("ConstantConditions")
            public void onShow(DialogInterface dialogInterface) {
                LOG.trace("");
                // The fragment may be detached by the time the show event arrives; the ViewModel
                // needs an activity scope, so it stops here.
                if (getActivity() == null) {
                    return;
                }

                // Any failure, such as a null window, is swallowed; the system UI simply stays
                // visible and the dialog keeps running.
                try {
                    ViewUtils.hideSystemUi(dialog.getWindow().getDecorView());
                } catch (Exception e) {
                    // ignore
                }

                // The ViewModel is scoped to the activity, so whoever shares that activity's
                // ProgressViewModel drives this state. The observer follows this dialog's view
                // lifecycle, not the activity's.
                viewModel = new ViewModelProvider(getActivity(), new ViewModelFactory()).get(ProgressViewModel.class);
                viewModel.getState().observe(getViewLifecycleOwner(), new Observer<ProgressViewModel.ProgressState>() {
                    @Override
                    public void onChanged(ProgressViewModel.ProgressState progressState) {
                        // A null state, which setState can post, is ignored.
                        if (progressState == null) {
                            return;
                        }
                        switch (progressState) {
                            // PAUSED leaves the system UI as it is; PROGRESSING, and any state
                            // added later, hides it again in case something showed it meanwhile.
                            case PAUSED:
                                break;
                            case PROGRESSING:
                            default:
                                try {
                                    ViewUtils.hideSystemUi(dialog.getWindow().getDecorView());
                                } catch (Exception e) {
                                    // ignore
                                }
                                break;
                        }
                    }
                });
            }
        });
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void onCancel(DialogInterface dialog) {
        LOG.trace("onCancel");
        // Reverses the hiding done in onShow before the result goes out.
        Dialog d = getDialog();
        if (d != null) {
            ViewUtils.showSystemUi(d.getWindow().getDecorView());
        }

        final Bundle b = new Bundle();
        // An empty Bundle is the whole cancel signal; it is posted before super.onCancel runs.
        getParentFragmentManager().setFragmentResult(CONNECTION_TAG, b);

        super.onCancel(dialog);
    }
}
