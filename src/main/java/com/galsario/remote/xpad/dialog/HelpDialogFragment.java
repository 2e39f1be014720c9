/*
 * Shows three help topic strings in a list and reports the tapped topic to a registered
 * HelpItemListener. Positions 0, 1 and 2 map to HELP_ITEM_1, HELP_ITEM_2 and HELP_ITEM_3, and the
 * second argument passed here is always NO_ITEM. The strings are read from resources on the first
 * view creation and kept in the field for later recreations of the same instance. With no listener
 * set, a tap is only logged.
 */
package com.galsario.remote.xpad.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.R;

import databinding.HelpListBinding;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog fragment for the help topic list.
 */
public class HelpDialogFragment extends DialogFragment {
    /**
     * TAG value for storing/finding the fragment.
     */
    public static final String TAG = "XpadHelpDialogFragment";
    /**
     * Topic numbers start at 1 so that 0 can serve as NO_ITEM.
     */
    public static final int HELP_ITEM_1 = 1;
    public static final int HELP_ITEM_2 = 2;
    public static final int HELP_ITEM_3 = 3;
    /**
     * HelpItem1DialogFragment passes this as the second argument when it chains to HELP_ITEM_2.
     */
    public static final int DEFAULT_ITEM = HELP_ITEM_1;
    public static final int NO_ITEM = 0;

    private final Logger logger = LoggerFactory.getLogger("ST-XPad");

    /**
     * Built once per instance in onCreateView; null until the first view is created.
     */
    private List<String> items;
    private HelpItemListener listener;

    public HelpDialogFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        logger.trace("");
        super.onCreate(savedInstanceState);
    }

    /**
     * Main UI creation of help dialog.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        HelpListBinding binding = HelpListBinding.inflate(inflater, container, false);

        if (items == null) {
            items = new ArrayList<>();
            items.add(getContext().getString(R.string.helpItem1));
            items.add(getContext().getString(R.string.helpItem2));
            items.add(getContext().getString(R.string.helpItem3));
        }
        // Each string is bound to the helpListItemText view inside a help_list_item row.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.help_list_item, R.id.helpListItemText, items);
        binding.list.setAdapter(adapter);
        binding.list.setDivider(new ColorDrawable(Color.WHITE));
        binding.list.setDividerHeight(1);
        binding.list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position,
                                    long id) {
                logger.trace("position:{}", position);
                // Any position past 2 leaves NO_ITEM, which is still sent to the listener.
                int helpItem = NO_ITEM;
                switch (position) {
                    case 0:
                        helpItem = HELP_ITEM_1;
                        break;
                    case 1:
                        helpItem = HELP_ITEM_2;
                        break;
                    case 2:
                        helpItem = HELP_ITEM_3;
                        break;
                    default:
                        break;
                }
                if (listener != null) listener.onHelpItemSelected(helpItem, NO_ITEM);
            }
        });
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        logger.trace("");
        super.onDestroyView();
    }

    @Override
    public void setArguments(Bundle savedInstanceState) {
        // Only delegates; unlike the item pages, this list reads no argument keys.
        super.setArguments(savedInstanceState);
    }

    public void setListener(HelpItemListener listener) {
        this.listener = listener;
    }

    /**
     * The HelpItem1 page reports HELP_ITEM_2 with DEFAULT_ITEM, and the HelpItem2 page reports
     * NO_ITEM for both values.
     */
    public interface HelpItemListener {
        void onHelpItemSelected(int help_item, int selectedItem);
    }
}
