/*
 * Shows one banner page per item the adapter holds. add appends items and tells the pager to
 * rebuild. instantiateItem inflates a page, lets the subclass fill its image and subtitle through
 * loadImage and setSubTitle, and wires a tap to the listener. destroyItem removes a page the pager
 * no longer keeps.
 */
package com.obdevex.kids.ui.jaltalor.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevex.kids.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner pages: a picture with a subtitle, filled by the subclass; a tap reports the page's item.
 */
public abstract class BaseViewPagerAdapter<T> extends PagerAdapter {
    private final Context mContext;
    private final OnAutoViewPagerItemClickListener<T> mListener;
    /**
     * Only grows: add appends and nothing here removes, so the positions of earlier items stay
     * fixed.
     */
    private final List<T> mItems = new ArrayList<>();

    public interface OnAutoViewPagerItemClickListener<T> {
        void onItemClick(int position, T t);
    }

    public BaseViewPagerAdapter(Context context, OnAutoViewPagerItemClickListener<T> listener) {
        mContext = context;
        mListener = listener;
    }

    public abstract void loadImage(ImageView imageView, int position, T item);

    public abstract void setSubTitle(TextView textView, int position, T item);

    public void add(List<T> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key returned by instantiateItem, so a match is by identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View page = LayoutInflater.from(mContext).inflate(R.layout.item_banner, container, false);
        final T item = mItems.get(position);
        loadImage((ImageView) page.findViewById(R.id.banner_image), position, item);
        setSubTitle((TextView) page.findViewById(R.id.banner_title), position, item);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; taps then do nothing.
                if (mListener != null) {
                    mListener.onItemClick(position, item);
                }
            }
        });
        // The page was inflated with attachToRoot false, so it has to be added here before the
        // pager can show it.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
