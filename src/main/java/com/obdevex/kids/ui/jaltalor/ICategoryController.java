/*
 * Callbacks for a category screen: load failure, new news and banner lists, and supplying its
 * category type.
 */
package com.obdevex.kids.ui.jaltalor;

import com.obdevex.kids.ui.jaltalor.bean.BannerItem;
import com.obdevex.kids.ui.jaltalor.bean.NewsItem;

import java.util.List;

interface ICategoryController {
    void onLoadFailed();

    void updateGanHuo(List<NewsItem> dataList, List<BannerItem> bannerList);

    String getCategoryType();
}
