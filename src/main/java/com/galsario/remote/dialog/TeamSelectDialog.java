/*
 * Holds a TeamItem in CommonDialog params so the team can be read back from the dialog's
 * arguments. TeamSelectDialogBuilder stores the team, and getTeam parses the arguments to return
 * it; onCreateDialog only returns the base dialog.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.preference.TeamItem;

public class TeamSelectDialog extends CommonDialog {

    /**
     * Replaces the base params with TeamSelectDialogArgs so the cast in setTeam holds.
     */
    public static class TeamSelectDialogBuilder extends CommonDialog.Builder {
        public TeamSelectDialogBuilder() {
            params = new TeamSelectDialogArgs();
        }

        public TeamSelectDialogBuilder setTeam(TeamItem team) {
            ((TeamSelectDialogArgs) params).setTeam(team);
            return this;
        }
    }

    public static class TeamSelectDialogArgs extends Params {
        private TeamItem team;

        public TeamItem getTeam() {
            return team;
        }

        public TeamSelectDialogArgs setTeam(TeamItem team) {
            this.team = team;
            return this;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        return dialog;
    }


    /**
     * Returns null when there are no arguments, when parsing yields nothing, or when no team was
     * set.
     */
    public TeamItem getTeam() {
        final Bundle bundle = getArguments();
        if (bundle == null) {
            return null;
        }

        TeamSelectDialogArgs params = (TeamSelectDialogArgs) parseParams(bundle);
        if (params != null) {
            return params.getTeam();
        } else {
            return null;
        }

    }
}
