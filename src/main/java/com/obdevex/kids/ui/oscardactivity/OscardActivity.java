/*
 * Lists the terminal's picture cards and lets the user send, buy or browse them. afterViews
 * requests the products and adds a row for each card that has pictures. A row's button either
 * sends a free or bought card with send, or opens CallManager's pay dialog; tapping the row loads
 * its pictures into pictures_ll. Every request goes through the one NetworkModel with a Listener
 * whose shared onError shows a no-connection toast, and the model's onStop is called in onDestroy.
 * While the screen is started, CallManager holds this screen's CallViewDelegate.
 */
package com.obdevex.kids.ui.oscardactivity;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.call.CallManager;
import com.obdevex.kids.logic.call.CallViewDelegate;
import com.obdevex.kids.logic.call.PayInfo;
import com.obdevex.kids.network.NetworkModel;
import com.obdevex.kids.network.request.DownloadOscardParams;
import com.obdevex.kids.network.request.OscardPictureDownParams;
import com.obdevex.kids.network.request.OscardPicturesParams;
import com.obdevex.kids.network.request.OscardProductsParams;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.OscardPicturesResult;
import com.obdevex.kids.network.response.OscardProductsResult;
import com.obdevex.kids.network.response.ProductUrlResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.view.Title;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.util.List;

/**
 * The picture cards for the watch: each card with its price; a free or bought card is sent to the
 * watch, another one is bought through the pay dialog. Tapping a card shows its pictures; "more"
 * opens the web page of the cards.
 */
@EActivity(R.layout.activity_oscard)
public class OscardActivity extends ThemedActivity {
    @Extra("terminal")
    Terminal terminal;
    @ViewById
    Title title;
    @ViewById
    LinearLayout products_ll, pictures_ll;
    @ViewById
    TextView more_tv;
    private final NetworkModel model = new NetworkModel();
    /**
     * Read once in afterViews and reused by every later request.
     */
    private String userkey, userid;
    /**
     * Created on the first onStart and kept, so onStop clears the same instance that onStart set.
     */
    private CallViewDelegate callViewDelegate;

    @AfterViews
    void afterViews() {
        title.setTitle(getString(R.string.h_oscard_title, terminal.name));
        title.setLeftButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        AppDefault appDefault = new AppDefault();
        userkey = appDefault.getUserkey();
        userid = appDefault.getUserid();
        model.loadDataFromServer(new NetworkModel.SocketRequest<>(new OscardProductsParams(userkey, userid, terminal.terminalid), new Listener<OscardProductsResult>() {
            @Override
            public void onSuccess(OscardProductsResult result) {
                // Products come grouped: each group's productpay list holds the cards, and each
                // card shown gets its own row.
                if (result.code == 0) {
                    for (final OscardProductsResult.Data data : result.result) {
                        for (OscardProductsResult.Product product : data.productpay) {
                            // the picture cards; the watch's other products (the video call) have no pictures
                            if (product.productpicnum != null && !"0".equals(product.productpicnum)) {
                                addProduct(product);
                                // The more link is set again for each card shown, so it opens the
                                // page of the last group that had a card; with no card, it is not
                                // touched here.
                                more_tv.setVisibility(View.VISIBLE);
                                more_tv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openProductPage(data.productname);
                                    }
                                });
                            }
                        }
                    }
                } else {
                    PromptUtil.toast(OscardActivity.this, R.string.try_again_later);
                }
            }
        }, OscardProductsResult.class));
    }

    private void addProduct(final OscardProductsResult.Product product) {
        View row = LayoutInflater.from(this).inflate(R.layout.item_oscard, products_ll, false);
        ((TextView) row.findViewById(R.id.name_tv)).setText(product.productname);
        ((TextView) row.findViewById(R.id.desc_tv)).setText(product.productdec);
        // A card is sent rather than bought when either flag is exactly "1"; any other value, null
        // included, means buy.
        final boolean free = "1".equals(product.iffree) || "1".equals(product.ifbuy);
        TextView action = (TextView) row.findViewById(R.id.action_btn);
        // The buy label takes the price string as given.
        action.setText(free ? getString(R.string.h_oscard_send) : getString(R.string.h_oscard_buy, product.money));
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (free) {
                    send(product);
                } else {
                    // Buying goes through CallManager's pay dialog with the card's id, name and
                    // price; this screen does not refresh the row afterwards.
                    CallManager.showPayDialog(terminal, new PayInfo(product.productpayid, product.productname, product.money));
                }
            }
        });
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPictures(product.productpayid);
            }
        });
        products_ll.addView(row);
    }

    private void showPictures(String productpayid) {
        model.loadDataFromServer(new NetworkModel.SocketRequest<>(new OscardPicturesParams(userkey, userid, terminal.terminalid, productpayid), new Listener<OscardPicturesResult>() {
            @Override
            public void onSuccess(OscardPicturesResult result) {
                // Old pictures are cleared before the check, so a failed answer leaves the list
                // empty rather than showing the previous card's pictures.
                pictures_ll.removeAllViews();
                List<OscardPicturesResult.Pic> pics = result.result;
                if (result.code == 0 && pics != null) {
                    for (OscardPicturesResult.Pic pic : pics) {
                        View item = LayoutInflater.from(OscardActivity.this).inflate(R.layout.item_oscard_pic, pictures_ll, false);
                        ((SimpleDraweeView) item.findViewById(R.id.pic_sdv)).setImageURI(pic.picurl);
                        ((TextView) item.findViewById(R.id.picname_tv)).setText(pic.picname);
                        pictures_ll.addView(item);
                    }
                }
            }
        }, OscardPicturesResult.class));
    }

    private void openProductPage(String producttype) {
        // The card group's name is sent as the product type; with a code of 0, the answer carries
        // the page address, which is opened by whichever app handles it.
        model.loadDataFromServer(new NetworkModel.SocketRequest<>(new DownloadOscardParams(producttype), new Listener<ProductUrlResult>() {
            @Override
            public void onSuccess(ProductUrlResult result) {
                if (result.code == 0) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.result)));
                } else {
                    PromptUtil.toast(OscardActivity.this, R.string.try_again_later);
                }
            }
        }, ProductUrlResult.class));
    }

    private void send(OscardProductsResult.Product product) {
        // Sends the card's id and order id along with the stored user details; only the code is
        // read from the answer.
        model.loadDataFromServer(new NetworkModel.SocketRequest<>(new OscardPictureDownParams(userkey, userid, terminal.terminalid, product.productpayid, product.orderid), new Listener<BasicResult>() {
            @Override
            public void onSuccess(BasicResult result) {
                PromptUtil.toast(OscardActivity.this, result.code == 0 ? R.string.h_oscard_sent : R.string.try_again_later);
            }
        }, BasicResult.class));
    }

    /**
     * Gives every request the same error handling, so each call only has to write onSuccess.
     */
    abstract class Listener<T> implements NetworkModel.NetworkListener<T> {
        @Override
        public void onError(Throwable e) {
            PromptUtil.toast(OscardActivity.this, R.string.app_no_connection);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (callViewDelegate == null) {
            callViewDelegate = new CallViewDelegate(this);
        }
        // Set again on each start, since onStop clears it whenever the screen stops.
        CallManager.setCallViewDelegate(callViewDelegate);
    }

    @Override
    protected void onStop() {
        super.onStop();
        CallManager.clearCallViewDelegate(callViewDelegate);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        model.onStop();
    }
}
