/*
 * Fetches one page of a news channel and hands it to the ICategoryController. A fresh load sends
 * news and banners to updateGanHuo, a pull-up sends more news to refreshData, and any failure
 * calls onLoadFailed. The request runs on NetworkClient.scheduler, and results are delivered on
 * the main thread. The channel code comes from JaltalorData for the controller's category type.
 */
package com.obdevex.kids.ui.jaltalor;

import com.jaltalor.sdk.openapi.JaltalorApi;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.ui.jaltalor.bean.BannerItem;
import com.obdevex.kids.ui.jaltalor.bean.NewsItem;

import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads a channel's news pages from the news service. t/op page through the list: t "0" with op
 * "0" is the newest page, the last item's t with op "1" is the page after it.
 */
class CategoryFController {
    private static final String OP_NEWEST = "0";
    private static final String OP_NEXT = "1";

    /**
     * Receives all results. For next-page loads it must also be a CategoryFragment, because those
     * results are passed on by casting to it.
     */
    private final ICategoryController mController;

    CategoryFController(ICategoryController controller) {
        mController = controller;
    }

    void loadBaseData() {
        load("0", OP_NEWEST);
    }

    /**
     * t is the t of the last item shown, as NewsItem describes.
     */
    void startPullUpRefresh(String t) {
        load(t, OP_NEXT);
    }

    private void load(String t, final String op) {
        JaltalorData data = JaltalorData.getInstance();
        // The url carries the service user id, the cursor, the op and the channel code looked up
        // from the controller's category type.
        final String url = JaltalorApi.getNewsListUrl(MyApplication.getInstance(), data.getJaltalor_uid(), t, op,
                data.getCode(mController.getCategoryType()));
        Observable.fromCallable(new Callable<NewsPage>() {
            @Override
            public NewsPage call() throws Exception {
                // execute blocks, which works here because the callable runs on the network
                // scheduler rather than the main thread.
                Response response = MyApplication.getInstance().getNetworkClient().okHttpClient()
                        .newCall(new Request.Builder().url(url).build()).execute();
                NewsPage page = MyApplication.getInstance().getNetworkClient().getGson()
                        .fromJson(response.body().string(), NewsPage.class);
                response.close();
                // An empty body parses to null, and a missing field stays null. Both become an
                // error, so onLoadFailed runs instead of the success path reading null.
                if (page == null || page.result == null || page.result.news == null) {
                    throw new IllegalStateException("no news in the answer");
                }
                return page;
            }
        }).subscribeOn(NetworkClient.scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NewsPage>() {
                    @Override
                    public void accept(NewsPage page) {
                        // op tells which kind of load this was. Only a next-page result takes the
                        // refreshData path, and the banners of such pages are not passed on.
                        if (OP_NEXT.equals(op)) {
                            ((CategoryFragment) mController).refreshData(page.result.news);
                        } else {
                            mController.updateGanHuo(page.result.news, page.result.banner);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        mController.onLoadFailed();
                    }
                });
    }

    /**
     * The news list answer: {"result":{"news":[..],"banner":[..]}}.
     */
    static class NewsPage {
        Result result;

        static class Result {
            List<NewsItem> news;
            List<BannerItem> banner;
        }
    }
}
