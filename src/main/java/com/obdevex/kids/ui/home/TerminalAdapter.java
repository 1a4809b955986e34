/*
 * RecyclerView adapter that renders each Terminal through a SingleTerminalView built in code
 * instead of inflated from a layout; binding hands the whole Terminal to that view's setTerminal.
 */
package com.obdevex.kids.ui.home;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.view.SimpleAdapter;
import com.obdevex.kids.view.SingleTerminalView;

public class TerminalAdapter extends SimpleAdapter<Terminal, TerminalAdapter.ViewHolder> {

    public TerminalAdapter(LayoutInflater inflater) {
        super(inflater);
    }


    @Override
    protected ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // Only the inflater's Context is used here; no layout resource is involved.
        SingleTerminalView view = new SingleTerminalView(inflater.getContext(), 2);
        return new ViewHolder(view);
    }

    @Override
    protected void bindViewHolder(Terminal item, ViewHolder viewHolder, int position) {
        viewHolder.singleTerminalView.setTerminal(item);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public SingleTerminalView singleTerminalView;

        /**
         * The holder keeps the item view typed as SingleTerminalView so bindViewHolder can call
         * setTerminal without a cast.
         */
        public ViewHolder(SingleTerminalView itemView) {
            super(itemView);
            singleTerminalView = itemView;
        }
    }
}
