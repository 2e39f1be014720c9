/*
 * Binds a menu of ViewPattern options. Computer and group rows act as radio choices. Display
 * options act as check boxes. Expand-all, collapse-all and show-domain controls are bound as well.
 * Each row's view type is its pattern type's ordinal, so group rows use item_view_pattern_group
 * and the rest use item_view_pattern. A click tags its view with a ViewPattern and calls the
 * RecyclerTouchListener callback. Checked state then changes through togglePattern: display
 * options flip one type at a time, and computer and group are mutually exclusive. setScheduleMode
 * enables or disables the computer, group, expand-all and collapse-all patterns.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.R;
import com.galsario.remote.RecyclerTouchListener;

import model.ViewPattern;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewPatternAdapter extends RecyclerView.Adapter<PatternViewHolder> {
    /**
     * Logs under the shared "ST-Remote" logger name.
     */
    private final Logger logger = LoggerFactory.getLogger("ST-Remote");

    private final Context context;
    private final LayoutInflater inflater;
    private List<ViewPattern> patterns;
    private final RecyclerTouchListener.OnItemClickListener itemClickListener;

    private boolean scheduleMode;
    /**
     * The show-domain state is kept here rather than in a pattern, and it is flipped by the
     * show-domain control's click handler.
     */
    private boolean showDomain;

    public ViewPatternAdapter(Context context, List<ViewPattern> patterns, RecyclerTouchListener.OnItemClickListener clickListener, boolean showDomain) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.patterns = patterns;
        this.itemClickListener = clickListener;
        this.showDomain = showDomain;
    }

    /**
     * Picks the label with the most characters among all pattern labels and the three fixed
     * labels. On a tie the earlier one is kept. Characters are counted, not rendered width, so
     * "Show domain" (11) wins over "Expand all" (10).
     */
    public String getWidestLabel() {
        String widestLabel = "";
        for (ViewPattern viewPattern : patterns) {
            if (context.getResources().getString(viewPattern.getLabelRes()).length() > widestLabel.length())
                widestLabel = context.getResources().getString(viewPattern.getLabelRes());
        }
        if (context.getResources().getString(R.string.collapse_all_label).length() > widestLabel.length())
            widestLabel = context.getResources().getString(R.string.collapse_all_label);
        if (context.getResources().getString(R.string.expand_all_label).length() > widestLabel.length())
            widestLabel = context.getResources().getString(R.string.expand_all_label);
        if (context.getResources().getString(R.string.show_domain_label).length() > widestLabel.length())
            widestLabel = context.getResources().getString(R.string.show_domain_label);
        return widestLabel;
    }

    @Override
    public void onBindViewHolder(@NonNull PatternViewHolder holder, final int position) {
        ViewPattern pattern = patterns.get(position);
        holder.titleView.setText(context.getResources().getString(pattern.getLabelRes()));
        holder.setEnabled(pattern.isEnabled());

        // Holders are recycled, so the group indicator and show-domain view are hidden first and
        // re-shown only by the cases that need them.
        holder.groupIndicator.setVisibility(View.GONE);
        if (holder.showDomainView != null) holder.showDomainView.setVisibility(View.GONE);
        switch (pattern.getType()) {
            case VP_COMPUTER: {
                holder.checkBox.setVisibility(View.GONE);
                holder.radioButton.setVisibility(View.VISIBLE);
                holder.radioButton.setChecked(pattern.isChecked());
                break;
            }
            case VP_GROUP: {
                holder.checkBox.setVisibility(View.GONE);
                holder.radioButton.setVisibility(View.VISIBLE);
                holder.radioButton.setChecked(pattern.isChecked());

                holder.groupIndicator.setVisibility(View.VISIBLE);

                if (pattern.isChecked()) {
                    holder.expandAllView.setVisibility(View.VISIBLE);
                    holder.collapseAllView.setVisibility(View.VISIBLE);

                    // Placeholder patterns with a 0 label are set as tags so the listener can tell
                    // expand-all from collapse-all by the tag's type. Both report the group row's
                    // position.
                    ViewPattern dummyExpandAll = new ViewPattern(ViewPattern.Type.VP_EXPAND_ALL, 0);
                    holder.expandAllView.setTag(dummyExpandAll);
                    ViewPattern dummyCollapseAll = new ViewPattern(ViewPattern.Type.VP_COLLAPSE_ALL, 0);
                    holder.collapseAllView.setTag(dummyCollapseAll);

                    holder.expandAllView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            itemClickListener.onItemClick(v, position);
                        }
                    });
                    holder.collapseAllView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            itemClickListener.onItemClick(v, position);
                        }
                    });
                } else {
                    // Expand and collapse controls appear only while the group view is the chosen
                    // one.
                    holder.expandAllView.setVisibility(View.GONE);
                    holder.collapseAllView.setVisibility(View.GONE);
                }
                break;
            }
            case VP_COMPACT:
            case VP_SHOW_OFFLINE:
            case VP_SHOW_NOTES:
            case VP_SHOW_DEVICE_NAME:
            case VP_SHOW_FAVORITES_ONLY: {
                // These two option types also show the group indicator next to their check box.
                if (pattern.getType() == ViewPattern.Type.VP_SHOW_NOTES
                        || pattern.getType() == ViewPattern.Type.VP_SHOW_FAVORITES_ONLY) {
                    holder.groupIndicator.setVisibility(View.VISIBLE);
                }
                holder.radioButton.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(pattern.isChecked());
                break;
            }
            case VP_SHOW_LOGON_USER: {
                // Used without a null check, so the layout of this row must contain the
                // show_domain view. It is visible only while the logon-user option is checked.
                holder.showDomainView.setVisibility(pattern.isChecked() ? View.VISIBLE : View.GONE);
                ViewPattern showDomainPattern = new ViewPattern(ViewPattern.Type.VP_SHOW_DOMAIN, 0);
                holder.showDomainView.setTag(showDomainPattern);
                holder.showDomainView.setChecked(this.showDomain);
                holder.showDomainView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag and the view's check mark are flipped before the listener is
                        // told, so the listener sees the new state.
                        showDomain = !showDomain;
                        holder.showDomainView.setChecked(showDomain);
                        itemClickListener.onItemClick(v, position);
                    }
                });
                holder.radioButton.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(pattern.isChecked());

                break;
            }
            case VP_COLLAPSE_ALL: {
                holder.radioButton.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.GONE);
                break;
            }
            case VP_EXPAND_ALL: {
                holder.radioButton.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.GONE);
                holder.groupIndicator.setVisibility(View.VISIBLE);
                break;
            }
        }

        // The listener is always called with position 0 here, so the row is identified by the
        // ViewPattern in the clicked view's tag.
        holder.rowView.setTag(pattern);
        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(v, 0);
                if (null != holder.checkBox) {
                    // Flips the box at once for feedback. The notifyItemChanged that follows
                    // rebinds from pattern.isChecked(), so the box reverts unless the listener has
                    // already toggled the pattern.
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                }
                notifyItemChanged(position);
            }
        });
    }

    @NonNull
    @Override
    public PatternViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is a pattern type ordinal, so only VP_GROUP rows get the group layout.
        return new PatternViewHolder(inflater.inflate(
                viewType == ViewPattern.Type.VP_GROUP.ordinal()
                        ? R.layout.item_view_pattern_group
                        : R.layout.item_view_pattern,
                parent, false));
    }

    /**
     * Keeps the given list itself and rebinds every row.
     */
    public void setPatterns(ArrayList<ViewPattern> allTagList) {
        this.patterns = allTagList;
        notifyDataSetChanged();
    }

    public void setScheduleMode (boolean scheduleMode) {
        // Runs only on a real change. Entering schedule mode disables the computer, group,
        // expand-all and collapse-all patterns, and leaving it re-enables them.
        if (this.scheduleMode != scheduleMode) {
            logger.trace("enable:{}", scheduleMode);

            this.scheduleMode = scheduleMode;
            for (ViewPattern viewPattern : patterns) {
                if (viewPattern.getType().equals(ViewPattern.Type.VP_COMPUTER)
                        || viewPattern.getType().equals(ViewPattern.Type.VP_GROUP)
                        || viewPattern.getType().equals(ViewPattern.Type.VP_COLLAPSE_ALL)
                        || viewPattern.getType().equals(ViewPattern.Type.VP_EXPAND_ALL))
                    viewPattern.setEnabled(!scheduleMode);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Display-option types flip only the patterns of that exact type, then rebind the given
     * position. Computer and group work like radio buttons. Any other type is ignored.
     */
    public void togglePattern(ViewPattern.Type toggle, int position) {
        switch (toggle) {
            case VP_COMPACT:
            case VP_SHOW_OFFLINE:
            case VP_SHOW_NOTES:
            case VP_SHOW_DEVICE_NAME:
            case VP_SHOW_LOGON_USER:
            case VP_SHOW_FAVORITES_ONLY: {
                for (ViewPattern pattern : patterns) {
                    if ((pattern.getType().equals(ViewPattern.Type.VP_COMPACT)
                            || pattern.getType().equals(ViewPattern.Type.VP_SHOW_OFFLINE)
                            || pattern.getType().equals(ViewPattern.Type.VP_SHOW_DEVICE_NAME)
                            || pattern.getType().equals(ViewPattern.Type.VP_SHOW_LOGON_USER)
                            || pattern.getType().equals(ViewPattern.Type.VP_SHOW_NOTES)
                            || pattern.getType().equals(ViewPattern.Type.VP_SHOW_FAVORITES_ONLY))
                            && toggle.equals(pattern.getType())) {
                        pattern.setChecked(!pattern.isChecked());
                    }
                }
                notifyItemChanged(position);
                break;
            }
            case VP_COMPUTER:
            case VP_GROUP: {
                for (ViewPattern pattern : patterns) {
                    if (pattern.getType().equals(ViewPattern.Type.VP_COMPUTER)
                            || pattern.getType().equals(ViewPattern.Type.VP_GROUP)) {
                        // Checks only the pattern whose type equals toggle, and unchecks the other
                        // of computer and group.
                        pattern.setChecked(toggle.equals(pattern.getType()));
                    }
                }
                // Rebinds only positions 0 and 1, so the computer and group rows must be the first
                // two for the change to show.
                notifyItemRangeChanged(0, 2);
                break;
            }

            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return patterns.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each pattern type's ordinal doubles as its view type, which onCreateViewHolder compares
        // with VP_GROUP.
        return patterns.get(position).getType().ordinal();
    }

}
