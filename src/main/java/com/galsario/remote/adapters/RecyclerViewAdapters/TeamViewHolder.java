/*
 * Fills a team row with the team name, up to three plan lines and states for the default team and
 * for expired time. A tap reports the team to the listener passed into bind only when the team is
 * not the default and still has time left. Views without time left are disabled, and the expired
 * view is shown.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.R;
import com.galsario.remote.preference.TeamItem;
import com.galsario.remote.utils.StringUtils;

/**
 * Rows are TeamAdapter's DeviceInfoBinding: statusView is stb_name, detailView is sos_name, extraView
 * is sta_name and divider is expired.
 */
public class TeamViewHolder extends RecyclerView.ViewHolder {
    public TextView nameView;
    public TextView statusView;
    public TextView detailView;
    public TextView extraView;
    public TextView divider;
    public View rootView;

    public TeamViewHolder(@NonNull View itemView) {
        super(itemView);
        this.rootView = itemView;
        nameView = itemView.findViewById(R.id.name);
        statusView = itemView.findViewById(R.id.stb_name);
        detailView = itemView.findViewById(R.id.sos_name);
        extraView = itemView.findViewById(R.id.sta_name);
        divider = itemView.findViewById(R.id.expired);
    }

    public void bind(TeamItem team, TeamAdapter.OnTeamSelectListener listener) {
        // A null team returns before anything is set, so a recycled row keeps its earlier content
        // and click handler.
        if (team == null) return;

        nameView.setText(team.getName());
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so it must be non-null for any team
                // that is not the default and still has time left.
                if (!team.isDefault() && team.hasTimeLeft()) {
                    listener.onTeamSelect(team);
                }
            }
        });

        // The null check must come before the comparison with 0, which unboxes the id. A null or
        // zero id hides the line. An id of 5 with an empty plan name shows stb_plan_default.
        if (team.getStbId() != null && (team.getStbId() != 0)) {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(StringUtils.isEmpty(team.getStbTeamPlan()) ? statusView.getContext().getResources().getString(R.string.stb_plan_default) : team.getStbTeamPlan());
        }
        else {
            statusView.setVisibility(View.GONE);
        }

        if (team.getSosId() != null && (team.getSosId() != 0)) {
            detailView.setVisibility(View.VISIBLE);
            detailView.setText(StringUtils.isEmpty(team.getSosTeamPlan()) ? detailView.getContext().getResources().getString(R.string.plan_default) : team.getSosTeamPlan());
        }
        else {
            detailView.setVisibility(View.GONE);
        }

        if (team.getStaId() != null && (team.getStaId() != 0)) {
            extraView.setVisibility(View.VISIBLE);
            extraView.setText(StringUtils.isEmpty(team.getStaTeamPlan()) ? extraView.getContext().getResources().getString(R.string.plan_default) : team.getStaTeamPlan());
        }
        else {
            extraView.setVisibility(View.GONE);
        }

        // The default team is marked through the activated state and its own background. Teams
        // without time left have the row and every text view disabled, and the expired view is
        // shown.
        nameView.setActivated(team.isDefault());
        nameView.setEnabled(team.hasTimeLeft());
        statusView.setEnabled(team.hasTimeLeft());
        detailView.setEnabled(team.hasTimeLeft());
        extraView.setEnabled(team.hasTimeLeft());
        divider.setVisibility(team.hasTimeLeft() ? View.GONE : View.VISIBLE);
        rootView.setBackgroundResource(team.isDefault() ? R.drawable.team_item_default_bg : R.drawable.team_item_bg);
        rootView.setEnabled(team.hasTimeLeft());
    }
}
