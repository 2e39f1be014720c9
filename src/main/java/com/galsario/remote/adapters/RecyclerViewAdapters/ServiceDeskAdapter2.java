/*
 * Lists CallingCard entries in card_item cards, showing the name, a display label built from user
 * name and domain, the formatted time, and availability colours. setBeans replaces the list.
 * updateBean and removeById patch one entry matched by id and notify only that position.
 * setPermissions decides whether each card's "more" button is enabled. The copy and more buttons
 * report the card through ServiceDeskListener. Whether domains are shown is read once from
 * PolicyManager's policy in the constructor.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.R;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.service.policy.PolicyHolder;
import com.galsario.remote.servicedesk.CallingCard;
import com.galsario.remote.utils.DateFormatter;
import com.galsario.remote.utils.StringUtils;

import app.ui.binding.CardItemBinding;

import java.util.List;
import java.util.Locale;

public class ServiceDeskAdapter2 extends RecyclerView.Adapter<ServiceDeskAdapter2.ServiceDeskViewHolder> {
    private Context context;
    private List<CallingCard> items;
    /**
     * Passed to CallingCard.isSelf to mark the card that belongs to the current user.
     */
    private int selfId;
    private boolean isCM;
    private boolean hasCallCardPermission;
    /**
     * Stays false when there is no policy holder or policy. It is fixed for the adapter's lifetime
     * because it is read only in the constructor.
     */
    private boolean showDomainName;

    private ServiceDeskListener listener;

    public ServiceDeskAdapter2(Context context, int selfId) {
        this.context       = context;
        this.selfId        = selfId;
        final PolicyHolder policyHolder = PolicyManager.getInstance().getPolicyBean();
        if (policyHolder != null && policyHolder.getPolicy() != null) {
            showDomainName = Boolean.TRUE.equals(policyHolder.getPolicy().showDomainName);
        }
    }

    /**
     * Chooses the label text. An empty user name gives the placeholder string. Without domains,
     * own cards become "(self)bob" and others "bob". With domains, an empty domain gives "(bob)",
     * otherwise "corp(bob)", or "corp(self)" for one's own card, where "self" is the self_label
     * string.
     */
    private String getDisplayName(CallingCard cc) {
        if (StringUtils.isEmpty(cc.getUserName())) {
            return context.getText(R.string.empty_user_name).toString();
        }

        final boolean self = cc.isSelf(selfId);
        if (!showDomainName) {
            return self
                    ? String.format(Locale.US, "(%s)%s", context.getText(R.string.self_label), cc.getUserName())
                    : cc.getUserName();
        }

        if (StringUtils.isEmpty(cc.getDomain())) {
            return String.format(Locale.US, "(%s)", cc.getUserName());
        } else {
            return self
                    ? String.format(Locale.US, "%s(%s)", cc.getDomain(), context.getText(R.string.self_label))
                    : String.format(Locale.US, "%s(%s)", cc.getDomain(), cc.getUserName());
        }
    }

    /**
     * Scans from the end and removes only the last entry with this id, then animates just that
     * removal. The list is the one given to setBeans, so it must be modifiable and the caller's
     * list changes too.
     */
    public void removeById(int id) {
        if (null == items || items.isEmpty()) {
            return;
        }

        int idx = -1;
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getId() == id) {
                idx = i;
                items.remove(i);
                break;
            }
        }
        // Nothing is notified when no entry has the id.
        if (idx >= 0) notifyItemRemoved(idx);
    }

    @Override
    public void onBindViewHolder(@NonNull ServiceDeskViewHolder holder, int position) {
        CallingCard cc = items.get(position);
        holder.bind(cc);
        holder.binding.moreButton.setOnClickListener(view -> {
            if (listener != null)
                listener.onSecondaryAction(cc);
        });
        holder.binding.copyButton.setOnClickListener(view -> {
            if (listener != null)
               listener.onPrimaryAction(cc);
           });
        // Managers can always use "more"; other users can use it only on their own card and only
        // with call-card permission.
        holder.binding.moreButton.setEnabled(isCM || (hasCallCardPermission && cc.isSelf(selfId)));
    }

    @NonNull
    @Override
    public ServiceDeskViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CardItemBinding binding = CardItemBinding.inflate(LayoutInflater.from(context), parent, false);
        return new ServiceDeskViewHolder(binding);
    }

    public void setListener(ServiceDeskListener listener) {
        this.listener = listener;
    }
    /**
     * Keeps the caller's list itself, not a copy, and rebinds every row.
     */
    public void setBeans(List<CallingCard> beans) {
        this.items = beans;
        notifyDataSetChanged();
    }

    /**
     * Replaces the last entry whose id matches the new bean and rebinds only that row. A bean with
     * no matching id is ignored.
     */
    public void updateBean(CallingCard bean) {
        if (items == null || items.isEmpty()) {
            return;
        }
        int idx = -1;
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getId() == bean.getId()) {
                idx = i;
                items.set(i, bean);
                break;
            }
        }

        if (idx >= 0) notifyItemChanged(idx);
    }

    public void setPermissions(boolean isCM, boolean hasCallPermission) {
        // Skips a full rebind when neither permission changed.
        if (this.isCM == isCM && this.hasCallCardPermission == hasCallPermission) {
            return;
        }
        this.isCM = isCM;
        this.hasCallCardPermission = hasCallPermission;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }


    /**
     * Non-static inner class so bind can use the adapter's context and getDisplayName.
     */
    public class ServiceDeskViewHolder extends RecyclerView.ViewHolder {

        private CardItemBinding binding;

        public ServiceDeskViewHolder(@NonNull CardItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(CallingCard bean) {
            binding.nameText.setText(bean.getName());
            binding.techText.setText(getDisplayName(bean));
            // Available cards use three distinct colours and hide the suspend label; unavailable
            // ones share one colour and show it.
            if (bean.isAvailable()) {
                binding.nameText.setTextColor(context.getResources().getColor(R.color.available_name_text));
                binding.techText.setTextColor(context.getResources().getColor(com.galsario.remote.R.color.available_tech_text));
                binding.timeText.setTextColor(context.getResources().getColor(com.galsario.remote.R.color.available_time_text));
                binding.suspendText.setVisibility(View.GONE);

            } else {
                binding.nameText.setTextColor(context.getResources().getColor(com.galsario.remote.R.color.unavailable_text));
                binding.techText.setTextColor(context.getResources().getColor(com.galsario.remote.R.color.unavailable_text));
                binding.timeText.setTextColor(context.getResources().getColor(com.galsario.remote.R.color.unavailable_text));
                binding.suspendText.setVisibility(View.VISIBLE);
            }
            // Copying is only possible for an available card.
            binding.copyButton.setEnabled(bean.isAvailable());
            binding.timeText.setText(DateFormatter.format(bean.getTime()));
        }
    }

    public interface ServiceDeskListener {
        void onPrimaryAction(CallingCard bean);
        void onSecondaryAction(CallingCard bean);
    }
}
