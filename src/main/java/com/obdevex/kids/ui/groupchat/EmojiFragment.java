/*
 * Fragment that shows one page of emoji in a grid and forwards taps to a listener taken from the
 * host activity's view delegate. A page holds up to 20 entries from EmojiData.DATA plus a 21st
 * slot. newInstance stores the page index and the system-default flag as arguments, onViewCreated
 * reads them to build the page, and onAttach and onDetach set and clear the listener.
 */
package com.obdevex.kids.ui.groupchat;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.entities.EmojiData;

import io.github.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiFragment extends Fragment implements AdapterView.OnItemClickListener {

	private static final String ARG_PAGE_INDEX = "emojicons";
	private static final String ARG_USE_SYSTEM_DEFAULTS = "useSystemDefaults";
	private OnEmojiconClickedListener mOnEmojiconClickedListener;
	private boolean mUseSystemDefault = false;
	private int mPageIndex;


	protected static EmojiFragment newInstance(int pageIndex, boolean useSystemDefault) {

		EmojiFragment emojiGridFragment = new EmojiFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE_INDEX, pageIndex);
		args.putBoolean(ARG_USE_SYSTEM_DEFAULTS, useSystemDefault);
		emojiGridFragment.setArguments(args);
		return emojiGridFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_emoji, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		GridView gridView = (GridView) view.findViewById(R.id.gridview);
		Bundle arguments = getArguments();
		mPageIndex = arguments.getInt(ARG_PAGE_INDEX);
		mUseSystemDefault = arguments.getBoolean(ARG_USE_SYSTEM_DEFAULTS);
		// The array has 21 slots, so slot 20 stays null and a tap there is reported as a null
		// emoji. The page index must keep pageIndex*20 at most DATA.length, or len goes negative
		// and arraycopy throws. Example: with 45 entries, page 2 gives len = min(20, 45-40) = 5,
		// so slots 5 to 19 are also null.
		Emojicon[] data = new Emojicon[21];
		int len = Math.min(20, EmojiData.DATA.length - mPageIndex*20);
		System.arraycopy(EmojiData.DATA, mPageIndex*20, data, 0, len);

		gridView.setAdapter(new EmojiconAdapter(view.getContext(), data, mUseSystemDefault));
		gridView.setOnItemClickListener(this);
	}



	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(ARG_PAGE_INDEX,mPageIndex);
		outState.putBoolean(ARG_USE_SYSTEM_DEFAULTS, mUseSystemDefault);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mOnEmojiconClickedListener == null) {
			return;
		}
		if (position == 20) {
			mOnEmojiconClickedListener.onEmojiconClicked(null);
			return;
		}
		// Slots past the end of the data hold null, and taps on them are ignored.
		Object o = parent.getItemAtPosition(position);
		if (o != null) {
			mOnEmojiconClickedListener.onEmojiconClicked((Emojicon) o);
		}
	}

	public interface OnEmojiconClickedListener {

		public void onEmojiconClicked(Emojicon emojicon);

	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The host must be a BaseActivity. The listener is set only when its view delegate
		// implements OnEmojiconClickedListener; otherwise taps do nothing.
		ViewDelegate viewDelegate = ((BaseActivity)activity).getViewDelegate();
		if(viewDelegate instanceof OnEmojiconClickedListener){
			mOnEmojiconClickedListener = (OnEmojiconClickedListener) viewDelegate;
		}
	}

	@Override
	public void onDetach() {
		mOnEmojiconClickedListener = null;
		super.onDetach();
	}

}
