/*
 * Binds fence records to item_fencing rows wrapped by SwipeInit for swipe-to-delete, and reports
 * taps to one Listener set by the owner. Each bind gives one click listener to both the delete
 * button and the row. The id of the clicked view decides whether onDelete or onClick is called.
 * With no listener set, taps do nothing.
 */
package com.obdevex.kids.ui.fencing;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.network.response.FencingListResult;
import com.obdevex.kids.view.SimpleAdapter;
import com.obdevex.kids.view.SwipeInit;

/**
 * A fence per row: its marker, name and shape (or address); swipe to delete, tap to open.
 */
public class FencingAdapter extends SimpleAdapter<FencingListResult.Data, FencingAdapter.ViewHolder> {

    /**
     * May be null; FencingListViewDelegateImp clears it in onDestroy.
     */
    private Listener listener;

    public FencingAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // The holder looks its ids up in the view SwipeInit returns, so that view must contain
        // swipe_delete_button and list_item_view.
        return new ViewHolder(SwipeInit.swipeDeleteSupport(inflater.inflate(R.layout.item_fencing, parent, false), true));
    }

    @Override
    protected void bindViewHolder(final FencingListResult.Data data, ViewHolder holder, int position) {
        // Taken from the row's view, since the adapter keeps no Context.
        Resources resources = holder.itemView.getResources();
        // Codes 1 (school) and 2 (home) have their own markers, as on the map.
        holder.fencing_code_iv.setImageResource(data.fencingcode == 1 ? R.drawable.marker_fencing_school
                : data.fencingcode == 2 ? R.drawable.marker_fencing_home : R.drawable.marker_fencing_n);
        holder.fencing_name_tv.setText(data.fencingname);
        // A known address wins over the shape. Without one, type 1 shows the radius and any other
        // type shows width and height; fencingtype 2, for example, fills fencing_rect_pattern.
        if (data.address != null)
            holder.fencing_address_tv.setText(data.address);
        else if (data.fencingtype == 1)
            holder.fencing_address_tv.setText(resources.getString(R.string.fencing_circle_pattern, data.radius));
        else
            holder.fencing_address_tv.setText(resources.getString(R.string.fencing_rect_pattern, data.width, data.height));
        // A new listener each bind captures this row's data, so a recycled row always reports the
        // record it now shows.
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time, so setting or clearing the listener after binding still
                // takes effect.
                if (listener == null) return;
                if (v.getId() == R.id.swipe_delete_button)
                    listener.onDelete(data);
                else
                    listener.onClick(data);
            }
        };
        holder.swipe_delete_button.setOnClickListener(onClick);
        holder.list_item_view.setOnClickListener(onClick);
    }

    public interface Listener {
        void onDelete(FencingListResult.Data data);

        void onClick(FencingListResult.Data data);
    }

    /**
     * Looks its views up once per holder; recycled rows reuse them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView fencing_code_iv;
        final TextView fencing_name_tv, fencing_address_tv;
        final View swipe_delete_button, list_item_view;

        public ViewHolder(View itemView) {
            super(itemView);
            fencing_code_iv = (ImageView) itemView.findViewById(R.id.fencing_code_iv);
            fencing_name_tv = (TextView) itemView.findViewById(R.id.fencing_name_tv);
            fencing_address_tv = (TextView) itemView.findViewById(R.id.fencing_address_tv);
            swipe_delete_button = itemView.findViewById(R.id.swipe_delete_button);
            list_item_view = itemView.findViewById(R.id.list_item_view);
        }
    }
}
