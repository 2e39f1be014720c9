/*
 * Lists the teams of the current account and lets the user switch to one. On view creation it
 * loads teams through an activity-scoped TeamViewModel and shows a blocking progress dialog
 * meanwhile. It then marks the team whose three ids match the app's account config as default,
 * sorts the list and fills the adapter. Picking a team opens a confirmation dialog kept under a
 * fixed tag in the child fragment manager. Confirming rebuilds the account with that team's ids
 * and auth method, saves it, notifies the login callback and forces logout with auto-login.
 */
package com.galsario.remote.preference;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.AccountItem;
import com.galsario.remote.BaseActivity;
import com.galsario.remote.LogoutMode;
import com.galsario.remote.R;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.Resource;
import com.galsario.remote.TeamIds;
import com.galsario.remote.adapters.RecyclerViewAdapters.TeamAdapter;
import com.galsario.remote.database.viewmodel.TeamViewModel;
import com.galsario.remote.dialog.TeamSelectDialog;
import com.galsario.remote.login.LoginDataManager;
import com.galsario.remote.utils.ObjectUtils;

import app.ui.binding.ListWebLinkBinding;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentTeamList extends Fragment implements TeamAdapter.OnTeamSelectListener {
    private final Logger mLogger = LoggerFactory.getLogger("ST-View");

    private ListWebLinkBinding binding;
    private ProgressDialog progressDialog;
    private TeamViewModel teamViewModel;
    /**
     * The tag both stops a second dialog from opening and lets switchTeamListener find the open
     * dialog again.
     */
    private final String switchTeamTag = "SWITCH_TEAM";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity.checkAccountContext(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = ListWebLinkBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the activity, so the loaded teams are shared with other fragments of the same
        // activity.
        teamViewModel = new ViewModelProvider(getActivity())
                .get(TeamViewModel.class);

        Observer<Resource<List<TeamItem>>> observer = new Observer<Resource<List<TeamItem>>>() {
            @Override
            public void onChanged(Resource<List<TeamItem>> listResource) {
                switch (listResource.status) {
                    case LOADING:
                        showProgress();
                        break;
                    case SUCCESS:
                        dismissProgress();
                        TeamAdapter teamAdapter = new TeamAdapter();

                        AccountItem item = ((RemoteApp) getActivity().getApplication()).getAppConfig();
                        // Default flags are only touched when the account config is valid;
                        // otherwise teams keep the flag they arrived with. A team is default only
                        // if all three ids match.
                        if (null != item && item.isActiveInfoValid() && null != listResource.data) {
                            for (TeamItem team : listResource.data) {
                                if (ObjectUtils.isEqual(team.getSosId(), item.getSosTeamId())
                                        && ObjectUtils.isEqual(team.getStaId(), item.getStaTeamId())
                                        && ObjectUtils.isEqual(team.getStbId(), item.getStbTeamId())) {
                                    team.setDefault(true);
                                } else {
                                    team.setDefault(false);
                                }
                            }
                        }
                        if (null != listResource.data) {
                            // Sorts the resource's own list in place before the adapter gets it;
                            // null data is passed through unsorted.
                            Collections.sort(listResource.data, new TeamItem.TeamItemComparator());
                        }
                        teamAdapter.setTeams(listResource.data);
                        teamAdapter.setSelectListener(FragmentTeamList.this);
                        binding.list.setAdapter(teamAdapter);
                        break;
                    case ERROR:
                    // ERROR and CANCEL only close the dialog, so the list shows whatever adapter
                    // it had before.
                    case CANCEL:
                        dismissProgress();
                        break;
                }
            }
        };

        // Observed with the view lifecycle owner, so results after onDestroyView are not delivered
        // to the discarded binding.
        teamViewModel.loadTeams(((RemoteApp) getContext().getApplicationContext()).getPolicyStore().get())
                .observe(getViewLifecycleOwner(), observer);

        // Sets the support link first as a fallback; the next step replaces it with the login's
        // web address, and any exception there keeps the fallback.
        binding.webLink.setText(String.format(getString(com.galsario.remote.R.string.team_list_description), getString(com.galsario.remote.R.string.support_weblink)));
        try {
            binding.webLink.setText(String.format(getString(com.galsario.remote.R.string.team_list_description), ((RemoteApp) getActivity().getApplication()).getLoginInfo().getFqdnBean().getWeb()));
        } catch (Exception ignore) {
            // error just leave as is, but to avoid app crash
        }
    }

    /**
     * Clears the field only after dismissing a showing dialog, so the next showProgress builds a
     * fresh one.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Keeps at most one visible dialog and skips when detached from an activity. Not cancelable,
     * so the user waits until the load ends.
     */
    private void showProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        progressDialog = new ProgressDialog(getActivity(), R.style.progress_dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Only builds a dialog when none with the tag exists. If the team's auth method equals the
     * current login mode, the plain confirm text is used. Otherwise the text depends on whether
     * the current mode is 0. The first occurrence of the team name in the message is made bold.
     */
    private void showSwitchTeamDialog(TeamItem team) {
        FragmentManager fm = getChildFragmentManager();
        DialogFragment fragment = (DialogFragment) fm.findFragmentByTag(switchTeamTag);
        if (fragment == null) {
            int currentTeamType = ((RemoteApp) getActivity().getApplicationContext()).getAppPreferences().getLoginMode();
            String name = team.getName();
            String msg = getString(team.getAuthMethod() == currentTeamType ?
                    com.galsario.remote.R.string.team_switch_confirm :
                    currentTeamType == 0 ?
                            com.galsario.remote.R.string.table_switch_to_st_confirm :
                            com.galsario.remote.R.string.table_switch_to_sos_confirm, name);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(msg);
            int index = msg.indexOf(name);
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), index, index + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            fragment = new TeamSelectDialog.TeamSelectDialogBuilder()
                    .setTeam(team)
                    .setTitle(getString(R.string.team_switch))
                    .setMessage(spannableStringBuilder)
                    .setPositiveButton(getResources().getString(R.string.ok), switchTeamListener)
                    .setNegativeButton(getResources().getString(R.string.cancel), null)
                    .instantiate(TeamSelectDialog.class);
            try {
                // Any exception from show is swallowed, in which case no dialog appears and a
                // later tap can try again.
                fragment.show(fm, switchTeamTag);
            } catch (Exception ignore) {
                // nop
            }
        }
    }

    /**
     * Reads the team back from the dialog rather than a field, so it still works after the dialog
     * was recreated. Auth method 1 marks the new account as trial, and a trial old account loses
     * its display name. The login mode and account are saved before applyLoginMode triggers the
     * relogin.
     */
    private final DialogInterface.OnClickListener switchTeamListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            DialogFragment fragment = (DialogFragment) getChildFragmentManager().findFragmentByTag(switchTeamTag);
            if (fragment != null && fragment instanceof TeamSelectDialog) {
                TeamItem team = ((TeamSelectDialog) fragment).getTeam();
                RemoteApp remoteApp = (RemoteApp) getActivity().getApplicationContext();
                AccountItem oldAccount = remoteApp.getAppConfig();
                boolean trial = team.getAuthMethod() == 1;

                TeamIds teamIds = new TeamIds();
                teamIds.stbTeamId = team.getStbId();
                teamIds.sosTeamId = team.getSosId();
                teamIds.staTeamId = team.getStaId();
                AccountItem accountItem = AccountItem
                        .newBuilder(oldAccount)
                        .trial(trial)
                        .info(teamIds, trial)
                        .build();

                if (oldAccount.isTrial) {
                    accountItem.displayName = null;
                }
                remoteApp.getAppPreferences().setLoginMode(team.getAuthMethod());

                remoteApp.getAccountStore().save(accountItem, true);

                ((LoginDataManager) remoteApp.getLoginInfo()).getCallback().onAccountUpdated(accountItem);
                remoteApp.applyLoginMode(LogoutMode.LOGOUT_AND_AUTO_LOGIN);
            }
        }
    };

    @Override
    public void onTeamSelect(TeamItem team) {
        showSwitchTeamDialog(team);
    }

    @Override
    public void onDestroyView() {
        // Dismissed here so the dialog does not outlive the view and leak its window.
        dismissProgress();
        super.onDestroyView();
    }
}
