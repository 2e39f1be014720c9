/*
 * Renders ServiceDesk log entries in a RecyclerView. updateLogs merges pages of entries into the
 * held list by replacing, prepending or appending, and it first drops held copies that share an id
 * with a new entry. setLogs swaps in a caller's list, and removeLog drops one entry by id, and
 * every change redraws all rows. For each row, onBindViewHolder puts a bold title before the
 * message, picks a filled or empty result badge, styles an optional link whose taps report the row
 * position, formats the time and renders optional HTML.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.BaseDataAdapter;
import com.galsario.remote.R;
import com.galsario.remote.servicedesk.ServiceDeskLog;
import com.galsario.remote.utils.ObjectUtils;
import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ServiceDesk log list adapter
 */

public class SsLogsAdapter extends BaseDataAdapter<SsLogsAdapter.LogViewHolder> {
    public static String TAG = "Tessera_SSLogsAdapter";
    private static final Logger LOGGER = LoggerFactory.getLogger("ST-ServiceDesk");

    private Context context;
    /**
     * Null until setLogs or updateLogs supplies data, and getDataCount treats null as zero rows.
     */
    private List<ServiceDeskLog> logs;
    /**
     * Set in the constructor and called without a null check when a link is tapped.
     */
    private LogLinkListener clickListener;

    public interface LogLinkListener {
        void onLinkClick(int position);
    }

