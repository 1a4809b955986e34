/*
 * Screen for one terminal's group chat, wiring together a view delegate and a model injected by
 * AndroidAnnotations. afterViews connects the model's message list to the view, the view's
 * outgoing messages to the model, and RxBus Terminal updates to the view, and collects each
 * subscription in one CompositeDisposable that onDestroy disposes. Push notifications and EventBus
 * events for this terminal trigger reloads, log clearing and closing. A long press on a message
 * opens a shared popup whose delete and add actions act on the pressed item.
 */
package com.obdevex.kids.ui.groupchat;

import android.content.Intent;
import android.view.View;

import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.Event;
import com.obdevex.kids.base.Model;
import com.obdevex.kids.base.RxBus;
import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.entities.GroupChatMessage;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.MessageEventHandler;
import com.obdevex.kids.logic.PushManager;
import com.obdevex.kids.ui.publish.GrowUpPublishActivity_;
import com.obdevex.kids.utils.PermissionsUtil;
import com.obdevex.kids.view.chat.LongPressPop;

import de.greenrobot.event.EventBus;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity
public class GroupChatActivity extends BaseActivity implements PushManager.Listener, MessageEventHandler.LongPressHandler {

	@Bean(GroupChatViewDelegateImp.class)
	GroupChatViewDelegate viewDelegate;
	@Bean(GroupChatModelImp.class)
	GroupChatModel model;
	@Extra("terminal")
	Terminal terminal;
	private CompositeDisposable compositeDisposable;
	private LongPressPop longPressPop;

	@Override
	public ViewDelegate getViewDelegate() {
		return viewDelegate;
	}

	@Override
	public Model getModel() {
		return model;
	}

	@AfterViews
	void afterViews() {
		// onDestroy undoes this registration by registering a null listener with the same third
		// argument.
		PushManager.registerListener(this, terminal.terminalid, 1);
		EventBus.getDefault().register(this);
		viewDelegate.setTerminal(terminal);
		compositeDisposable = new CompositeDisposable();
		PermissionsUtil.checkRecordAudioPermission(this,true);
		MessageEventHandler.setLongPressHandler(this);
		// Each emitted list goes straight to the view delegate's setData.
		Disposable disposable = model.getData(terminal).subscribe(new Consumer<List<? extends Object>>() {
			@Override
			public void accept(@NonNull List<? extends Object> objects) throws Exception {
				viewDelegate.setData(objects);
			}
		});
		compositeDisposable.add(disposable);

		disposable = viewDelegate.onSendMessage().subscribe(new Consumer<GroupChatMessage>() {
			@Override
			public void accept(@NonNull GroupChatMessage message) throws Exception {
				model.send(message);
			}
		});
		compositeDisposable.add(disposable);



		// Called once here at start, and again from onNewGroupMessage for each push for this
		// terminal.
		model.onNewMessage();

		// Terminal updates from RxBus replace the terminal shown in the view only; the terminal
		// field used for pushes and intent extras keeps its value.
		disposable = RxBus.getInstance().register(Terminal.class).subscribe(new Consumer<Terminal>() {
			@Override
			public void accept(@NonNull Terminal updated) throws Exception {
				viewDelegate.setTerminal(updated);
			}
		});
		compositeDisposable.add(disposable);

	}

	public void onEvent(Event event) {
		switch (event) {
			case CLEAR_CHAT_LOG:
				// The stored log is cleared only when the view held at least one item, so an empty
				// chat makes no model call.
				int count = viewDelegate.clear();
				if (count != 0) model.clear(terminal.terminalid);
				break;
			case BACK_HOMEACTIVITY:
				finish();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// Disposing stops all three subscriptions, and the long-press handler and push listener
		// are cleared so they no longer reach this finished activity.
		super.onDestroy();
		if(compositeDisposable != null){
			compositeDisposable.dispose();
		}
		MessageEventHandler.setLongPressHandler(null);
		PushManager.registerListener(null,null, 1);
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		viewDelegate.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onNewSingleMessage(String terminalid, int count, int[] relation) {

	}

	@Override
	public void onNewGroupMessage(String terminalid, int count) {
		// Pushes for other terminal ids are ignored.
		if (terminalid.equals(terminal.terminalid)) {
			model.onNewMessage();
		}
	}

	@Override
	public void onLongPress(final View anchor, boolean del, final Object obj, final String path, final boolean isImage) {
		// All three overloads create the popup once and reuse it. Each press replaces its
		// listener, so the buttons act on the most recently pressed item.
		if(longPressPop==null){
			longPressPop = LongPressPop.getInstance(getApplicationContext());
		}
		longPressPop.show(anchor,del);
		longPressPop.setListener(new LongPressPop.Listener() {
			@Override
			public void onClickDelete() {
				// Removes the row from the view first, then deletes the item through the model.
				GroupChatActivity.this.viewDelegate.onMessageRemoved(obj);
				GroupChatActivity.this.model.delete(obj);
			}

			@Override
			public void onClickAdd() {
				// Passes this terminal and the pressed item's path to the publish screen.
				Intent intent = new Intent(getApplicationContext(), GrowUpPublishActivity_.class);
				intent.putExtra("terminal",terminal);
				intent.putExtra("path",path);
				// This overload sends the path with its isImage flag (1 for an image), while the
				// other two send 0.
				intent.putExtra("isImage",isImage ? 1 : 0);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onLongPress(final View anchor, boolean del, final Object obj) {
		if(longPressPop==null){
			longPressPop = LongPressPop.getInstance(getApplicationContext());
		}
		longPressPop.show(anchor,del);
		longPressPop.setListener(new LongPressPop.Listener() {
			@Override
			public void onClickDelete() {
				GroupChatActivity.this.viewDelegate.onMessageRemoved(obj);
				GroupChatActivity.this.model.delete(obj);
			}

			@Override
			public void onClickAdd() {
				// Passes only the terminal and isImage 0, with no media reference.
				Intent intent = new Intent(getApplicationContext(), GrowUpPublishActivity_.class);
				intent.putExtra("terminal",terminal);
				intent.putExtra("isImage",0);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onLongPress(final View anchor, boolean del, final Object obj, final String voiceId) {
		if(longPressPop==null){
			longPressPop = LongPressPop.getInstance(getApplicationContext());
		}
		longPressPop.show(anchor,del);
		longPressPop.setListener(new LongPressPop.Listener() {
			@Override
			public void onClickDelete() {
				GroupChatActivity.this.viewDelegate.onMessageRemoved(obj);
				GroupChatActivity.this.model.delete(obj);
			}

			@Override
			public void onClickAdd() {
				Intent intent = new Intent(getApplicationContext(), GrowUpPublishActivity_.class);
				intent.putExtra("terminal",terminal);
				// Sends the voice id in place of a path, together with isImage 0.
				intent.putExtra("voiceId",voiceId);
				intent.putExtra("isImage",0);
				startActivity(intent);
			}
		});
	}

}
