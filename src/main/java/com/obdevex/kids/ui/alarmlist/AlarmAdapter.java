/*
 * Renders each alarm record as a list row and routes the row's switch, swipe-delete button and
 * body clicks back to one Listener. bindViewHolder turns the seven-bit week mask into a day label
 * and styles the row by its open state. It then attaches a fresh ListenerWrapper that carries that
 * row's data and the listener held at bind time. ListenerWrapper restyles the row itself when the
 * switch flips, so the row changes without a rebind, and then forwards the event.
 */
package com.obdevex.kids.ui.alarmlist;

import android.content.res.Resources;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.network.response.QueryAlarmResult;
import com.obdevex.kids.view.SimpleAdapter;
import com.obdevex.kids.view.SwipeInit;

public class AlarmAdapter extends SimpleAdapter<QueryAlarmResult.Data, AlarmAdapter.ViewHolder> {
    /**
     * Index i matches digit i of the padded binary week string, so index 0 is the highest bit (64,
     * Saturday) and index 6 the lowest (1, Sunday).
     */
    private final String[] dayNames;

    /**
     * Read only when a row is bound, so a listener set later reaches already bound rows only after
     * they are rebound.
     */
    private Listener listener;

    public AlarmAdapter(LayoutInflater inflater) {
        super(inflater);
        Resources resources = inflater.getContext().getResources();
        dayNames = new String[7];
        dayNames[0] = resources.getString(R.string.week_saturday);
        dayNames[1] = resources.getString(R.string.week_friday);
        dayNames[2] = resources.getString(R.string.week_thursday);
        dayNames[3] = resources.getString(R.string.week_wednesday);
        dayNames[4] = resources.getString(R.string.week_tuesday);
        dayNames[5] = resources.getString(R.string.week_monday);
        dayNames[6] = resources.getString(R.string.week_sunday);
    }

    @Override
    protected ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_alarm, parent, false);
        // The holder is built on the view returned by swipeDeleteSupport, and ViewHolder looks up
        // swipe_delete_button and list_item_view under that view.
        return new ViewHolder(SwipeInit.swipeDeleteSupport(view, true));
    }

    @Override
    protected void bindViewHolder(final QueryAlarmResult.Data data, final ViewHolder holder, int position) {
        // With bit 0 as Sunday up to bit 6 as Saturday, 62 is 0111110 (Monday to Friday), 65 is
        // 1000001 (Saturday and Sunday) and 127 sets all seven bits, so these three get a fixed
        // label instead of a day list.
        if (data.week == 62) {
            holder.weeks_tv.setText(R.string.week_days);
        } else if (data.week == 65) {
            holder.weeks_tv.setText(R.string.week_weekend);
        } else if (data.week == 127) {
            holder.weeks_tv.setText(R.string.week_all);
        } else {
            // Left-pad to seven digits so chars[i] lines up with dayNames[i]. Example: week 5 is
            // "101", padded to "0000101", giving Sunday and Tuesday. A value above 127 or below 0
            // yields more than seven digits and arraycopy throws.
            char[] chars = {'0', '0', '0', '0', '0', '0', '0'};
            char[] week = Integer.toBinaryString(data.week).toCharArray();
            System.arraycopy(week, 0, chars, 7 - week.length, week.length);

            StringBuilder builder = new StringBuilder();
            // Walks from index 6 down so days come out Sunday first. Example: week 3 pads to
            // 0000011 and yields Sunday, then Monday, each prefixed with the separator.
            for (int i = chars.length - 1; i >= 0; i--) {
                if ('1' == chars[i]) {
                    builder.append("、").append(dayNames[i]);
                }
            }
            // Drops the leading separator; week 0 leaves the builder empty and the label blank.
            if (builder.length() > 0) {
                builder.deleteCharAt(0);
            }
            holder.weeks_tv.setText(builder.toString());
        }

        holder.time_tv.setText(data.time + "  " + data.name);
        // The wrapper of the row this holder showed before must not see the setChecked below.
        holder.is_open_switch.setOnCheckedChangeListener(null);
        // Only isopen 1 counts as on; any other value is shown as off.
        if (data.isopen == 1) {
            holder.state_tv.setText(R.string.opened);
            holder.state_iv.setEnabled(true);
            holder.is_open_switch.setChecked(true);
            holder.time_tv.setTextColor(Color.parseColor("#44cab9"));
        } else {
            holder.state_tv.setText(R.string.closed);
            holder.state_iv.setEnabled(false);
            holder.is_open_switch.setChecked(false);
            holder.time_tv.setTextColor(Color.parseColor("#D5D5D5"));
        }

        // A new wrapper on every bind, so a recycled holder's handlers point to the data it shows
        // now, not to the row it held before.
        ListenerWrapper listenerWrapper = new ListenerWrapper(holder, data, listener);
        holder.is_open_switch.setOnCheckedChangeListener(listenerWrapper);
        holder.swipe_delete_button.setOnClickListener(listenerWrapper);
        holder.list_item_view.setOnClickListener(listenerWrapper);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * One instance serves all three controls of a row, so they all report the same data object.
     */
    static class ListenerWrapper implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
        private QueryAlarmResult.Data data;
        private Listener listener;
        private ViewHolder holder;

        public ListenerWrapper(ViewHolder holder, QueryAlarmResult.Data data, Listener listener) {
            this.data = data;
            this.listener = listener;
            this.holder = holder;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Repeats the on and off styling from bind so the row reflects the switch at once; the
            // listener is told afterwards and may be absent.
            if (isChecked) {
                holder.state_tv.setText(R.string.opened);
                holder.state_iv.setEnabled(true);
                holder.time_tv.setTextColor(Color.parseColor("#44cab9"));
            } else {
                holder.state_tv.setText(R.string.closed);
                holder.state_iv.setEnabled(false);
                holder.time_tv.setTextColor(Color.parseColor("#D5D5D5"));
            }
            if (listener != null)
                listener.onChange(data, isChecked);
        }

        @Override
        public void onClick(View v) {
            // Only the swipe delete button maps to onDelete; a click from any other view carrying
            // this wrapper, which is the row body, goes to onClick.
            if (v.getId() == R.id.swipe_delete_button)
                listener.onDelete(data);
            else
                listener.onClick(data);
        }
    }

    public interface Listener {
        void onChange(QueryAlarmResult.Data data, boolean isChecked);

        void onDelete(QueryAlarmResult.Data data);

        void onClick(QueryAlarmResult.Data data);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView state_tv;
        public final ImageView state_iv;
        public final Switch is_open_switch;
        public final TextView weeks_tv;
        public final TextView time_tv;
        public final View swipe_delete_button;
        public final View list_item_view;


        /**
         * Each child is looked up once per holder, so binding does no view searches.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            state_tv = (TextView) itemView.findViewById(R.id.state_tv);
            state_iv = (ImageView) itemView.findViewById(R.id.state_iv);
            is_open_switch = (Switch) itemView.findViewById(R.id.is_open_switch);
            weeks_tv = (TextView) itemView.findViewById(R.id.weeks_tv);
            time_tv = (TextView) itemView.findViewById(R.id.time_tv);
            list_item_view = itemView.findViewById(R.id.list_item_view);
            swipe_delete_button = itemView.findViewById(R.id.swipe_delete_button);
        }
    }

}
