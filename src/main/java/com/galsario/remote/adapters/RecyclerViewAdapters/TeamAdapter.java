/*
 * Lists teams in rows inflated from DeviceInfoBinding and filled by TeamViewHolder. The select
 * listener set on the adapter is passed into each bind, and only the holder decides when a tap
 * counts as a selection.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.DeviceInfoBinding;

import com.galsario.remote.preference.TeamItem;

import java.util.ArrayList;
import java.util.List;

public class TeamAdapter extends RecyclerView.Adapter<TeamViewHolder> {
    private List<TeamItem> teams = new ArrayList<>();
    private OnTeamSelectListener selectListener;

    public void setSelectListener(OnTeamSelectListener itemSelect) {
        selectListener = itemSelect;
    }

    /**
     * Stores the list reference without notifying, so the caller must refresh the adapter. Null
     * gives zero rows.
     */
    public void setTeams(List<TeamItem> teams) {
        this.teams = teams;
    }

    @Override
    public void onBindViewHolder(@NonNull TeamViewHolder holder, int position) {
        // The listener in effect at bind time is the one a row uses, so a listener set later
        // reaches only rows bound after that.
        holder.bind(teams.get(position), selectListener);
    }

    @NonNull
    @Override
    public TeamViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TeamViewHolder(DeviceInfoBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false).getRoot());
    }

    @Override
    public int getItemCount() {
        return teams == null ? 0 : teams.size();
    }

    public interface OnTeamSelectListener {
        void onTeamSelect(TeamItem team);
    }
}
