/*
 * Binds each Terminal to one group-chat row: the group icon, an unread-count badge, a title
 * formatted from the terminal name and a member count, the last group message or a fallback text,
 * and a marker shown only when groupIsDistrub is 1. Row clicks go through a ListenerWrapper that
 * forwards the bound Terminal to the adapter's Listener. That Listener is read when a row is
 * bound, so setListener should be called before rows are bound.
 */
package com.obdevex.kids.view;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.entities.Terminal;
import com.facebook.drawee.view.SimpleDraweeView;

public class GroupChatTerminalAdapter extends SimpleAdapter<Terminal, GroupChatTerminalAdapter.ViewHolder> {

    private final String pattern;
    private Listener listener;

    public GroupChatTerminalAdapter(LayoutInflater inflater) {
        super(inflater);
        // The title format is read once here; bindViewHolder fills it with the name first and then
        // an integer.
        pattern = inflater.getContext().getString(R.string.group_chat_title);
    }

    @Override
    protected ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int itemType) {
        View itemView = inflater.inflate(R.layout.item_terminal_group_chat, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    protected void bindViewHolder(Terminal t, ViewHolder holder, int position) {
        holder.icon_sdv.setImageURI(t.groupIcon);
        holder.badge.setMessageCount(t.groupChatCount);
        // The count is the guardian list size plus one, so a terminal with two guardians shows 3.
        holder.subject_tv.setText(String.format(pattern, t.name, t.guardians.size() + 1));
        if (TextUtils.isEmpty(t.lastGroupMessage)) {
            holder.info_tv.setText(R.string.no_chat_log);
        } else {
            holder.info_tv.setText(t.lastGroupMessage);
        }
        if (t.groupIsDistrub == 1) {
            holder.state_iv.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the marker's space, so the row's text does not shift between the two
            // states.
            holder.state_iv.setVisibility(View.INVISIBLE);
        }
        // A new wrapper on every bind ties the click to this row's current Terminal, since holders
        // are reused for other items.
        holder.itemView.setOnClickListener(new ListenerWrapper(t, listener));

    }


    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onClick(Terminal t);
    }

    static class ListenerWrapper implements View.OnClickListener {
        private Terminal terminal;
        private Listener listener;

        public ListenerWrapper(Terminal terminal, Listener listener) {
            this.terminal = terminal;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // With no listener set, the click is a no-op.
            if (listener != null){
                listener.onClick(terminal);
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView icon_sdv;
        BadgeView badge;
        TextView subject_tv;
        TextView info_tv;
        ImageView state_iv;

        public ViewHolder(View itemView) {
            super(itemView);
            icon_sdv = (SimpleDraweeView) itemView.findViewById(R.id.icon_sdv);
            badge = (BadgeView) itemView.findViewById(R.id.badge);
            subject_tv = (TextView) itemView.findViewById(R.id.subject_tv);
            info_tv = (TextView) itemView.findViewById(R.id.info_tv);
            state_iv = (ImageView) itemView.findViewById(R.id.state_iv);
        }

    }
}
