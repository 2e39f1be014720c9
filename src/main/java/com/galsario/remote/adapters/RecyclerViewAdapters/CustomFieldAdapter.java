/*
 * Shows a numbered list of custom field question and answer pairs. The adapter holds a list of
 * CustomFieldBean, and each row's static CustomFieldHolder writes one bean's question, its answer
 * and a 1-based number into a custom_field_item layout.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.R;
import com.galsario.remote.servicedesk.CustomFieldBean;

import java.util.List;

public class CustomFieldAdapter extends RecyclerView.Adapter<CustomFieldAdapter.CustomFieldHolder> {

    private List<CustomFieldBean> fields;


    /**
     * The list is held by reference and nothing is notified here, so it should be set before the
     * adapter is attached, or replaced through setFields.
     */
    public CustomFieldAdapter(List<CustomFieldBean> fields) {
        this.fields = fields;
    }

    @Override
    public void onBindViewHolder(@NonNull CustomFieldHolder holder, int position) {
        holder.bind(fields.get(position), position);
    }

    @NonNull
    @Override
    public CustomFieldHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CustomFieldHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_field_item, parent, false));
    }

    public void setFields(List<CustomFieldBean> fields) {
        this.fields = fields;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return fields == null ?  0 : fields.size();
    }

    public static class CustomFieldHolder extends RecyclerView.ViewHolder {
        private TextView indexView;
        private TextView nameView;
        private TextView valueView;

        public CustomFieldHolder(@NonNull View itemView) {
            super(itemView);
            indexView = itemView.findViewById(R.id.field_index);
            nameView = itemView.findViewById(R.id.field_name);
            valueView = itemView.findViewById(R.id.field_value);
        }

        public void bind(CustomFieldBean field, int position) {
            // The shown number is the position plus one, passed into the custom_field_index format
            // string; the first row gets 1.
            indexView.setText(indexView.getResources().getString(R.string.custom_field_index, position + 1));
            nameView.setText(field.getQuestion());
            valueView.setText(field.getAnswer());
        }
    }
}
