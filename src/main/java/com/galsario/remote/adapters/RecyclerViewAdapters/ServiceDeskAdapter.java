/*
 * Shows support sessions as rows built from DeviceListItemBinding. The adapter keeps its own list,
 * which setItems refills and removeItem trims. Each bind sets the name, status, icons and an
 * optional search highlight, and routes taps to one OnItemClickListener. The channel line shows
 * only when the adapter is built for the home screen, and the self-technician icon compares each
 * session's assignee with the account passed to the constructor.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.R;
import com.galsario.remote.servicedesk.SupportSession;
import com.galsario.remote.utils.HighlightUtils;
import com.galsario.remote.utils.ResourceIconProvider;
import com.galsario.remote.utils.StringUtils;

import app.ui.binding.DeviceListItemBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceDeskAdapter extends RecyclerView.Adapter<ServiceDeskAdapter.ServiceDeskHolder> {
    private final Logger logger = LoggerFactory.getLogger("ST-ServiceDesk");
    /**
     * Owned by the adapter. setItems copies entries into it rather than keeping the caller's list.
     */
    private final List<SupportSession> items;
    private Context context;
    private OnItemClickListener listener;
    private String searchString;
    /**
     * Compared against each session's assignee email, so it must be non-null.
     */
    private String account;
    private final boolean isHome;

    public interface OnItemClickListener {
        void onItemClick(View view, SupportSession bean);
    }

    public static class ServiceDeskHolder extends RecyclerView.ViewHolder {
        private DeviceListItemBinding binding;


        public ServiceDeskHolder(@NonNull DeviceListItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public ServiceDeskAdapter(Context context, boolean isHome, String account) {
        this.context = context;
        this.account = account;
        this.isHome = isHome;
        items = new ArrayList<>();
    }

    /**
     * The status view's background must be a GradientDrawable, because it is cast and recolored
     * here.
     */
    private void updateStatus(TextView statusView, TextView timeView, SupportSession item) {
        statusView.setVisibility(View.VISIBLE);
        // The state index is shifted by one before the switch, so index 0 selects case 1 (support)
        // and index 4 selects case 5 (closed).
        int stat = item.getStateIndex() + 1;
        timeView.setText(item.getStateText());
        // The time text is set for every state, including states that hide the status label.
        GradientDrawable drawable = (GradientDrawable) statusView.getBackground();
        // The status code picks the label and its colors; other codes hide the label.
        switch(stat){
            case 1:
                statusView.setText(R.string.status_support);
                statusView.setTextColor(context.getResources().getColor(R.color.status_support));
                drawable.setColor(context.getResources().getColor(R.color.status_support));
                // Alpha 0x1A is 26 of 255, about 10%, which gives the open states a faint tint of
                // the text color.
                drawable.setAlpha(0x1A);
                break;
            case 2:
                statusView.setText(R.string.status_queue);
                statusView.setTextColor(context.getResources().getColor(R.color.status_queue));
                drawable.setColor(context.getResources().getColor(R.color.status_queue));
                drawable.setAlpha(0x1A);
                break;
            case 3:
                statusView.setText(R.string.status_pending);
                statusView.setTextColor(context.getResources().getColor(R.color.status_pending));
                drawable.setColor(context.getResources().getColor(R.color.status_pending));
                drawable.setAlpha(0x1A);
                break;
            case 4:
                statusView.setText(R.string.status_open);
                statusView.setTextColor(context.getResources().getColor(R.color.status_open));
                drawable.setColor(context.getResources().getColor(R.color.status_open));
                drawable.setAlpha(0x1A);
                break;
            case 5:
                statusView.setText(R.string.status_closed);
                statusView.setTextColor(context.getResources().getColor(R.color.status_closed_text));
                drawable.setColor(context.getResources().getColor(R.color.status_closed_background));
                // The closed state uses a fully opaque background with its own text and background
                // colors.
                drawable.setAlpha(0xFF);
                break;
            default:
                // INVISIBLE rather than GONE keeps the label's space in the row for codes outside
                // 1 to 5.
                statusView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Scans from the end, removes the first match found (the last entry with that id) and notifies
     * a single removal. For ids [4, 7, 9], removeItem(7) removes index 1 and calls
     * notifyItemRangeRemoved(1, 1). An unknown id changes nothing.
     */
    public void removeItem(int id) {
        for(int i = items.size()-1; i>=0; i--) {
            SupportSession item = items.get(i);
            if(item.getId() == id) {
                items.remove(i);
                notifyItemRangeRemoved(i, 1);
                return;
            }
        }
    }

    /**
     * Returns the adapter's own list. Changing it directly bypasses the adapter's notify calls.
     */
    public List<SupportSession> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(@NonNull ServiceDeskHolder holder, int position) {
        SupportSession item = items.get(position);
        // The plain name is set first, so a recycled row loses any highlight left from an earlier
        // item when the name does not match the search.
        holder.binding.nameText.setText(item.getName());
        holder.binding.selfTechIcon.setVisibility(account.equalsIgnoreCase(item.getAssigneeEmail()) ? View.VISIBLE : View.GONE);
        holder.binding.technicianIcon.setVisibility(item.hasAssistant() ? View.VISIBLE : View.GONE);
        holder.binding.callingCardIcon.setVisibility(item.isCallingCardCategory() ? View.VISIBLE : View.GONE);
        holder.binding.channelText.setText(item.getChannelName());
        holder.binding.channelText.setVisibility(isHome? View.VISIBLE : View.GONE);
        holder.binding.pointIcon.setVisibility(item.getUnsolvedEvents() == 0 ? View.GONE : View.VISIBLE);
        holder.binding.iconView.setImageResource(ResourceIconProvider.getDeviceIcon(item.hasServer(), item.hasConnection(), item.getServerOs(), item.hasConnectedSince(), item.isClosed(), item.isExpired()));
        updateStatus(holder.binding.statusText, holder.binding.timeText, item);
        holder.binding.supportIcon.setVisibility(item.isSupportCategory() ? View.VISIBLE : View.GONE);
        holder.binding.psaIcon.setVisibility(item.isPsaCategory() ? View.VISIBLE : View.GONE);

        // A tap on the whole row also passes the more button as the view, so the listener gets the
        // same anchor whether the row or the button was tapped.
        holder.itemView.setOnClickListener(view -> {
            if( listener!=null ) {
                listener.onItemClick(holder.binding.moreButton, item);
            }
        });

        holder.binding.moreButton.setOnClickListener(view -> {
            if(listener != null) {
                listener.onItemClick(view, item);
            }
        });

        // The name is lowercased with Locale.US, but the search string is used as given, so it
        // must already be lowercase to match. For the name "Printer Lab", "lab" is highlighted and
        // "Lab" is not.
        if(!StringUtils.isEmpty(searchString) && !StringUtils.isEmpty(item.getName()) && item.getName().toLowerCase(Locale.US).contains(searchString)) {
            HighlightUtils.highlight(holder.binding.nameText, item.getName(), searchString, 0, true, false);
        }

    }

    @NonNull
    @Override
    public ServiceDeskHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        DeviceListItemBinding binding = DeviceListItemBinding.inflate(layoutInflater, parent, false);
        return new ServiceDeskHolder(binding);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Rows only pick up the new string when they are bound again, since no notify happens here.
     */
    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    /**
     * Clears the list first and then copies the entries; a null argument leaves it empty.
     */
    public void setItems(List<SupportSession> lists) {
        items.clear();
        if(lists != null)
            items.addAll(lists);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
