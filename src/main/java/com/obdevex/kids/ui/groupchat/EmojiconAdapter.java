/*
 * Renders one page of emoji cells for a grid. Each row reuses the recycled view when one is given,
 * applies the system-default flag, shows the emoji text, and picks the cell background by
 * position.
 */
package com.obdevex.kids.ui.groupchat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.obdevex.kids.R;

import io.github.rockerhieu.emojicon.EmojiconTextView;
import io.github.rockerhieu.emojicon.emoji.Emojicon;

/**
 * One emoji page for EmojiFragment. Null cells stay blank, except the last one, the delete key.
 */
public class EmojiconAdapter extends ArrayAdapter<Emojicon> {
	private boolean mUseSystemDefault;

	public EmojiconAdapter(Context context, Emojicon[] data, boolean useSystemDefault) {
		super(context, R.layout.emojicon_item, data);
		mUseSystemDefault = useSystemDefault;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = View.inflate(getContext(), R.layout.emojicon_item, null);
		}
		EmojiconTextView icon = (EmojiconTextView) view.findViewById(R.id.emojicon_icon);
		// This setting is applied on every bind, so every cell, recycled or not, renders with the
		// flag this adapter was built with.
		icon.setUseSystemDefault(mUseSystemDefault);
		Emojicon emojicon = getItem(position);
		icon.setText(emojicon == null ? "" : emojicon.getEmoji());
		// Only the final position gets the delete drawable. Passing 0 clears the background on
		// every other cell, which also wipes it from a recycled view that was once the last cell.
		icon.setBackgroundResource(position == getCount() - 1 ? R.drawable.sym_keyboard_delete_holo_dark : 0);
		return view;
	}
}
