/*
 * Lists terminals as RecyclerView rows, each showing an icon, an unread badge, the name and the
 * last single-chat message, or the no_chat_log string when that message is empty. bindViewHolder
 * gives each row one ListenerWrapper shared by the row and its call button, and the wrapper tells
 * them apart by view id: the call button goes to onCall, anything else to onClick. The listener is
 * read at bind time, so rows bound before setListener keep the listener they were bound with until
 * they are bound again.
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

public class SingleChatTerminalAdapter extends SimpleAdapter<Terminal, SingleChatTerminalAdapter.ViewHolder> {
    private Listener listener;

    public SingleChatTerminalAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    public interface Listener {
        void onClick(Terminal terminal);

        void onCall(Terminal terminal);
    }

    @Override
    protected ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_terminal_single_chat, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void bindViewHolder(Terminal terminal, ViewHolder holder, int position) {
        holder.icon_sdv.setImageURI(terminal.icon);
        holder.badge.setMessageCount(terminal.singleChatCount);
        holder.subject_tv.setText(terminal.name);
        if (TextUtils.isEmpty(terminal.lastSingleMessage)) {
            holder.info_tv.setText(R.string.no_chat_log);
        } else {
            holder.info_tv.setText(terminal.lastSingleMessage);
        }

        // A new wrapper per bind holds this row's terminal, so a click reports the item shown now
        // and not one from an earlier binding of a recycled holder.
        ListenerWrapper listenerWrapper = new ListenerWrapper(terminal, listener);
        holder.itemView.setOnClickListener(listenerWrapper);
        holder.call_iv.setOnClickListener(listenerWrapper);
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
            // With no listener set, both kinds of click do nothing.
            if (listener != null) {
                if (v.getId() == R.id.call_iv) {
                    listener.onCall(terminal);
                } else {
                    listener.onClick(terminal);
                }
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView icon_sdv;
        BadgeView badge;
        TextView subject_tv;
        TextView info_tv;
        ImageView call_iv;

        public ViewHolder(View itemView) {
            super(itemView);
            // Views are looked up by id once per holder, so binding does no searching.
            icon_sdv = (SimpleDraweeView) itemView.findViewById(R.id.icon_sdv);
            badge = (BadgeView) itemView.findViewById(R.id.badge);
            subject_tv = (TextView) itemView.findViewById(R.id.subject_tv);
            info_tv = (TextView) itemView.findViewById(R.id.info_tv);
            call_iv = (ImageView) itemView.findViewById(R.id.call_iv);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
