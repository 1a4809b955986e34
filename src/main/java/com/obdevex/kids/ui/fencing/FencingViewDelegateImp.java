/*
 * Drives the fencing screen's map and widgets around a fencingView whose on-screen shape marks the
 * fence. While editing, the camera listener recomputes the pixels-per-metre scale on every move
 * and pushes each finished centre into geoSearchSubject. A save click encodes the camera centre
 * and the shape's size or corners into fencingdesc. The fence object given to setData is kept and
 * changed in place. setEditMode switches between the editable shape and the stored fence drawn on
 * the map.
 */
package com.obdevex.kids.ui.fencing;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapFragment;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.SimpleViewDelegate;
import com.obdevex.kids.dialog.CustomDialog;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.FencingListResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.MapUtil;
import com.obdevex.kids.view.Title;
import com.obdevex.kids.view.fencing.FencingTypeView;
import com.obdevex.kids.view.fencing.FencingView;
import com.obdevex.kids.view.fencing.FencingViewLayout;
import com.obdevex.kids.view.fencing.MapTypeView;
import com.jakewharton.rxbinding2.internal.Notification;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;

@EBean
public class FencingViewDelegateImp extends SimpleViewDelegate implements FencingViewDelegate, AMap.OnCameraChangeListener {

    @RootContext
    BaseActivity context;

    @ViewById(R.id.title)
    Title title;
    @ViewById(R.id.fencing_name_tv)
    TextView fencing_name_tv;
    @ViewById(R.id.fencing_address_tv)
    TextView fencing_address_tv;
    @ViewById(R.id.fencing_code_iv)
    ImageView fencing_code_iv;
    @ViewById(R.id.fencing_type)
    FencingTypeView fencingTypeView;
    @ViewById(R.id.fencing)
    FencingView fencingView;
    @ViewById(R.id.map_type_view)
    MapTypeView map_type_view;
    @ViewById(R.id.fencing_layout)
    FencingViewLayout fencingViewLayout;
    @ViewById(R.id.save_btn)
    TextView save_btn;
    @ViewById(R.id.edit_name_iv)
    View edit_name_iv;

    AMap aMap;

    private AppDefault appDefault;

    /**
     * Fed by onCameraChangeFinish with {latitude, longitude}; the activity subscribes through
     * onGeoSearch.
     */
    PublishSubject<double[]> geoSearchSubject = PublishSubject.create();

    /**
     * Emits when a new fence enters edit mode; exposed through onRequestLocation.
     */
    PublishSubject<Object> locationSubject = PublishSubject.create();

