/*
 * Binds a list of Channel objects to grid cells. Each cell is the TextView from item_channel
 * showing the channel's title, with its selected state taken from the channel's flag. Count and
 * items are read straight from the list given to the constructor.
 */
package com.obdevex.kids.ui.home.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdevex.kids.R;

import java.util.List;

/**
 * The channel chooser's cells: each channel's title, the selected one marked.
 */
public class ChannelGridViewAdapter extends BaseAdapter {
    /**
     * Held by reference, so changes to the caller's list show after the adapter is told its data
     * changed.
     */
    private final List<Channel> channels;
    private final Activity activity;

    public ChannelGridViewAdapter(List<Channel> channels, Activity activity) {
        this.channels = channels;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated against the parent without attaching, so grid layout params apply. The root of
        // item_channel must be a TextView for the cast to work.
        TextView cell = (TextView) (convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.item_channel, parent, false));
        cell.setText(channels.get(position).getTitle());
        // Set on every bind, since a recycled cell may carry the previous channel's selected
        // state.
        cell.setSelected(channels.get(position).isSelected());
        return cell;
    }
}
