/*
 * Bottom sheet that offers to navigate to a given LatLng with one of two external map apps. The
 * constructor inflates dialog_map_navi, shows the name and keeps the position. A tap on either
 * button checks whether that app's package is installed. If it is, the app is launched with a
 * navigation URI built from the stored position; if not, a notice is shown and the store page for
 * that package is opened. Each launch starts an activity only when the intent resolves, and any
 * exception is printed rather than thrown.
 */
package com.obdevex.kids.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.obdevex.kids.R;
import com.obdevex.kids.utils.MapUtil;
import com.obdevex.kids.utils.PlatformUtil;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.view.bottomsheet.BugFixBottomSheetDialog;

public class MapNaviDialog extends BugFixBottomSheetDialog implements View.OnClickListener {
    /**
     * Target of both navigation buttons, set once in the constructor and read on click. The Baidu
     * path passes it through MapUtil.gcj2bd first, while the AMap path uses it as is.
     */
    private LatLng watchPosition;

    public MapNaviDialog(Activity context, String name, LatLng watch) {
        super(context);
        View view = View.inflate(context, R.layout.dialog_map_navi, null);
        setContentView(view);
        watchPosition = watch;
        TextView name_tv = (TextView) view.findViewById(R.id.name_tv);
        name_tv.setText(name);
        // The dialog itself handles both clicks, dispatching on the view id in onClick.
        view.findViewById(R.id.baidu_map).setOnClickListener(this);
        view.findViewById(R.id.gaode_map).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.baidu_map:
                if (PlatformUtil.isAvilible(getContext(), "com.baidu.BaiduMap")) {
                    openBaiduMapClient(watchPosition);
                } else {
                    PromptUtil.toast(getContext(), R.string.navi_download_map_notice);
                    Uri uri = Uri.parse("market://details?id=" + "com.baidu.BaiduMap");
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    // resolveActivity returning null means no installed activity handles the
                    // intent, so startActivity is skipped and no ActivityNotFoundException is
                    // raised.
                    if (it.resolveActivity(getContext().getPackageManager()) != null) {
                        getContext().startActivity(it);
                    } else {
                        PromptUtil.toast(getContext(), R.string.navi_download_map_error);
                    }
                }
                break;
            case R.id.gaode_map:
                if (PlatformUtil.isAvilible(getContext(), "com.autonavi.minimap")) {
                    openAmapClient(watchPosition);
                } else {
                    PromptUtil.toast(getContext(), R.string.navi_download_map_notice);
                    Uri uri = Uri.parse("market://details?id=" + "com.autonavi.minimap");
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    if (it.resolveActivity(getContext().getPackageManager()) != null) {
                        getContext().startActivity(it);
                    } else {
                        PromptUtil.toast(getContext(), R.string.navi_download_map_error);
                    }
                }
                break;
        }
    }



    /**
     * 唤起高德地图客户端
     */
    private void openAmapClient(LatLng watchPosition) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            final double lat = watchPosition.latitude;
            final double lon = watchPosition.longitude;
            // Latitude and longitude are appended with Java's default double formatting, e.g. 22.5
            // and 114.1 give ...&lat=22.5&lon=114.1&dev=0&style=0.
            final Uri uri = Uri.parse("androidamap://navi?sourceApplication=" +
                    "安全手表" +
                    "&lat=" +
                    lat +
                    "&lon=" +
                    lon +
                    "&dev=0&style=0");
            intent.setData(uri);
            // setPackage limits resolution to that one app, so no other handler of the URI scheme
            // can be picked.
            intent.setPackage("com.autonavi.minimap");
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                getContext().startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 唤起百度地图客户端
     */
    private void openBaiduMapClient(LatLng watchPosition) {
        try {
            // The two returned values are written into location= in array order, separated by a
            // comma.
            double[] watchLocation = MapUtil.gcj2bd(watchPosition.latitude, watchPosition.longitude);
            Intent intent = new Intent();
            final Uri uri = Uri.parse("baidumap://map/navi?location="
                    + watchLocation[0] + "," + watchLocation[1]);
            intent.setData(uri);
            intent.setPackage("com.baidu.BaiduMap");
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                getContext().startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
