package com.obdevex.kids.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter over a list of items. Subclasses create holders with the inflater given
 * here and bind one item at a time. The list passed to setData is kept, not copied; null means
 * no items.
 */
public abstract class SimpleAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final LayoutInflater inflater;
    private List<T> data;

    public SimpleAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public SimpleAdapter(LayoutInflater inflater, List<T> data) {
        this.inflater = inflater;
        this.data = data;
    }

    protected abstract VH createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    protected abstract void bindViewHolder(T item, VH viewHolder, int position);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(inflater, parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        bindViewHolder(data.get(position), holder, position);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Rebinds the row showing this item (found with equals); an item not in the list is ignored.
     */
    public void update(T item) {
        if (data == null) return;
        int position = data.indexOf(item);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    public T getItemData(int position) {
        return data.get(position);
    }
}
