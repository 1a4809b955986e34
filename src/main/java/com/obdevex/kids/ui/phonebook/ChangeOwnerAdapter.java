/*
 * Binds each watcher record's username into a one-TextView row; the two overrides supply row
 * creation and binding for the base adapter.
 */
package com.obdevex.kids.ui.phonebook;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.network.response.QueryWatcherListResult;
import com.obdevex.kids.view.SimpleAdapter;

/**
 * Lists a watch's guardians by user name, one line each, to choose the new admin from.
 */
public class ChangeOwnerAdapter extends SimpleAdapter<QueryWatcherListResult.Data, ChangeOwnerAdapter.ViewHolder> {

    public ChangeOwnerAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    protected ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // The root of item_line must be a TextView, since it is cast and used directly as the
        // holder's only view.
        return new ViewHolder((TextView) inflater.inflate(R.layout.item_line, parent, false));
    }

    @Override
    protected void bindViewHolder(QueryWatcherListResult.Data item, ViewHolder viewHolder, int position) {
        viewHolder.tv.setText(item.username);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv;

        public ViewHolder(TextView itemView) {
            super(itemView);
            tv = itemView;
        }
    }
}
