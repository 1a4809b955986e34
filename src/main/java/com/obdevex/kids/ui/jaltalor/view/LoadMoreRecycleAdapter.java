/*
 * Narrows RecyclerView.Adapter to three abstract hooks. Every row uses one view type, so viewType
 * is dropped when creating rows, and the row count and binding pass straight to getDataSize and
 * onBindView.
 */
package com.obdevex.kids.ui.jaltalor.view;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A list adapter whose subclass gives the row count, creates rows and binds them.
 */
public abstract class LoadMoreRecycleAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract int getDataSize();

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindView(VH holder, int position);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindView(holder, position);
    }

    @Override
    public int getItemCount() {
        return getDataSize();
    }
}
