/*
 * RecyclerView adapter that shows each Terminal as a single TextView row, filling the
 * name_s_family string pattern with the terminal's name; the item list is passed to SimpleAdapter
 * through either constructor.
 */
package com.obdevex.kids.ui.home;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.view.SimpleAdapter;

import java.util.List;

public class InviteAdapter extends SimpleAdapter<Terminal, InviteAdapter.ViewHolder> {

    @Override
    protected ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // The cast relies on item_invite having a TextView as its root; attachToRoot false leaves
        // adding the row to the RecyclerView.
        TextView view = (TextView)inflater.inflate(R.layout.item_invite,parent,false);
        return new ViewHolder(view);
    }

    @Override
    protected void bindViewHolder(Terminal item, ViewHolder viewHolder, int position) {
        // The pattern is read from the row's resources on each bind and gets the name as its only
        // format argument.
        String pattern = viewHolder.itemView.getResources().getString(R.string.name_s_family);
        viewHolder.tv.setText(String.format(pattern,item.name));
    }

    public InviteAdapter(LayoutInflater inflater) {
        super(inflater);
    }
    public InviteAdapter(LayoutInflater inflater, List<Terminal> list) {
        super(inflater,list);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv;

        public ViewHolder(TextView itemView) {
            super(itemView);
            tv = itemView;
        }
    }
}