    private String titleText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_fencing;
    }

    @AfterViews
    void afterViews(){
        MapFragment mapFragment = (MapFragment) context.getFragmentManager().findFragmentById(R.id.map);
        aMap = mapFragment.getMap();
        appDefault = new AppDefault();
        // The saved map type is applied at start, and each later choice from map_type_view is
        // stored and applied.
        int type = appDefault.getMapUISettings();
        MapUtil.setupMap(aMap, type);
        map_type_view.setType(type);
        map_type_view.getType()
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(@NonNull Integer mapType) throws Exception {
                        appDefault.setMapUISettings(mapType);
                        MapUtil.setupMap(aMap, mapType);
                    }
                });
        fencingTypeView.getType()
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(@NonNull Integer fencingType) throws Exception {
                        // Switching type keeps the current size: type 1 becomes a circle of that
                        // diameter, and any other type a square of size by size.
                        int size = (int) fencingView.calculateSize();
                        if (fencingType == 1){
                            fencingView.update(size);
                        } else {
                            fencingView.update(size, size);
                        }
                    }
                });

    }

    private FencingListResult.Data fencing;

    @Override
    public void setData(FencingListResult.Data data) {
        this.fencing = data;
        // Codes 1 and 2 get their own icon and marker; any other code gets the default pair.
        if (fencing.fencingcode == 1) {
            fencing_code_iv.setImageResource(R.drawable.icon_fencing_school_white);
            fencingView.setMarker(R.drawable.marker_fencing_school);
        }
        else if (fencing.fencingcode == 2) {
            fencing_code_iv.setImageResource(R.drawable.icon_fencing_home_white);
            fencingView.setMarker(R.drawable.marker_fencing_home);
        }
        else {
            fencing_code_iv.setImageResource(R.drawable.icon_fencing_n_white);
            fencingView.setMarker(R.drawable.marker_fencing_n);
        }
        fencing_name_tv.setText(data.fencingname);
        if (data.address != null)
            fencing_address_tv.setText(data.address);
        // The view takes a diameter, so radius 500 is shown as 1000; other types use width and
        // height.
        if (data.fencingtype == 1){
            fencingTypeView.setType(1);
            fencingView.update(data.radius * 2);
        } else {
            fencingTypeView.setType(2);
            fencingView.update(data.width, data.height);
        }
        // A fence without fencingdesc has never been saved, so it opens editable; a stored one
        // opens for viewing.
        setEditMode(data.fencingdesc == null);
    }

    /**
     * Edit mode lets the map move under the shape and tracks camera changes. View mode removes the
     * listener and draws the stored fence on the map instead.
     */
    private void setEditMode(boolean mode) {
        fencingViewLayout.setCanEdit(mode);
        if (mode) {
            save_btn.setText(R.string.sure);
            // Only fences with code 0 offer the rename button.
            if (fencing.fencingcode == 0)
                edit_name_iv.setVisibility(View.VISIBLE);
            // With the listener attached, every pan updates the scale, and each finished pan also
            // starts an address search.
            aMap.setOnCameraChangeListener(this);
            // Clears any fence drawn in view mode so only the editable shape shows.
            aMap.clear();
            if (fencing.fencingdesc == null) {
                // A new fence starts at a fixed default point. The activity separately centres it
                // on the watch once that position arrives.
                MapUtil.setMapCenter(aMap, 39.907158, 116.402964);
                locationSubject.onNext(Notification.INSTANCE);
            }
            else {
                MapUtil.setMapCenter(aMap, fencing.centerLat, fencing.centerLng);
                // Refreshes the scale at once for the stored centre, without waiting for a camera
                // callback.
                updateFencingView();
            }
        } else {
            save_btn.setText(R.string.edit);
            edit_name_iv.setVisibility(View.INVISIBLE);
            aMap.setOnCameraChangeListener(null);
            MapUtil.setMapCenter(aMap, fencing.centerLat, fencing.centerLng);
            MapUtil.drawFencing(aMap, fencing);
        }
    }

    @Override
    public void setTerminal(Terminal terminal) {
        // titleText is also used as the rename dialog's title.
        titleText = String.format(context.getString(R.string.fencing_title_pattern), terminal.name);
        title.setTitle(titleText);
        title.setLeftButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
            }
        });
    }

    @Override
    public Observable<double[]> onGeoSearch() {
        return geoSearchSubject ;
    }

    @Override
    public void setGeoSearchResult(String result) {
        fencing_address_tv.setText(result);
    }

    @Override
    public Observable<Object> onRequestLocation() {
        return locationSubject;
    }

    @Override
    public void setLocationResult(double lat, double lng) {
        MapUtil.setMapCenter(aMap, lat, lng);
    }

    @Override
    public Observable<FencingListResult.Data> onSave() {
        // throttleFirst drops further clicks within 1000 ms of one that passed.
        return RxView.clicks(save_btn)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@NonNull Object o) throws Exception {
                        // In view mode a click only switches to edit mode and is swallowed, so the
                        // first tap edits and the next one saves.
                        if (!fencingViewLayout.canEdit()) {
                            setEditMode(true);
                            return false;
                        }
                        return true;
                    }
                }).map(new Function<Object, FencingListResult.Data>() {
                    @Override
                    public FencingListResult.Data apply(@NonNull Object o) throws Exception {
                        // Stays disabled until a network or server error re-enables it; on success
                        // the activity finishes instead.
                        save_btn.setEnabled(false);
                        return collectionData();
                    }
                });
    }

    @Override
    public void onNetworkError(int operation) {
        // Both error handlers ignore operation and code and just allow saving again.
        save_btn.setEnabled(true);
    }

    @Override
    public void onServerError(int operation, int code) {
        save_btn.setEnabled(true);
    }

    private FencingListResult.Data collectionData() {
        // The camera target is used as the circle's centre.
        LatLng position = aMap.getCameraPosition().target;
        fencing.fencingname = fencing_name_tv.getText().toString();
        // The shape's current form decides the stored type: 1 for a circle, 2 for a rectangle.
        if (fencingView.isCircle()) {
            fencing.fencingtype = 1;
            // Circle format is latitude,longitude,radius, with the coordinates multiplied by 1E6
            // and truncated to int. For example, centre 30.5, 114.25 gives 30500000,114250000,
            // followed by half of getFencingDiameter().
            fencing.fencingdesc = new StringBuilder()
                    .append(((int) (position.latitude * 1E6)))
                    .append(",")
                    .append(((int) (position.longitude * 1E6)))
                    .append(",")
                    .append(fencingView.getFencingDiameter() / 2)
                    .toString();
        } else {
            fencing.fencingtype = 2;
            // Each corner of the shape's screen rectangle is projected to map coordinates.
            Rect fencingViewRect = fencingView.getFencingRect();
            LatLng rightTop = aMap.getProjection().fromScreenLocation(new Point(fencingViewRect.right, fencingViewRect.top));
            LatLng rightBottom = aMap.getProjection().fromScreenLocation(new Point(fencingViewRect.right, fencingViewRect.bottom));
            LatLng leftBottom = aMap.getProjection().fromScreenLocation(new Point(fencingViewRect.left, fencingViewRect.bottom));
            LatLng leftTop = aMap.getProjection().fromScreenLocation(new Point(fencingViewRect.left, fencingViewRect.top));
            // Rectangle format lists four lat,lng pairs separated by ';' in the order right-top,
            // right-bottom, left-bottom, left-top, each multiplied by 1E6 as int.
            fencing.fencingdesc = new StringBuilder()
                    .append((int) (rightTop.latitude * 1E6)).append(",").append((int) (rightTop.longitude * 1E6))
                    .append(";").append((int) (rightBottom.latitude * 1E6)).append(",").append((int) (rightBottom.longitude * 1E6))
                    .append(";").append((int) (leftBottom.latitude * 1E6)).append(",").append((int) (leftBottom.longitude * 1E6))
                    .append(";").append((int) (leftTop.latitude * 1E6)).append(",").append((int) (leftTop.longitude * 1E6))
                    .toString();
        }
        return fencing;
    }

    private CustomDialog editNameDialog;

    @Click(R.id.edit_name_iv)
    void editName() {
        // The dialog is built once and reused, so its text box is prefilled only the first time;
        // later openings show whatever was last typed.
        if (editNameDialog == null) {
            View nameview = View.inflate(context, R.layout.nameview, null);
            final EditText ed_name = (EditText) nameview.findViewById(R.id.ed_name);
            ed_name.setText(fencing.fencingname);
            ed_name.setSelection(fencing.fencingname.length());
            editNameDialog = new CustomDialog.Builder(context)
                    .setTitle(titleText)
                    .setCustomView(nameview)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.sure, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The trimmed name only goes into fencing_name_tv; collectionData
                            // copies it into the fence on save.
                            String name = ed_name.getText().toString().trim();
                            fencing_name_tv.setText(name);
                            editNameDialog.dismiss();
                        }
                    })
                    .build();
        }
        editNameDialog.show();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Keeps the scale current while the map is still moving.
        updateFencingView();
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        updateFencingView();
        // Only a finished move triggers an address lookup.
        geoSearchSubject.onNext(new double[]{cameraPosition.target.latitude, cameraPosition.target.longitude});
    }

    private void updateFencingView() {
        // Two screen points 400 px apart on row 400 are mapped to the ground. If they lie 200 m
        // apart, meterPx is 400 / 200 = 2 pixels per metre.
        LatLng start = aMap.getProjection().fromScreenLocation(new Point(0, 400));
        LatLng end = aMap.getProjection().fromScreenLocation(new Point(400, 400));
        float distance = AMapUtils.calculateLineDistance(start, end);
        float meterPx = 400f / distance;
        fencingView.setMeterPx(meterPx);
    }
}
