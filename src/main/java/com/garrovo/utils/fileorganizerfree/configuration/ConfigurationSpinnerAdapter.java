/*
 * Feeds an array of rename configurations into a spinner. Position 0 is reserved for a "New
 * Configuration" entry, and the real configurations follow from index 1. The closed view shows
 * only the name. Each dropdown row also has a delete icon that hands that row's configuration to
 * the optional ConfigurationInterface callback; the adapter itself removes nothing. Both kinds of
 * view reuse recycled rows through a viewHolder kept in the row's tag, and getPosition matches
 * configurations by id rather than by object identity.
 */
package com.garrovo.utils.fileorganizerfree.configuration;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrovo.utils.fileorganizerfree.R;
import com.garrovo.utils.fileorganizerfree.operation.RenameOperation;

public class ConfigurationSpinnerAdapter extends ArrayAdapter<RenameOperation> {

    private LayoutInflater mInflater;
    private RenameOperation[] configurations;
    private int mSelectedPosition;
    private ConfigurationInterface mCallback;

    public ConfigurationSpinnerAdapter(Context context, RenameOperation[] configurations, ConfigurationInterface callback) {
        // The same array goes to ArrayAdapter and into configurations, so getItem and getData read
        // the same elements.
        super(context, R.layout.configuration_spinner_item, R.id.textView, configurations);

        mCallback = callback;
        mInflater = LayoutInflater.from(context);
        this.configurations = configurations;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createDropdownView(convertView, position, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(convertView, position, parent);
    }

    private View createView(View convertView, int position, ViewGroup parent) {
        viewHolder holder;
        View root;

        RenameOperation op = getItem(position);

        if (convertView == null) {
            holder = new viewHolder();

            root = mInflater.inflate(R.layout.configuration_spinner_item, parent, false);
            holder.textView = root.findViewById(R.id.textView);

            root.setTag(holder);

        } else {
            // A recycled row carries the holder stored when it was inflated, so its views need no
            // new lookup.
            holder = (viewHolder) convertView.getTag();
            root = convertView;
        }

        // Slot 0 always shows the fixed label, whatever element the array holds there.
        if (position == 0) {
            holder.textView.setText("New Configuration");

        } else {
            // A null item leaves whatever text the recycled row showed last.
            if (op != null) {
                holder.textView.setText(op.getName());
            }
        }

        return root;
    }

    private View createDropdownView(View convertView, int position, ViewGroup parent) {

        viewHolder holder;
        View root;

        if (convertView == null) {
            holder = new viewHolder();

            root = mInflater.inflate(R.layout.configuration_spinner_dropdown_item, parent, false);
            holder.textView = root.findViewById(R.id.textView);
            holder.deleteBtn = root.findViewById(R.id.deleteBtn);

            root.setTag(holder);

        } else {
            holder = (viewHolder) convertView.getTag();
            root = convertView;
        }

        // The icon is hidden for slot 0 so the placeholder cannot be deleted. Real rows set it
        // back to VISIBLE because a recycled row may still have it hidden.
        if (position == 0) {
            holder.textView.setText("New Configuration");
            holder.deleteBtn.setVisibility(View.GONE);

        } else {
            final RenameOperation op = getItem(position);

            holder.deleteBtn.setVisibility(View.VISIBLE);
            // A new listener replaces the one left on a recycled row, so the icon always targets
            // the configuration now at this position.
            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCallback != null) {
                        // Logs the id of the configuration about to be passed on for deletion.
                        Log.d("FO_", "Conf " + op.getId());
                        mCallback.onDeleteConfiguration(op);
                    }
                }
            });

            holder.textView.setText(op.getName());
        }

        return root;
    }

    public interface ConfigurationInterface {
        void onDeleteConfiguration(RenameOperation configuration);
    }

    public RenameOperation[] getData() {
        return configurations;
    }

    /**
     * The search starts at index 1, so the placeholder never matches, and it compares ids. For
     * example, with entries [placeholder, id 4, id 9], an item with id 9 returns 2 and one with id
     * 5 returns -1.
     */
    @Override
    public int getPosition(RenameOperation item) {
        for (int i = 1; i < configurations.length; i++) {
            if (configurations[i].getId() == item.getId())
                return i;
        }

        return -1;
    }

    /**
     * Stores the position and asks the spinner to redraw its rows.
     */
    public void setSelected(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    private class viewHolder {
        public TextView textView;
        public ImageView deleteBtn;
    }
}
