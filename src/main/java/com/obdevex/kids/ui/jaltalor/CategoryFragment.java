/*
 * Shows one news category as a pull-to-refresh list with an auto-scrolling banner above it, fed by
 * a CategoryFController that is created the first time the fragment becomes visible. The
 * controller answers through updateGanHuo for a full load, which replaces both the list and the
 * banners, through refreshData for a pull-up page, which appends items, or through onLoadFailed.
 * mRefreshState blocks overlapping pull-up loads: each load start sets it to refreshing and each
 * callback sets it back to finished. The category string is stored in the arguments under _type
 * and is stamped onto each item opened in WiseActivity_.
 */
package com.obdevex.kids.ui.jaltalor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdevex.kids.R;
import com.obdevex.kids.ui.jaltalor.bean.BannerItem;
import com.obdevex.kids.ui.jaltalor.bean.NewsItem;
import com.obdevex.kids.ui.jaltalor.view.AutoScrollViewPager;
import com.obdevex.kids.ui.jaltalor.view.BaseViewPagerAdapter;
import com.obdevex.kids.ui.jaltalor.view.LoadMoreRecyclerView;
import com.obdevex.kids.ui.jaltalor.view.OnPullUpRefreshListener;
import com.obdevex.kids.ui.wise.WiseActivity_;
import com.obdevex.kids.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends BaseFragment
        implements ICategoryController {

    /**
     * Created in onFragmentFirstVisible; every load request goes through it.
     */
    private CategoryFController mCategoryController;

    private Context mContext;
    private SwipeRefreshLayout mRefreshLayout;
    private LoadMoreRecyclerView mCategoryRv;
    private CategoryRecycleAdapter mRecycleAdapter;
    private OnSwipeRefreshListener mRefreshListener;
    private Toolbar toolbar;


    private static final int STATE_REFRESHING = 1;
    private static final int STATE_REFRESH_FINISH = 2;
    /**
     * Starts as finished so the first pull-up is allowed; while it is refreshing, pull-up requests
     * are dropped.
     */
    private int mRefreshState = STATE_REFRESH_FINISH;

    /**
     * Handed to the adapter in initView and then changed in place with clear and addAll, each
     * change followed by an adapter notification.
     */
    private List<NewsItem> mGanHuoList = new ArrayList<>();
    private List<BannerItem> mBannerList = new ArrayList<>();
    private AutoScrollViewPager banner_viewpager;
    private BaseViewPagerAdapter<BannerItem> adapter;

    @Override
    public String getCategoryType() {
        // Falls back to an empty string when no type was stored. The arguments Bundle itself must
        // exist, which setArguments(String) guarantees.
        return getArguments().getString("_type", "");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the banner's auto-scroll along with the view. The null check covers a pager that
        // was never looked up.
        if (banner_viewpager != null) {
            banner_viewpager.onDestroy();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host is kept as a refresh listener only if it implements OnSwipeRefreshListener;
        // otherwise the field stays null.
        if (context instanceof OnSwipeRefreshListener) {
            mRefreshListener = (OnSwipeRefreshListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_category, container, false);
        initView(contentView);
        return contentView;
    }

    private void initView(View contentView) {

        mRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.layout_category_content);
        mRefreshLayout.setColorSchemeColors(
                getResources().getColor(R.color.red),
                getResources().getColor(R.color.orange),
                getResources().getColor(R.color.pink));
        // A pull-down runs the same full reload as the first load rather than fetching another
        // page.
        mRefreshLayout.setOnRefreshListener(onPullDownRefresh());
        toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
        banner_viewpager= (AutoScrollViewPager) contentView.findViewById(R.id.banner_viewpager);
        mCategoryRv = (LoadMoreRecyclerView) contentView.findViewById(R.id.rv_category_content);
        mCategoryRv.setLayoutManager(new LinearLayoutManager(mContext));

        mRecycleAdapter = new CategoryRecycleAdapter(getActivity(), mGanHuoList);
        mRecycleAdapter.setOnItemClickListener(onItemClick());
        mCategoryRv.setAdapter(mRecycleAdapter);
        mCategoryRv.setOnPullUpRefreshListener(onPullUpRefresh());
        // Must be set before updataViewPager runs, because the banner adapter's loadImage uses
        // this field.
        imageLoaderUtil = ImageLoaderUtil.getInstance(getActivity());

    }


    private OnPullUpRefreshListener onPullUpRefresh() {
        return new OnPullUpRefreshListener() {
            @Override
            public void onPullUpRefresh() {

                if (mRefreshState == STATE_REFRESHING) {  // 正在刷新，加载更多被禁止
                    return;
                }
                mRefreshState = STATE_REFRESHING;
                onRefreshing();
                // Pages by the getT value of the last item shown; with 20 items loaded, item 19's
                // value is sent. The list must hold at least one item when this runs.
                mCategoryController.startPullUpRefresh(mGanHuoList.get(mGanHuoList.size() - 1).getT());
            }
        };
    }

    private SwipeRefreshLayout.OnRefreshListener onPullDownRefresh() {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                retryLoadData();

            }
        };
    }

    private OnItemClickListener<NewsItem> onItemClick() {
        return new OnItemClickListener<NewsItem>() {
            @Override
            public void onItemClick(NewsItem data) {
               // Stamps the current category onto the clicked item before it goes out as the news
               // extra.
               data.setChannel_name(getCategoryType());
                Intent intent = new Intent();
                intent.setClass(getActivity(), WiseActivity_.class);
                intent.putExtra("news", data);
                startActivity(intent);

            }
        };
    }

    /**
     * Builds a NewsItem from mBannerList at the clicked position, not from the data argument,
     * copying link, id, title and ad flag, then opens it the same way as a list item.
     */
    private BaseViewPagerAdapter.OnAutoViewPagerItemClickListener listener=new BaseViewPagerAdapter.OnAutoViewPagerItemClickListener<BannerItem>() {
        @Override
        public void onItemClick(int position, BannerItem data) {
            NewsItem news=new NewsItem();
            news.setChannel_name(getCategoryType());
            news.setShareUrl(mBannerList.get(position).getShareUrl());
            news.setDetailUrl(mBannerList.get(position).getDetailUrl());
            news.setId(mBannerList.get(position).getId());
            news.setTitle(mBannerList.get(position).getTitle());
            news.setIsAd(mBannerList.get(position).isAd());
            Intent intent = new Intent();
            intent.setClass(getActivity(), WiseActivity_.class);
            intent.putExtra("news", news);
            startActivity(intent);
        }
    };
    private void notifyDataSetChanged() {
        Logger.i("notifyDataSetChanged-----------------------------------------------");
        Logger.i("mBannerList.size()= "+mBannerList.size());
        // The toolbar, which holds the banner, is shown only when there is at least one banner.
        if (mBannerList == null || mBannerList.size() == 0) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }
        Logger.i("adapter.notifyDataSetChanged()");
            // Rebuilds the banner adapter on every call, even when the banner list is empty.
            updataViewPager();

        if (mRecycleAdapter != null){
            Logger.i("mRecycleAdapter.notifyDataSetChanged()");
            mRecycleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns this so the call can be chained, as in new CategoryFragment().setArguments(type).
     */
    public CategoryFragment setArguments(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("_type", type);
        setArguments(bundle);
        return this;
    }

    public void refreshData(List<NewsItem> moreGanHuoItems) {
        Logger.i("refreshData----------------------------------");
        mRefreshState = STATE_REFRESH_FINISH;
        onRefreshFinish();
        if (mGanHuoList == null) {
            mGanHuoList = new ArrayList<>();
        }
        int oldSize = mGanHuoList.size();
        // Appends a pull-up page without touching existing rows. With 20 old items and 10 new
        // ones, the insertion of positions 20 to 29 is announced.
        mGanHuoList.addAll(moreGanHuoItems);

        mRecycleAdapter.notifyItemRangeInserted(oldSize, moreGanHuoItems.size());
    }


    @Override
    public void onLoadFailed() {
        // Resetting the state lets the next pull start again after a failure.
        mRefreshState = STATE_REFRESH_FINISH;
        onRefreshFinish();
        Toast.makeText(mContext, "数据加载失败，请重试" , Toast.LENGTH_SHORT).show();
    }

    public void retryLoadData() {
        // Does not call onRefreshing, because on a pull-down the swipe layout is already showing
        // its own indicator.
        mRefreshState = STATE_REFRESHING;
        mCategoryController.loadBaseData();
    }

    public void onRefreshing() {
        // The isRefreshing checks skip redundant indicator changes; the null check covers calls
        // made before the view exists.
        if (mRefreshLayout != null && !mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(true);
        }
    }

    public void onRefreshFinish() {
        if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        Logger.i("onFragmentVisibleChange------------------------------------------");
        // Becoming visible redraws from data that may have arrived while hidden and shows the
        // spinner again if a load is still pending. Hiding only drops the spinner and leaves
        // mRefreshState unchanged.
        if (isVisible) {
            notifyDataSetChanged();

            if (mRefreshState == STATE_REFRESHING) {
                onRefreshing();
            }

        } else {
            onRefreshFinish();
        }
        // Banner scrolling follows tab visibility here and the fragment lifecycle in onResume and
        // onPause.
        if (banner_viewpager != null) {
            if (isVisible) {
                banner_viewpager.onResume();
            } else {
                banner_viewpager.onPause();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (banner_viewpager!=null) {
            banner_viewpager.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (banner_viewpager!=null){
            banner_viewpager.onPause();
        }
    }

    @Override
    protected void onFragmentFirstVisible() {

        Logger.i("onFragmentFirstVisible----------------------------------------");
        // The controller and the first load are deferred to the first time the fragment is shown.
        mCategoryController = new CategoryFController(this);

        mRefreshState = STATE_REFRESHING;
            mCategoryController.loadBaseData();


    }

    @Override
    public void updateGanHuo(List<NewsItem> ganHuoItems, List<BannerItem> banner) {
        // The state resets even when the result is empty. A null or empty item list returns early
        // and keeps the old list and banners as they were.
        mRefreshState = STATE_REFRESH_FINISH;

        onRefreshFinish();
        if (ganHuoItems == null || ganHuoItems.size() == 0) {
            return;
        }

        if (mGanHuoList == null) {
            mGanHuoList = new ArrayList<>();
        }

        mGanHuoList.clear();
        mGanHuoList.addAll(ganHuoItems);

        mBannerList.clear();
        // banner must be non-null here, because addAll is called on it directly.
        mBannerList.addAll(banner);

        if (!mBannerList.isEmpty()&& mBannerList.size() != 0) {
            toolbar.setVisibility(View.VISIBLE);
            updataViewPager();
        } else {
            toolbar.setVisibility(View.GONE);

        }

        // A hidden fragment skips the redraw; onFragmentVisibleChange performs it the next time
        // the fragment is shown.
        if (isFragmentVisible()) {
            notifyDataSetChanged();
        }
    }
    ImageLoaderUtil imageLoaderUtil;
    private void updataViewPager(){
        Logger.i("updataViewPager  11111111111111111111111");
        // A new adapter is built on each call: images are loaded through imageLoaderUtil and each
        // banner's title is used as its subtitle.
        adapter=new BaseViewPagerAdapter<BannerItem>(mContext,listener) {
            @Override
            public void loadImage(ImageView imageView, int position, BannerItem item) {
                imageLoaderUtil.displayImage(imageView,item.getImage());

            }

            @Override
            public void setSubTitle(TextView textView, int position, BannerItem item) {
                textView.setText(item.getTitle());

            }
        };
        banner_viewpager.setAdapter(adapter);
        // The banners are added only after the adapter is attached to the pager.
        adapter.add(mBannerList);
    }

}
