/*
 * Shows two terminals in one vertical layout. Each half has an icon, a name, a call button, and
 * single- and group-chat buttons that carry unread badges. setTerminal fills both halves and wires
 * their click handlers, which open the group chat, single chat or grow-up screens with the
 * terminal as the "terminal" extra, or start the video-call check. The two Terminal objects are
 * shared state: onActivityStart reloads their unread counts from DbManager and the onNew…Message
 * methods add to them, and each path writes the count into both the Terminal and its badge.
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

public class DoubleTerminalView2 extends LinearLayout {

	/**
	 * Both stay null until setTerminal; the other methods check for null first, and the click
	 * handlers read these fields when clicked, not when wired.
	 */
	private Terminal t1, t2;
	private SimpleDraweeView terminal_icon, terminal_icon2;
	private TextView terminalName, terminalName2;
	private TextView buttonCall, buttonCall2;
	private TextView buttonGroupChat, buttonGroupChat2;
	private TextView buttonSingleChat, buttonSingleChat2;
	private BadgeView badgeSingleChat, badgeSingleChat2;
	private BadgeView badgeGroupChat, badgeGroupChat2;

	public DoubleTerminalView2(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL); 
		// Inflating with attachToRoot true puts the layout's children directly under this
		// LinearLayout, which is why findViewById on this view finds them below.
		LayoutInflater.from(context).inflate(R.layout.include_terminal_22, this, true);

		// These ids feed the t1 half and the ids ending in 2 feed the t2 half; each cast requires
		// the layout to use that view type for that id.
		terminal_icon = (SimpleDraweeView) findViewById(R.id.terminal_icon);
		terminalName = (TextView) findViewById(R.id.name_tv);
		buttonCall = (TextView) findViewById(R.id.call_btn);
		buttonGroupChat = (TextView) findViewById(R.id.group_chat_btn);
		buttonSingleChat = (TextView) findViewById(R.id.single_chat_btn);
		badgeSingleChat = (BadgeView) findViewById(R.id.badge_single);
		badgeGroupChat = (BadgeView) findViewById(R.id.badge_group);

		terminal_icon2 = (SimpleDraweeView) findViewById(R.id.terminal_icon2);
		terminalName2 = (TextView) findViewById(R.id.name_tv2);
		buttonCall2 = (TextView) findViewById(R.id.call_btn2);
		buttonGroupChat2 = (TextView) findViewById(R.id.group_chat_btn2);
		buttonSingleChat2 = (TextView) findViewById(R.id.single_chat_btn2);
		badgeSingleChat2 = (BadgeView) findViewById(R.id.badge_single2);
		badgeGroupChat2 = (BadgeView) findViewById(R.id.badge_group2);
	}

	/**
	 * Both arguments must be non-null, since each is dereferenced at once. Calling again replaces
	 * the stored terminals and re-registers every listener, each replacing the previous one on its
	 * view.
	 */
	public void setTerminal(final Terminal t1, final Terminal t2) {
		this.t1 = t1;
		this.t2 = t2;

		terminal_icon.setImageURI(t1.icon);
		terminalName.setText(t1.name);
		// The family count is the terminal itself plus its guardians: with two guardians the
		// button shows the chat_family text followed by (3).
		int nFamily = 1 + t1.guardians.size();
		buttonGroupChat.setText(getResources().getString(R.string.chat_family) + "(" + nFamily + ")");
		// Gender 1 picks the "him" string; every other value, including 0, picks the "her" one.
		buttonSingleChat.setText(t1.gender == 1 ? R.string.talk_with_him : R.string.talk_with_her);
		badgeGroupChat.setMessageCount(t1.groupChatCount);
		badgeSingleChat.setMessageCount(t1.singleChatCount);
		buttonGroupChat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), GroupChatActivity_.class);
				intent.putExtra("terminal", DoubleTerminalView2.this.t1);
				getContext().startActivity(intent);				
			}
		});

		buttonSingleChat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), SingleChatActivity_.class);
				intent.putExtra("terminal", DoubleTerminalView2.this.t1);
				getContext().startActivity(intent);				
			}
		});

		buttonCall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CallManager.checkVideoPayState(DoubleTerminalView2.this.t1);
			}
		});

		terminal_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DoubleTerminalView2.this.getContext(), GrowUpActivity_.class);
				intent.putExtra("terminal", DoubleTerminalView2.this.t1);
				DoubleTerminalView2.this.getContext().startActivity(intent);
			}
		});

		// The second half repeats the same steps for t2 with the views whose ids end in 2.
		terminal_icon2.setImageURI(t2.icon);
		terminalName2.setText(t2.name);
		int nFamily2 = 1 + t2.guardians.size();
		buttonGroupChat2.setText(getResources().getString(R.string.chat_family) + "(" + nFamily2 + ")");
		buttonSingleChat2.setText(t2.gender == 1 ? R.string.talk_with_him : R.string.talk_with_her);
		badgeGroupChat2.setMessageCount(t2.groupChatCount);
		badgeSingleChat2.setMessageCount(t2.singleChatCount);
		buttonGroupChat2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), GroupChatActivity_.class);
				intent.putExtra("terminal", DoubleTerminalView2.this.t2);
				getContext().startActivity(intent);				
			}
		});

		buttonSingleChat2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), SingleChatActivity_.class);
				intent.putExtra("terminal", DoubleTerminalView2.this.t2);
				getContext().startActivity(intent);				
			}
		});

		buttonCall2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CallManager.checkVideoPayState(DoubleTerminalView2.this.t2);
			}
		});

		terminal_icon2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DoubleTerminalView2.this.getContext(), GrowUpActivity_.class);
				intent.putExtra("terminal", DoubleTerminalView2.this.t2);
				DoubleTerminalView2.this.getContext().startActivity(intent);
			}
		});

	}

	/**
	 * Counts are replaced, not added to, with the database totals, so increments made by
	 * onNew…Message since the last start give way to the stored values; the null checks make this
	 * a no-op before setTerminal.
	 */
	public void onActivityStart() {
		if (t1 != null) {
			t1.singleChatCount = DbManager.querySingleUnReadMessageCount(t1.terminalid);
			badgeSingleChat.setMessageCount(t1.singleChatCount);
		}
		if (t1 != null) {
			t1.groupChatCount = DbManager.queryGroupUnReadMessageCount(t1.terminalid);
			badgeGroupChat.setMessageCount(t1.groupChatCount);
		}
		if (t2 != null) {
			t2.singleChatCount = DbManager.querySingleUnReadMessageCount(t2.terminalid);
			badgeSingleChat2.setMessageCount(t2.singleChatCount);
		}
		if (t2 != null) {
			t2.groupChatCount = DbManager.queryGroupUnReadMessageCount(t2.terminalid);
			badgeGroupChat2.setMessageCount(t2.groupChatCount); 
		}
	}

	/**
	 * Adds accumulate to the single-chat count of whichever shown terminal has this id and redraws
	 * its badge; an id matching neither is ignored, and if both shared the id only t1 would
	 * change. Example: a count of 2 with accumulate 3 shows 5.
	 */
	public void onNewSingleMessage(String terminalid, int accumulate) {
		if (t1 != null && t1.terminalid.equals(terminalid)) {
			t1.singleChatCount += accumulate;
			badgeSingleChat.setMessageCount(t1.singleChatCount);
		} else if (t2 != null && t2.terminalid.equals(terminalid)) {
			t2.singleChatCount += accumulate;
			badgeSingleChat2.setMessageCount(t2.singleChatCount);
		}
	}

	/**
	 * Same matching and adding as onNewSingleMessage, applied to the group-chat count and badge.
	 */
	public void onNewGroupMessage(String terminalid, int accumulate) {
		if (t1 != null && t1.terminalid.equals(terminalid)) {
			t1.groupChatCount += accumulate;
			badgeGroupChat.setMessageCount(t1.groupChatCount);
		} else if (t2 != null && t2.terminalid.equals(terminalid)) {
			t2.groupChatCount += accumulate;
			badgeGroupChat2.setMessageCount(t2.groupChatCount);
		}
	}
}
