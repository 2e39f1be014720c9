/*
 * Sets up the server list's instruction panel from an InstructionLink. handle wraps the binding,
 * activity and link in an InstructionContext and picks one Instruction. A link ending in
 * "/team_deployment" gets a button that opens that link in another app. Any other link gets a
 * button that opens the add-computer dialog. No link but some instruction text hides the button
 * and shows fixed hidden-state text. Each Instruction checks its context, fills the message view,
 * sets the add button's visibility and reveals the scroll layout; with neither link nor text,
 * nothing changes.
 */
package com.galsario.remote.serverlist;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.galsario.remote.AddComputerDialogFragment;
import com.galsario.remote.R;
import com.galsario.remote.InstructionLink;
import com.galsario.remote.utils.StringUtils;

import app.ui.binding.InstructionBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerListInstructionView implements InstructionHandler {
    private final static Logger LOG = LoggerFactory.getLogger("ST-View");

    private final InstructionBinding binding;
    private final Activity activity;

    public ServerListInstructionView(final InstructionBinding binding,
                                     final Activity activity) {
        this.binding = binding;
        this.activity = activity;
    }

    @Override
    public void handle(@Nullable InstructionLink info, @Nullable ActivityResultLauncher<Intent> Launcher) {
        // Built on each call so the chosen Instruction reads this call's binding, activity and
        // link.
        final InstructionContext context = new InstructionContext() {
            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public InstructionBinding getBinding() {
                return binding;
            }

            @Override
            public InstructionLink getInfo() {
                return info;
            }
        };

        // Both values are null when info is null, which leads to neither branch below.
        final String msg = info == null ? null : info.getInstruction();
        final String url = info == null ? null : info.getLink();

        if (url != null) {
            final Instruction instruction;
            // Only the suffix decides; any other non-null link goes to the add-computer branch,
            // where apply's emptiness check decides whether anything is shown.
            if (url.endsWith("/team_deployment")) {
                instruction = new TeamDeploymentInstruction();
            } else {
                instruction = new AddComputerInstruction();
            }
            instruction.apply(context);
        } else if (info != null && !StringUtils.isEmpty(msg)) {
            final Instruction instruction = new HideActionInstruction();
            instruction.apply(context);
        }
    }

    public interface Instruction {
        void apply(final InstructionContext context);
    }

    public interface InstructionContext {
        Activity getActivity();

        InstructionBinding getBinding();

        InstructionLink getInfo();
    }

    /**
     * Shows the link text with clickable spans and wires the add button to open the add-computer
     * dialog for this link.
     */
    private static class AddComputerInstruction implements Instruction {

        @Override
        public void apply(final InstructionContext context) {
            if (context == null) {
                return;
            }

            final InstructionBinding binding = context.getBinding();
            // The context activity must be an AppCompatActivity, because the dialog needs its
            // support FragmentManager; any other Activity type makes this cast throw
            // ClassCastException.
            final AppCompatActivity activity = (AppCompatActivity) context.getActivity();
            final InstructionLink info = context.getInfo();

            if (binding == null || activity == null) {
                return;
            }

            final String url = info == null ? null : info.getLink();
            if (StringUtils.isEmpty(url)) {
                LOG.warn("Missing the instruction url link");
                return;
            }

            // LinkMovementMethod makes the link spans in the string resource respond to taps.
            binding.instructionMsg.setText(R.string.INSTRUCTION_LINK_TEXT);
            binding.instructionMsg.setMovementMethod(LinkMovementMethod.getInstance());
            binding.addButton.setVisibility(View.VISIBLE);
            binding.scrollLayout.setVisibility(View.VISIBLE);

            binding.addButton.setOnClickListener((v -> {
                try {
                    final FragmentManager fragmentManager = activity.getSupportFragmentManager();

                    final String frgTag = "AddComputerFragment";
                    // Looking the dialog up by tag first keeps repeated taps from stacking a
                    // second copy.
                    DialogFragment addComputerFrg = (DialogFragment) fragmentManager.findFragmentByTag(frgTag);
                    if (addComputerFrg == null) {
                        addComputerFrg = (DialogFragment) AddComputerDialogFragment.newInstance(new AddComputerDialogFragment.InstructionArgs(url));
                        addComputerFrg.show(fragmentManager, frgTag);
                        // Runs the show transaction immediately, so the tag lookup on a quick
                        // second tap already finds the dialog.
                        fragmentManager.executePendingTransactions();
                    }
                } catch (Exception e) {
                    LOG.error("showAddComputerDialog exception:\n", e);
                }
            }));
        }
    }

    /**
     * Same panel setup as the add-computer case, but the button hands the link to an ACTION_VIEW
     * intent.
     */
    private static class TeamDeploymentInstruction implements Instruction {

        @Override
        public void apply(final InstructionContext context) {
            if (context == null) {
                return;
            }
            final InstructionBinding binding = context.getBinding();
            final Activity activity = context.getActivity();
            final InstructionLink info = context.getInfo();

            if (binding == null || activity == null) {
                return;
            }

            final String url = info == null ? null : info.getLink();

            if (StringUtils.isEmpty(url)) {
                LOG.warn("Missing the instruction url link");
                return;
            }

            binding.instructionMsg.setText(R.string.INSTRUCTION_LINK_TEXT);
            binding.instructionMsg.setMovementMethod(LinkMovementMethod.getInstance());
            binding.addButton.setVisibility(View.VISIBLE);
            binding.scrollLayout.setVisibility(View.VISIBLE);

            binding.addButton.setOnClickListener(v -> {
                try {
                    // ACTION_VIEW with the parsed link lets the system choose an app; if none can
                    // handle it, ActivityNotFoundException is thrown and logged.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getLink())));
                } catch (ActivityNotFoundException e) {
                    LOG.error("Make sure there is at least one Browser app which handles the intent you are calling:\n", e);
                } catch (Exception e) {
                    LOG.error("Make sure there is at least one Browser app which handles the intent you are calling:\n", e);
                }
            });
        }
    }

    /**
     * Used when there is instruction text but no link: the add button is removed and a fixed
     * hidden-state string replaces the link text.
     */
    private static class HideActionInstruction implements Instruction {
        @Override
        public void apply(final InstructionContext context) {
            if (context == null) {
                return;
            }

            final InstructionBinding binding = context.getBinding();
            final AppCompatActivity activity = (AppCompatActivity) context.getActivity();

            if (binding == null || activity == null) {
                return;
            }
            // GONE, unlike INVISIBLE, also frees the button's space in the layout.
            binding.addButton.setVisibility(View.GONE);
            binding.instructionMsg.setText(R.string.INSTRUCTION_HIDDEN_TEXT);
            binding.instructionMsg.setMovementMethod(LinkMovementMethod.getInstance());
            binding.scrollLayout.setVisibility(View.VISIBLE);
        }
    }
}
