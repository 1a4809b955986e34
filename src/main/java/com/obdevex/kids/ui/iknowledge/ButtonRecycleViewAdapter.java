/*
 * Renders a list of button items from a title array, drawing the selected one with a solid
 * background and white text and the rest with a transparent background and black text.
 * onItemSelected records the selection in an eight-entry flag array and rebinds every item, and
 * onBindViewHolder picks the shape by position.
 */
package com.obdevex.kids.ui.iknowledge;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevex.kids.R;

public class ButtonRecycleViewAdapter extends RecyclerView.Adapter<ButtonRecycleViewAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private String[] titles;
    private int selectedPosition;
    /**
     * One flag per position, 1 meaning selected; only indices 0 to 7 exist, and all start at 0 so
     * nothing is highlighted before the first onItemSelected call.
     */
    int[] selectedFlags = new int[]{0, 0, 0, 0, 0, 0, 0, 0};

    public ButtonRecycleViewAdapter(Context context, String[] titles) {
        this.mInflater = LayoutInflater.from(context);
        this.titles = titles;

    }

    /**
     * index must be 0 to 7. Clearing the old flag before setting the new one keeps a repeat
     * selection highlighted, e.g. selected 2 then onItemSelected(5) gives flags[2]=0 and
     * flags[5]=1, while onItemSelected(5) again leaves flags[5]=1.
     */
    public void onItemSelected(int index) {
        int previous = selectedPosition;
        selectedPosition = index;
        selectedFlags[previous] = 0;
        selectedFlags[selectedPosition] = 1;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.button_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.textView.setText(titles[position]);

        // Position 0 uses the left-edge shape and 7 the right-edge shape, while the rest use the
        // center shape. Positions above 7 are not matched and keep the layout's own background.
        switch (position) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                if (selectedFlags[position] == 1) {
                    holder.view.setBackgroundResource(R.drawable.button_center);
                    holder.textView.setTextColor(Color.WHITE);
                } else {
                    holder.view.setBackgroundResource(R.drawable.button_center_transparent);
                    holder.textView.setTextColor(Color.BLACK);
                }
                break;
            case 0:
                if (selectedFlags[position] == 1) {
                    holder.view.setBackgroundResource(R.drawable.button_left);
                    holder.textView.setTextColor(Color.WHITE);
                } else {
                    holder.view.setBackgroundResource(R.drawable.button_left_transparent);
                    holder.textView.setTextColor(Color.BLACK);
                }
                break;
            case 7:
                if (selectedFlags[position] == 1) {
                    holder.view.setBackgroundResource(R.drawable.button_right);
                    holder.textView.setTextColor(Color.WHITE);
                } else {
                    holder.view.setBackgroundResource(R.drawable.button_right_transparent);
                    holder.textView.setTextColor(Color.BLACK);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null title array gives an empty list instead of an exception.
        return titles == null ? 0 : titles.length;
    }


    /**
     * view is the whole item, whose background is swapped on bind, and textView is its R.id.button
     * child, whose text and color are set.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView textView;
        View view;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            textView = (TextView) view.findViewById(R.id.button);
        }
    }
}
