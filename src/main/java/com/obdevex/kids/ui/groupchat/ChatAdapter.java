/*
 * RecyclerView adapter that shows chat items of any type, each drawn by a MessageView from the
 * item and the current Terminal. Items arrive in bulk through setData or one at a time through
 * addData, and update and remove find them by identity. Every change is followed by the matching
 * notify call, so the RecyclerView redraws only the rows that changed.
 */
package com.obdevex.kids.ui.groupchat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.view.chat.MessageView;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder>{
	private Context context;
	private List list;
	private Terminal terminal;

	public ChatAdapter(Context context){
		this.context = context;
	}

	public void setTerminal(Terminal terminal) {
		this.terminal = terminal;
	}

	/**
	 * The first call keeps the given list itself, not a copy, so later appends also go into that
	 * list. Later calls append instead: with 5 items held and 3 given, rows 5 to 7 are reported as
	 * inserted.
	 */
	public void setData(List<? extends Object> list) {
		if(this.list == null){
			this.list = list;
			notifyDataSetChanged();
		}else{
			int old = this.list.size();
			for(int i=0;i<list.size();i++){
				this.list.add(list.get(i));
			}
			notifyItemRangeInserted(old, list.size());
		}
	}

	public void addData(Object object){
		if(list == null){
			list = new ArrayList();
		}
		list.add(object);
		notifyItemRangeInserted(list.size()-1, 1);
	}

	public void update(Object object){
		if(list != null){
			for(int i=0;i<list.size();i++){
				Object o = list.get(i);
				// Items are matched by reference, not equals, and only the first match is
				// refreshed.
				if(o == object){
					notifyItemChanged(i);
					return;
				}
			}
		}
	}

	public void remove(Object object){
		if(list != null){
			for(int i=0;i<list.size();i++){
				Object o = list.get(i);
				if(o == object){
					list.remove(i);
					notifyItemRemoved(i);
					return;
				}
			}
		}
	}

	/**
	 * Returns the count from before clearing, so callers can tell whether anything was shown.
	 */
	public int clear(){
		int count = getItemCount();
		if(list != null){
			list.clear();
		}
		notifyDataSetChanged();
		return count;
	}

	public boolean isLastMessage(Object o){
		if(list != null){
			if(list.size()>0 && list.get(list.size()-1) == o){
				return true;
			}
		}
		return false;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		MessageView view = new MessageView(context);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		Object o = list.get(position);
		MessageView view = (MessageView) holder.itemView;
		view.setData(o,terminal);
	}

	@Override
	public int getItemCount() {
		return list == null?0:list.size();
	}


	public static class ViewHolder extends RecyclerView.ViewHolder {

		public ViewHolder(View itemView) {
			super(itemView);
		}
	}
	
}
