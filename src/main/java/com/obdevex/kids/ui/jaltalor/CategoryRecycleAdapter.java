/*
 * Load-more list adapter that binds NewsItem entries to item_category rows. Each row holds three
 * alternative blocks: a big image, a single thumbnail, and text with up to three thumbnails.
 * onBindView picks one block from the item's image count and show type and hides the other two.
 * Images load through a shared ImageLoaderUtil, and tapping the shown block hands the item to the
 * listener set through setOnItemClickListener.
 */
package com.obdevex.kids.ui.jaltalor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.ui.jaltalor.bean.BannerItem;
import com.obdevex.kids.ui.jaltalor.bean.NewsItem;
import com.obdevex.kids.ui.jaltalor.view.LoadMoreRecycleAdapter;

import java.util.List;

class CategoryRecycleAdapter extends LoadMoreRecycleAdapter<CategoryRecycleAdapter.ViewHolder> {

    private List<NewsItem> mDataList;
    private List<BannerItem> mBannerList;
    private OnItemClickListener<NewsItem> mClickListener;
    private Context mContext;
    ImageLoaderUtil imageLoaderUtil ;

    /**
     * The list is kept by reference, so getDataSize follows later changes to it; the given context
     * is used only to get the image loader.
     */
    CategoryRecycleAdapter(Context context, List<NewsItem> dataList) {
        this.mDataList = dataList;
        imageLoaderUtil = ImageLoaderUtil.getInstance(context);
    }
    @Override
    public int getDataSize() {
        return mDataList != null ? mDataList.size() : 0;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The context comes from the parent view; the constructor's context is not stored.
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_category, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindView(ViewHolder holder, int position) {
        // Every branch sets the visibility of all three blocks because holders are reused: a row
        // last bound to a big-image item must hide that block again when rebound to a text item.
        // The item's image list must be non-null.
        final NewsItem data = mDataList.get(position);

        // No images: the text block with its three thumbnails hidden. getTime() must be at least
        // 16 characters long; for a "yyyy-MM-dd HH:mm:ss" string, substring(5, 16) keeps the
        // "MM-dd HH:mm" part.
        if(data.getImage().size() == 0){
            holder.layout1.setVisibility(View.GONE);
            holder.layout3.setVisibility(View.VISIBLE);
            holder.layout_image.setVisibility(View.GONE);
            holder.title3.setText(data.getTitle());
            holder.web_name3.setText(data.getSource());
            holder.time3.setText(data.getTime().substring(5, 16));
            holder.pic31.setVisibility(View.GONE);
            holder.pic32.setVisibility(View.GONE);
            holder.pic33.setVisibility(View.GONE);
            holder.layout3.setOnClickListener(new MyOnClick(data,position));
        }else if(data.getImage().size() > 0 && data.getImage().size() < 3){
            if(!TextUtils.isEmpty(data.getShowType()) && data.getShowType().equals("fbigImage")){
                holder.layout1.setVisibility(View.GONE);
                holder.layout3.setVisibility(View.GONE);
                holder.layout_image.setVisibility(View.VISIBLE);
                holder.big_image_title.setText(data.getTitle());
                // The big-image block uses the large version (getLimage) of the first image, while
                // thumbnails use getSimage.
                imageLoaderUtil.displayImage(holder.big_image, data.getImage().get(0).getLimage());
                holder.layout_image.setOnClickListener(new MyOnClick(data,position));
            }else{
                holder.layout1.setVisibility(View.VISIBLE);
                holder.layout3.setVisibility(View.GONE);
                holder.layout_image.setVisibility(View.GONE);
                holder.title1.setText(data.getTitle());
                // Ads show the ad label and blank the description, source and time; other items
                // hide the label and show source and time.
                if (data.getIsAd()) {
                    holder.textview_ad1.setVisibility(View.VISIBLE);
                    holder.desc_tv.setText("");
                    holder.web_name1.setText("");
                    holder.time1.setText("");
                } else {
                    holder.textview_ad1.setVisibility(View.GONE);
                    holder.web_name1.setText(data.getSource());
                    holder.time1.setText(data.getTime().substring(5, 16));
                }
                imageLoaderUtil.displayImage(holder.imageview1, data.getImage().get(0).getSimage());
                holder.layout1.setOnClickListener(new MyOnClick(data,position));
            }
        }else if(data.getImage().size() >= 3){
            if(!TextUtils.isEmpty(data.getShowType()) && data.getShowType().equals("fbigImage")){
                holder.layout1.setVisibility(View.GONE);
                holder.layout3.setVisibility(View.GONE);
                holder.layout_image.setVisibility(View.VISIBLE);
                holder.big_image_title.setText(data.getTitle());
                imageLoaderUtil.displayImage(holder.big_image, data.getImage().get(0).getLimage());
                holder.layout_image.setOnClickListener(new MyOnClick(data,position));
            }else{
                holder.layout1.setVisibility(View.GONE);
                holder.layout3.setVisibility(View.VISIBLE);
                holder.layout_image.setVisibility(View.GONE);
                holder.title3.setText(data.getTitle());
                holder.web_name3.setText(data.getSource());
                holder.time3.setText(data.getTime().substring(5, 16));
                holder.pic31.setVisibility(View.VISIBLE);
                holder.pic32.setVisibility(View.VISIBLE);
                holder.pic33.setVisibility(View.VISIBLE);
                imageLoaderUtil.displayImage(holder.pic31, data.getImage().get(0).getSimage());
                imageLoaderUtil.displayImage(holder.pic32, data.getImage().get(1).getSimage());
                imageLoaderUtil.displayImage(holder.pic33, data.getImage().get(2).getSimage());
                holder.layout3.setOnClickListener(new MyOnClick(data,position));
            }
        }
    }
    /**
     * Click handler that captures the item. mClickListener must be set before a tap, because
     * onClick calls it without a null check.
     */
    class MyOnClick implements View.OnClickListener{
        private int position;
        private NewsItem data;
        public MyOnClick(NewsItem data,int position) {
            this.position = position;
            this.data = data;
        }
        @Override
        public void onClick(View v) {
            mClickListener.onItemClick(data);
        }
    }
    /**
     * Looks up every view once per holder, so binding only has to set values.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout1,layout3;
        TextView title1,web_name1,time1,title3,web_name3,time3;
        TextView textview_ad1;
        ImageView imageview1,pic31,pic32,pic33;
        TextView desc_tv;
        RelativeLayout layout_image;
        ImageView big_image;
        TextView big_image_title;
        ViewHolder(View itemView) {
            super(itemView);
            layout1 = (LinearLayout)itemView.findViewById(R.id.layout1);
            layout3 = (LinearLayout)itemView.findViewById(R.id.layout3);
            title1 = (TextView)itemView.findViewById(R.id.title1);
            web_name1 = (TextView)itemView.findViewById(R.id.web_name1);
            time1 = (TextView)itemView.findViewById(R.id.time1);
            textview_ad1 = (TextView)itemView.findViewById(R.id.textview_ad1);
            imageview1 = (ImageView)itemView.findViewById(R.id.imageview1);
            title3 = (TextView)itemView.findViewById(R.id.title3);
            web_name3 = (TextView)itemView.findViewById(R.id.web_name3);
            time3 = (TextView)itemView.findViewById(R.id.time3);
            pic31 = (ImageView)itemView.findViewById(R.id.pic31);
            pic32 = (ImageView)itemView.findViewById(R.id.pic32);
            pic33 = (ImageView)itemView.findViewById(R.id.pic33);
            // desc_tv is looked up inside layout1, the single-thumbnail block.
            desc_tv = (TextView)layout1.findViewById(R.id.desc_tv);
            layout_image = (RelativeLayout)itemView.findViewById(R.id.layout_image);
            big_image = (ImageView)itemView.findViewById(R.id.big_image);
            big_image_title = (TextView)itemView.findViewById(R.id.big_image_title);
        }
    }
    public void setOnItemClickListener(OnItemClickListener<NewsItem> clickListener) {
        this.mClickListener = clickListener;
    }
    /**
     * Empties the banner list if one is held, then rebinds every row.
     */
    public void clearHeaderView() {
        if (mBannerList != null) {
            mBannerList.clear();
        }
        notifyDataSetChanged();
    }
}
