/*
 * Renders each TeamInfo of the list as a row inflated from team_list_item, showing the member
 * name, team name, alias and role. getView reuses recycled rows: a fresh row gets a ViewHolder
 * stored as its tag, and a recycled row hands that holder back. The four findViewById lookups
 * therefore run once per row, not on every bind, and bind then writes the item into the holder's
 * views.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galsario.remote.R;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TeamAdapter extends ArrayAdapter<TeamInfo> {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Settings");

    public TeamAdapter(Context context, int resource, List<TeamInfo> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TeamInfo teamInfo = getItem(position);
        ViewHolder viewHolder;
        // A null convertView means no recycled row is on hand. The holder is attached with setTag
        // so the else branch can cast it back, which relies on every row passed in having been
        // made here.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.team_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Runs on both paths, so a recycled row is rewritten with the item now at this position.
        viewHolder.bind(teamInfo);
        return convertView;
    }

    private class ViewHolder {
        private final TextView nameView;
        private final TextView teamNameView;
        private final TextView roleView;
        private final TextView aliasView;

        public ViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.itemName);
            teamNameView = (TextView) view.findViewById(R.id.teamName);
            roleView = (TextView) view.findViewById(R.id.teamRole);
            aliasView = (TextView) view.findViewById(R.id.teamAlias);
        }

        /**
         * Views not set here keep the text they already hold. This happens when the item is
         * null.
         */
        public void bind(TeamInfo teamInfo) {
            if (teamInfo == null) {
                return;
            }

            nameView.setText(teamInfo.getName());
            TeamInfo.TeamDetail detail = teamInfo.getDetail();
            // Clearing first matters for recycled rows: a row last bound to an item with detail,
            // and now bound to one whose detail is null, would otherwise keep the old team name,
            // alias and role.
            teamNameView.setText("");
            aliasView.setText("");
            roleView.setText("");

            if (detail != null) {
                teamNameView.setText(detail.getName());

                if (TextUtils.isEmpty(teamInfo.getTeamAlias())) {
                    aliasView.setText("--");
                } else {
                    aliasView.setText(teamInfo.getTeamAlias());
                }

                TeamInfo.TeamUser user = detail.getUser();
                if (user != null) {
                    roleView.setText(user.getRole());
                }
            }
        }
    }
}
