/*
 * Loads the team list with a Configs task and reports progress on a single MutableLiveData as
 * Resource values. The value is loading when the load starts, then success with the converted
 * TeamItem list, or error with the task response's message. loadTeams returns the same LiveData
 * that getTeams exposes, so observers of either see every load. Non-final callbacks are ignored,
 * final event 2 is taken as success, and any other final event becomes an error.
 */
package com.galsario.remote.database.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.json.FulongTeamItemJson;
import com.galsario.fulong.json.FulongTeamListJson;
import com.galsario.fulong.task.Configs;
import com.galsario.fulong.task.FulongTask;
import com.galsario.remote.Resource;
import com.galsario.remote.preference.TeamItem;

import java.util.ArrayList;
import java.util.List;

public class TeamViewModel extends ViewModel {

    /**
     * One LiveData shared by all loads. Each call to loadTeams overwrites its value rather than
     * creating a new stream.
     */
    private final MutableLiveData<Resource<List<TeamItem>>> teams = new MutableLiveData<>();

    public MutableLiveData<Resource<List<TeamItem>>> getTeams() {
        return teams;
    }

    public MutableLiveData<Resource<List<TeamItem>>> loadTeams(@NonNull FulongContext fulongContext) {
        // setValue must run on the main thread, so loadTeams must be called from it. Observers see
        // loading before the task starts.
        teams.setValue(Resource.loading(null));

        FulongTask configs = new Configs(fulongContext);
        configs.addCallback(new FulongTask.Callback() {
            @Override
            public void onResult(FulongTask task, int evt, boolean isFinal) {
                // Only the final callback of the task changes the published state; intermediate
                // events leave the loading value in place.
                if (!isFinal) return;

                switch (evt) {
                    case 2:
                        FulongTeamListJson teamList = ((Configs) task).getTeamList();
                        // If the task has no team list or the list is null, the result is still
                        // success, but with null data rather than an empty list.
                        List<FulongTeamItemJson> list = (teamList == null) ? null : teamList.getTeams();
                        List<TeamItem> teams = null;
                        if (list != null) {
                            teams = new ArrayList<>();
                            for (FulongTeamItemJson i : list) {
                                teams.add(TeamItem.fromJson(i));
                            }
                        }
                        // Qualified with the outer class because the local list variable named
                        // teams shadows the field.
                        TeamViewModel.this.teams.setValue(Resource.success(teams));
                        break;
                    default:
                        // Every final event other than 2 is an error whose message comes from the
                        // task's response, with no data attached.
                        TeamViewModel.this.teams.setValue(Resource.error(task.getResponse().getMessage(), null));
                        break;
                }

            }
        });
        // The callback is registered before execute, so no result from this run can arrive before
        // anyone is listening.
        configs.execute();

        return teams;
    }

}
