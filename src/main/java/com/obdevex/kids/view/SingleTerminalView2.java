/*
 * Inflates a fixed layout into a vertical card for one Terminal, with icon, name, group chat,
 * single chat and call buttons and two unread badges. setTerminal keeps the Terminal in t, fills
 * the views and attaches handlers that read t when clicked. The three public hooks later update
 * the unread counts in that same Terminal object and its badges. They do nothing until setTerminal
 * has been called.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.DbManager;
import com.obdevex.kids.logic.call.CallManager;
import com.obdevex.kids.ui.groupchat.GroupChatActivity_;
import com.obdevex.kids.ui.growup.GrowUpActivity_;
import com.obdevex.kids.ui.singlechat.SingleChatActivity_;
import com.facebook.drawee.view.SimpleDraweeView;

public class SingleTerminalView2 extends LinearLayout {
    /**
     * This object is shared with the caller: the count hooks write singleChatCount and
     * groupChatCount straight into it.
     */
    private Terminal t;
    private SimpleDraweeView terminal_icon;
    private TextView terminalName;
    private TextView buttonGroupChat;
    private TextView buttonSingleChat;
    private TextView buttonCall;
    private BadgeView badgeGroupChat;
    private BadgeView badgeSingleChat;


    public SingleTerminalView2(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // With attachToRoot set to true, the layout's views go inside this LinearLayout, so the
        // findViewById calls below search this view's own children.
        LayoutInflater.from(context).inflate(R.layout.include_terminal_1, this, true);
        terminal_icon = (SimpleDraweeView) findViewById(R.id.terminal_icon);
        terminalName = (TextView) findViewById(R.id.name_tv);
        buttonCall = (TextView) findViewById(R.id.call_btn);
        buttonGroupChat = (TextView) findViewById(R.id.group_chat_btn);
        buttonSingleChat = (TextView) findViewById(R.id.single_chat_btn);
        badgeSingleChat = (BadgeView) findViewById(R.id.badge_single);
        badgeGroupChat = (BadgeView) findViewById(R.id.badge_group);
    }

    public void setTerminal(Terminal terminal) {
        t = terminal;
        terminal_icon.setImageURI(terminal.icon);
        terminalName.setText(terminal.name);
        int count = terminal.guardians.size() + 1;
        buttonGroupChat.setText(getResources().getString(R.string.chat_family) + "(" + count + ")");
        buttonSingleChat.setText(terminal.gender == 1 ? R.string.talk_with_him : R.string.talk_with_her);


        badgeGroupChat.setMessageCount(terminal.groupChatCount);
        badgeSingleChat.setMessageCount(terminal.singleChatCount);

        // The handlers read the field t rather than the parameter, so they send the terminal most
        // recently set.
        buttonGroupChat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), GroupChatActivity_.class);
                intent.putExtra("terminal", t);
                getContext().startActivity(intent);
            }
        });

        buttonSingleChat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SingleChatActivity_.class);
                intent.putExtra("terminal", t);
                getContext().startActivity(intent);
            }
        });
        buttonCall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whether a video call goes ahead is left to CallManager, which is given the
                // current terminal.
                CallManager.checkVideoPayState(t);
            }
        });

        terminal_icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), GrowUpActivity_.class);
                intent.putExtra("terminal", t);
                getContext().startActivity(intent);
            }
        });

    }

    /**
     * 重新查询数据库得到单聊，群聊未读计数
     */
    public void onActivityStart() {
        // Counts are replaced with the database values, which discards any increments the hooks
        // below added since the last query.
        if (t != null) {
            t.singleChatCount = DbManager.querySingleUnReadMessageCount(t.terminalid);
            badgeSingleChat.setMessageCount(t.singleChatCount);
        }
        if (t != null) {
            t.groupChatCount = DbManager.queryGroupUnReadMessageCount(t.terminalid);
            badgeGroupChat.setMessageCount(t.groupChatCount);
        }
    }

    /**
     * 来了新消息，单聊计数加上新消息数
     */
    public void onNewSingleMessage(String terminalId, int newMessageCount) {
        // Messages for another terminal are ignored; for a match the count grows, so 2 unread plus
        // 3 new shows 5.
        if (t != null && t.terminalid.equals(terminalId)) {
            t.singleChatCount += newMessageCount;
            badgeSingleChat.setMessageCount(t.singleChatCount);
        }
    }

    /**
     * 来了新群消息，群聊计数加上新消息数
     */
    public void onNewGroupMessage(String terminalId, int newMessageCount) {
        // The same rule as the single chat hook applies here, to the group count and its badge.
        if (t != null && t.terminalid.equals(terminalId)) {
            t.groupChatCount += newMessageCount;
            badgeGroupChat.setMessageCount(t.groupChatCount);
        }
    }
}
