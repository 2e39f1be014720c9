/*
 * Shows the signed-in account's name, account id and web link, and below them the business and
 * support teams fetched by a team query task. onCreateView binds the list and link views.
 * onActivityCreated builds the header, restores any saved team list and attaches the adapter; it
 * starts the query only when that list is empty. The query callback dismisses the progress dialog
 * and, on result code 2, posts a rebuild of teamList on the handler. The adapter shares that list,
 * so refilling it in place and notifying refreshes the display.
 */
package com.galsario.remote.preference;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsario.fulong.json.FulongTeamJson;
import com.galsario.fulong.json.FulongTeamsJson;
import com.galsario.fulong.json.FulongVerifyJson;
import com.galsario.fulong.task.FulongQueryTeamsTask;
import com.galsario.fulong.task.FulongTask;
import com.galsario.remote.ActivityHelper;
import com.galsario.remote.FulongContextProvider;
import com.galsario.remote.R;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.fulong.FulongCallbackWrapper;
import com.galsario.remote.login.LoginManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentAccountInfo extends Fragment {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");
    private Handler handler;
    private ProgressDialog progressDialog;
    private FulongContextProvider contextProvider;
    private TeamAdapter teamAdapter;
    private TextView webLinkText;
    private FulongTask task = null;
    private ListView teamListView = null;
    private List<TeamItem> teamList = new ArrayList<>();
    /**
     * Runs for every result: the progress dialog is dismissed whatever the code, and only code 2
     * leads to the list being rebuilt.
     */
    private FulongTask.Callback taskCallback = new FulongTask.Callback() {
        @Override
        public void onResult(final FulongTask finishedTask, int resultCode, boolean isFinished) {
            dismissProgress();
            if (resultCode != 2) {
                return;
            }
            // The rebuild is posted to the handler created in onActivityCreated, so the list and
            // adapter changes run on that thread's looper.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Skipped if the fragment has lost its activity by the time the post runs.
                    if (getActivity() != null) {
                        FulongVerifyJson.FulongUserJson user = ((RemoteApp) getActivity().getApplication())
                                .getLoginInfo().getUser();
                        FulongTeamsJson teams = ((FulongQueryTeamsTask) finishedTask).getTeams();
                        // Cleared and refilled in place because the adapter holds this same list
                        // instance. The business team goes first, then support, each only if
                        // present, labelled with the user's matching alias, or null when there is
                        // no user.
                        teamList.clear();
                        if (teams != null) {
                            FulongTeamJson businessTeam = teams.getBusinessTeam();
                            if (businessTeam != null) {
                                teamList.add(new TeamItem(getString(R.string.team_business),
                                        user != null ? user.getStbAlias() : null, businessTeam));
                            }
                            FulongTeamJson supportTeam = teams.getSupportTeam();
                            if (supportTeam != null) {
                                teamList.add(new TeamItem(getString(R.string.team_support),
                                        user != null ? user.getSosAlias() : null, supportTeam));
                            }
                        }
                        teamAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    };

    /**
     * Clears the field after dismissing, so a repeat call does nothing; a dialog that is not
     * showing is left untouched.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The dialog cannot be cancelled by back, so it stays until the task callback or
     * cancelQueryTeams dismisses it.
     */
    private void showProgress() {
        progressDialog = new ProgressDialog(getActivity(), com.galsario.remote.R.style.progress_dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        progressDialog.show();
    }

    /**
     * Stops any earlier task before starting a new one. Needs contextProvider, which is set in
     * onActivityCreated.
     */
    private void startQueryTeams() {
        if (task != null) {
            task.stop();
        }
        task = new FulongQueryTeamsTask(contextProvider.get(), null);
        task.start(new FulongCallbackWrapper(taskCallback));
        showProgress();
    }

    private void cancelQueryTeams() {
        dismissProgress();
        if (task != null) {
            task.stop();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.applyScreenOrientation(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_info, container, false);
        teamListView = (ListView) view.findViewById(R.id.team_list);
        webLinkText = (TextView) view.findViewById(R.id.web_link_text);
        // The default host is shown first; if reading the server's web address throws, the catch
        // logs it and that default stays.
        webLinkText.setText(String.format(getString(R.string.account_web_format), getString(R.string.default_web_host)));
        LoginManager loginManager = ((RemoteApp) getActivity().getApplication()).getLoginInfo();
        try {
            webLinkText.setText(String.format(getString(R.string.account_web_format), loginManager.getServerInfo().getWeb()));
            return view;
        } catch (Exception e) {
            LOG.warn("Exception:{}\n", e.toString());
            return view;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the query and removes pending posted rebuilds, so none runs on a destroyed
        // fragment.
        cancelQueryTeams();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The dialog is dismissed before state is saved, but the field is not cleared;
        // dismissProgress later sees a non-showing dialog and does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        outState.putSerializable("mTeamList", (Serializable) teamList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handler = new Handler();
        contextProvider = ((RemoteApp) getActivity().getApplicationContext()).getFulongContextProvider();
        View header = getActivity().getLayoutInflater().inflate(R.layout.account_info_header, teamListView, false);
        // The header is added before setAdapter is called, which older ListView versions require.
        teamListView.addHeaderView(header, null, true);
        TextView accountText = (TextView) header.findViewById(R.id.account_text);
        TextView nameText = (TextView) header.findViewById(R.id.name_text);
        LoginManager loginManager = ((RemoteApp) getActivity().getApplication()).getLoginInfo();
        if (loginManager.getUser() != null) {
            nameText.setText(loginManager.getUser().getName());
        }
        accountText.setText(((RemoteApp) getActivity().getApplicationContext()).getAccountInfo().account);
        // A restored list replaces the empty one. If it has entries the query is skipped;
        // otherwise a new query starts.
        if (savedInstanceState != null) {
            teamList = (List<TeamItem>) savedInstanceState.getSerializable("mTeamList");
        }
        teamAdapter = new TeamAdapter(getActivity(), R.layout.team_list_item, teamList);
        teamListView.setAdapter(teamAdapter);
        if (teamList != null && teamList.size() != 0) {
            return;
        }
        startQueryTeams();
    }
}