    public SsLogsAdapter(Context context, LogLinkListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

        public static class LogViewHolder extends RecyclerView.ViewHolder {
            public TextView messageView;
            public TextView resultView;
            public TextView timeView;
            public TextView linkView;
            public TextView htmlView;

            public LogViewHolder(@NonNull View itemView) {
                super(itemView);

                messageView = itemView.findViewById(R.id.txtMessage);
                resultView = itemView.findViewById(R.id.txtTaskResult);
                timeView = itemView.findViewById(R.id.txtTaskEventTime);
                linkView = itemView.findViewById(R.id.txtLink);
                htmlView = itemView.findViewById(R.id.txtHtmlView);
            }
        }

        @Override
        public int getDataCount() {
            if (null == logs) {
                return 0;
            }
            return logs.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            LogViewHolder viewHolder = (LogViewHolder) holder;
            // Setting LinkMovementMethod on each bind makes link spans in these two views respond
            // to taps.
            viewHolder.linkView.setMovementMethod(LinkMovementMethod.getInstance());
            viewHolder.htmlView.setMovementMethod(LinkMovementMethod.getInstance());

            ServiceDeskLog logItem = getLog(position);

            CharSequence message;
            StringBuilder builder = new StringBuilder();

            // Title and message are joined with no separator. Title "Done" and message "ok" give
            // "Doneok", and only the first four characters get the color and bold spans.
            if (!StringUtils.isEmpty(logItem.title)) {
                builder.append(logItem.title);
            }

            if (!StringUtils.isEmpty(logItem.message)) {
                builder.append(logItem.message);
            }

            if (!StringUtils.isEmpty(builder)) {
                viewHolder.messageView.setVisibility(View.VISIBLE);
                // BufferType.SPANNABLE makes getText return a Spannable, which the cast below
                // needs so spans can be added in place.
                viewHolder.messageView.setText(builder, TextView.BufferType.SPANNABLE);
                message = viewHolder.messageView.getText();
                Spannable span = (Spannable)message;
                if (!StringUtils.isEmpty(logItem.title)) {
                    span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.Tx1)), 0, logItem.title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, logItem.title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                viewHolder.messageView.setVisibility(View.GONE);
            }

            // Hidden first because holders are reused, so a row without a result does not keep an
            // earlier row's badge.
            viewHolder.resultView.setVisibility(View.GONE);
            if (!StringUtils.isEmpty(logItem.filledResult)) {
                    viewHolder.resultView.setVisibility(View.VISIBLE);
                    viewHolder.resultView.setText(logItem.filledResult);
                    viewHolder.resultView.setTextColor(context.getResources().getColor(R.color.Tx1));
                    viewHolder.resultView.setBackgroundResource(R.drawable.svc_filled_button);
                }
                // Checked after the filled case, so when both results are present the empty text
                // and style take effect.
                if (!StringUtils.isEmpty(logItem.emptyResult)) {
                    viewHolder.resultView.setVisibility(View.VISIBLE);
                    viewHolder.resultView.setText(logItem.emptyResult);
                    viewHolder.resultView.setTextColor(context.getResources().getColor(R.color.Ac1));
                    viewHolder.resultView.setBackgroundResource(R.drawable.svc_empty_button);
                }

            // Hidden first for the same reuse reason. The view keeps its current text, and
            // logItem.link only decides whether the view shows; when it shows, the whole text is
            // underlined and colored.
            viewHolder.linkView.setVisibility(View.GONE);
            if (!StringUtils.isEmpty(logItem.link)) {
                    viewHolder.linkView.setVisibility(View.VISIBLE);
                    viewHolder.linkView.setText(viewHolder.linkView.getText(), TextView.BufferType.SPANNABLE);
                    Spannable linkSpan = (Spannable) viewHolder.linkView.getText();
                    linkSpan.setSpan(new UnderlineSpan(), 0, viewHolder.linkView.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    linkSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.Ac1)), 0, viewHolder.linkView.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    viewHolder.linkView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The position is read at tap time, so it reflects any moves since
                            // binding. It can be RecyclerView.NO_POSITION while the row is being
                            // removed.
                            int position = viewHolder.getAdapterPosition();
                            clickListener.onLinkClick(position);
                        }
                    });
                }


            // Always set, because every row shows a time whatever else is hidden.
            viewHolder.timeView.setText(TimeUtils.formatTime(logItem.time));

            // Hidden by default. When html is set and htmlAttributes is not null, the html is
            // wrapped in an anchor built from the attributes: {href: x} with "Open" gives <a
            // href=x >Open</a>. Html.fromHtml then turns that into styled text.
            viewHolder.htmlView.setVisibility(View.GONE);
            if (!StringUtils.isEmpty(logItem.html)) {
                viewHolder.htmlView.setVisibility(View.VISIBLE);
                StringBuilder htmlBuilder = new StringBuilder();
                if (logItem.htmlAttributes != null) {
                    htmlBuilder.append("<a ");
                    for (String key : logItem.htmlAttributes.keySet()) {
                        htmlBuilder.append(key).append("=").append(logItem.htmlAttributes.get(key)).append(" ");
                    }
                    htmlBuilder.append(">").append(logItem.html).append("</a>");
                } else {
                    htmlBuilder.append(logItem.html);
                }
                viewHolder.htmlView.setText(Html.fromHtml(htmlBuilder.toString()));
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View logView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ss_log, parent, false);
            return new LogViewHolder(logView);
        }

    /**
     * position selects the merge mode: 1 clears and replaces the list, 0 prepends the page, and
     * any other value appends it. A null page is ignored. In the non-clearing modes, each held
     * entry whose id matches a new entry is removed first. Held [a, b, c] with page [b2, d] gives
     * [a, c, b2, d] for position 2 and [b2, d, a, c] for position 0. On the first call the list is
     * created and the page is added as is.
     */
    public void updateLogs(List<ServiceDeskLog> addedLogs, int position) {
        if (null == addedLogs) {
            return;
        }

        if (null == logs) {
            logs = new ArrayList<>();
        } else if (position == 1) {
            logs.clear();
        } else if (logs.size()>0) {
            for (ServiceDeskLog mLog : addedLogs) {
                for (ServiceDeskLog log : logs) {
                    if (ObjectUtils.isEqual(mLog.id,log.id)) {
                        // Breaking right after the remove stops the iteration over the changed
                        // list, and it removes only the first held match for each new entry.
                        logs.remove(log);
                        break;
                    }
                }
            }
        }
        logs.addAll(position==0?0: logs.size(), addedLogs);

        notifyDataSetChanged();
    }

    /**
     * Has no bounds or null check, so callers must pass an index below getDataCount.
     */
    public ServiceDeskLog getLog(int index) {
        return logs.get(index);
    }

    /**
     * Matches by id using equals on each held entry's id and removes only the first match before
     * the loop stops. A null list leaves nothing to do.
     */
    public void removeLog(ServiceDeskLog mLog) {
        if (null == logs) {
            return;
        }
        for (ServiceDeskLog log : logs) {
            if (log.id.equals(mLog.id)) {
                logs.remove(log);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Keeps the given list itself, not a copy, so later updateLogs and removeLog calls change the
     * caller's list too. Passing null makes the adapter show zero rows.
     */
    public void setLogs(List<ServiceDeskLog> logs) {
        this.logs = logs;
        notifyDataSetChanged();
    }
}
