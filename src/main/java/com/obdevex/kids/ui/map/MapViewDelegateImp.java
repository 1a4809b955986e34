/*
 * Drives a map screen that shows either a terminal's current location or a playback of one day's
 * track (locus) for it, plus an optional marker for the phone's own position. AndroidAnnotations
 * injects the views, and afterViews wires the map listeners once they are bound. User actions are
 * pushed out through three PublishSubjects, which the owner subscribes to via onClickLocation,
 * onClickLocus and onClickPhoneLocation. Answers come back through locationResult,
 * showLastLocation, locusResult and phoneLocationResult. Track playback runs PlayLocusRunnable on
 * its own thread, which posts messages to mHandler; handleMessage consumes them. infoWindow is
 * only created in setTerminal, so every path that touches it depends on setTerminal having run
 * first.
 */
package com.obdevex.kids.ui.map;

import android.graphics.Rect;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapFragment;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.IHandler;
import com.obdevex.kids.base.RxBus;
import com.obdevex.kids.base.SimpleViewDelegate;
import com.obdevex.kids.base.StaticHandler;
import com.obdevex.kids.dialog.LocusDatePop;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.PlayLocusRunnable;
import com.obdevex.kids.logic.call.CallManager;
import com.obdevex.kids.logic.call.CallViewDelegate;
import com.obdevex.kids.network.response.LocationActiveResult;
import com.obdevex.kids.network.response.LocationResult;
import com.obdevex.kids.network.response.LocusResult;
import com.obdevex.kids.network.response.QueryStepDayListResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.DensityUtil;
import com.obdevex.kids.utils.Logger;
import com.obdevex.kids.utils.MapUtil;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.utils.TimeUtil;
import com.obdevex.kids.view.InfoWindow;
import com.obdevex.kids.view.Title;
import com.obdevex.kids.view.fencing.MapTypeView;
import com.jakewharton.rxbinding2.internal.Notification;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;

@EBean
public class MapViewDelegateImp extends SimpleViewDelegate implements MapViewDelegate, IHandler, InfoWindow.EventHandler {
    /**
     * What code for the delayed message that unchecks the location button; it is kept apart from
     * codes 0 and 1, which handleMessage reads as playback messages.
     */
    private static final int UNCHECK_LOCATION_BUTTON = 100;

    @RootContext
    BaseActivity context;

    @ViewById(R.id.root)
    ViewGroup infoWindowContainer;

    @ViewById(R.id.title)
    Title title;

    @ViewById(R.id.location_button)
    CheckedTextView location_button;

    @ViewById(R.id.locus_button)
    CheckedTextView locus_button;

    @ViewById(R.id.today_tv)
    TextView today_tv;

    @ViewById(R.id.next_day_tv)
    TextView next_day_tv;

    @ViewById(R.id.locus_datetime_ll)
    View locus_datetime_ll;

    @ViewById(R.id.locus_play_ll)
    View locus_play_ll;

    @ViewById(R.id.locus_play_control_play_iv)
    ImageView locus_play_control_play_iv;

    @ViewById(R.id.locus_play_control_seekbar)
    SeekBar locus_play_control_seekbar;

    @ViewById(R.id.map_type_view)
    MapTypeView map_type_view;

    @ViewById(R.id.phone_location_iv)
    ImageView phone_location_iv;

    @ViewById(R.id.bottom_rl)
    View bottom_rl;

    /**
     * Taken from the map fragment in afterViews; every drawing helper in this class works on this
     * instance.
     */
    AMap aMap;
    private InfoWindow infoWindow;
    /**
     * The same handler receives the delayed uncheck message and the messages posted by the
     * playback thread; it hands each of them to handleMessage.
     */
    private StaticHandler mHandler = new StaticHandler(this);

    /**
     * Each emission asks the subscriber for a fresh terminal location; the value sent is only a
     * placeholder notification.
     */
    PublishSubject<Object> terminalLocationSubject = PublishSubject.create();
    /**
     * Emits a time range for the selected day as {start, end, "0"}, built in requestLocusData.
     */
    PublishSubject<String[]> locusSubject = PublishSubject.create();
    PublishSubject<Boolean> phoneLocationSubject = PublishSubject.create();

    private Disposable disposable;
    private CallViewDelegate callViewDelegate;
    /**
     * Blocks repeated location requests until a result arrives and resetLocationButton sets it
     * back; the 3-second auto-uncheck does not reset it.
     */
    private boolean canRequestLocation = true;

    private AppDefault appDefault;

    @Override
    public int getLayoutId() {
        return R.layout.activity_map;
    }

    @AfterViews
    void afterViews() {
        MapFragment mapFragment = (MapFragment) context.getFragmentManager().findFragmentById(R.id.map);
        aMap = mapFragment.getMap();
        appDefault = new AppDefault();
        // The saved map type is applied to both the map and the selector; each later choice is
        // saved and applied again.
        int type = appDefault.getMapUISettings();
        MapUtil.setupMap(aMap, type);
        map_type_view.setType(type);
        map_type_view.getType().subscribe(new Consumer<Integer>() {
            @Override
            public void accept(@NonNull Integer type) throws Exception {
                appDefault.setMapUISettings(type);
                MapUtil.setupMap(aMap, type);
            }
        });
        // Tapping the marker whose window is already open hides it; any other tap shows the window
        // for the data object attached to the marker, which is either a current location or a
        // track point. Returning false leaves AMap's own marker handling in place.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            private Marker selectedMarker;
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (selectedMarker == marker && infoWindow.isShowing()) {
                    infoWindow.hide();
                } else {
                    selectedMarker = marker;
                    Object object = marker.getObject();
                    if (object != null) {
                        if (object instanceof LocationResult.Data) {
                            infoWindow.show((LocationResult.Data) object, aMap);
                        } else if (object instanceof LocusResult.Data) {
                            infoWindow.show((LocusResult.Data) object, aMap);
                        }
                    }
                }
                return false;
            }
        });

        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                infoWindow.hide();
            }
        });

        // The info window is placed by hand, so it is moved on every camera change to stay over
        // its point.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                infoWindow.update(aMap);
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {

            }
        });

        // Keeps the info window's terminal in step with Terminal events on the bus; onDestroy
        // disposes this subscription.
        disposable = RxBus.getInstance().register(Terminal.class).subscribe(new Consumer<Terminal>() {
            @Override
            public void accept(@NonNull Terminal currentTerminal) throws Exception {
                infoWindow.setTerminal(currentTerminal);
            }
        });

        locus_play_control_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Seeking happens only when the thumb is released, not on each progress change during
            // a drag.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekTo(seekBar.getProgress());
            }
        });
    }

    @Override
    public void setTerminal(Terminal terminal) {
        String format = context.getString(R.string.map_title);
        title.setTitle(String.format(format, terminal.name));
        title.setLeftButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
            }
        });

        // For this work mode the track button is hidden and the location button is centred, so
        // track mode cannot be entered from the UI.
        if ("4@0".equals(terminal.workmode)) {
            locus_button.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) location_button.getLayoutParams();
            layoutParams.leftMargin = 0;
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            location_button.setLayoutParams(layoutParams);
        }

        // The window is built here with this class as its event handler, which is why the other
        // methods need setTerminal to run before them.
        infoWindow = new InfoWindow(context, terminal, this);
    }

    @Override
    public Observable<Object> onClickLocation() {
        return terminalLocationSubject;
    }

    @Override
    public void locationResult(LocationActiveResult.Result result) {
        if (result == null) {
            resetLocationButton();
            if (!locus_button.isChecked()) {
                PromptUtil.toast(context, R.string.app_no_connection);
                if (lastLocation != null) {
                    showLastLocation(lastLocation, true);
                }
            }
        } else if (result.isPowerOff) {
            resetLocationButton();
            if (lastLocation != null) {
                lastLocation.status = 2;
                showLastLocation(lastLocation, true);
            }
        } else if (result.isOnLine) {
            if (lastLocation != null) {
                lastLocation.datetime = result.content.curdatetime;
                showLastLocation(lastLocation, true);
            }
        } else {
            resetLocationButton();
            showLastLocation(result.content, true);
        }
    }

    private void resetLocationButton() {
        canRequestLocation = true;
        mHandler.removeMessages(UNCHECK_LOCATION_BUTTON);
        location_button.setChecked(false);
    }

    /**
     * Does nothing if location mode is already checked. Otherwise it switches modes, schedules the
     * auto-uncheck after 3000 ms, hides the track controls, shrinks the bottom panel to 90 dp, and
     * stops and clears any track before asking for a location.
     */
    @Click(R.id.location_button)
    void location() {
        if (!location_button.isChecked()) {
            location_button.setChecked(true);
            locus_button.setChecked(false);
            mHandler.sendEmptyMessageDelayed(UNCHECK_LOCATION_BUTTON, 3000);

            locus_datetime_ll.setVisibility(View.INVISIBLE);
            locus_play_ll.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams layoutParams = bottom_rl.getLayoutParams();
            layoutParams.height = DensityUtil.dip2px(context, 90);
            bottom_rl.setLayoutParams(layoutParams);

            stopPlayLocus();
            clearMap();

            if (canRequestLocation) {
                canRequestLocation = false;
                terminalLocationSubject.onNext(Notification.INSTANCE);
            }
        }
    }

    /**
     * Entering track mode grows the bottom panel to 130 dp. The first entry creates calendar,
     * today and dateFormat; prevDay, nextDay, setupDateTv and showDatetime all use them, so they
     * rely on track mode having been opened once.
     */
    @Click(R.id.locus_button)
    void locus() {
        if (!locus_button.isChecked()) {
            locus_button.setChecked(true);
            location_button.setChecked(false);
            mHandler.removeMessages(UNCHECK_LOCATION_BUTTON);

            locus_datetime_ll.setVisibility(View.VISIBLE);
            locus_play_ll.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = bottom_rl.getLayoutParams();
            layoutParams.height = DensityUtil.dip2px(context, 130);
            bottom_rl.setLayoutParams(layoutParams);

            stopPlayLocus();
            clearMap();

            if (calendar == null) {
                calendar = Calendar.getInstance();
                today = calendar.getTime();
                dateFormat = new SimpleDateFormat(context.getString(R.string.yyyy_m_d), Locale.getDefault());
            }
            requestLocusData();
        }
    }

    @Click(R.id.prev_day_tv)
    void prevDay() {
        stopPlayLocus();
        clearMap();

        // Moves the selected day by one calendar day while keeping the time of day, then relabels
        // and requests that day's track.
        calendar.add(Calendar.DATE, -1);
        setupDateTv();
        requestLocusData();
    }

    @Click(R.id.next_day_tv)
    void nextDay() {
        stopPlayLocus();
        clearMap();

        calendar.add(Calendar.DATE, 1);
        setupDateTv();
        requestLocusData();
    }

    Calendar calendar;
    Date today;
    SimpleDateFormat dateFormat;
    /**
     * The label reads "today" while the selected instant is less than 24 hours before today, and
     * the next-day button is disabled. For example, if today is 10:00 and the picker sets
     * yesterday's midnight, the gap is 34 hours and the date is shown; picking today's midnight
     * gives a 10-hour gap, which shows "today". A selected instant after today gives a negative
     * gap, which also reads as today.
     */
    private void setupDateTv() {
        if (today.getTime() - calendar.getTime().getTime() < 24 * 60 * 60 * 1000L) {
            today_tv.setText(R.string.today);
            next_day_tv.setEnabled(false);
        } else {
            today_tv.setText(dateFormat.format(calendar.getTime()));
            next_day_tv.setEnabled(true);
        }
    }

    /**
     * Shows progress until locusResult hides it, and sends the start and end times of the selected
     * day as computed by TimeUtil.
     */
    private void requestLocusData() {
        context.showProgress();
        String[] times = TimeUtil.getTodayStartAndEndTime(calendar.getTime());
        locusSubject.onNext(new String[]{times[0], times[1], "0"});
    }

    LocusDatePop locusDatePop;
    /**
     * The date popup is built once with today's date and reused. Choosing a date closes it, stops
     * and clears any track, and loads the chosen day.
     */
    @Click(R.id.locus_datetime_ll)
    void showDatetime() {
        if (locusDatePop == null) {
            locusDatePop = LocusDatePop.newInstance(context, today);
            locusDatePop.setListener(new OnDateSelectedListener() {
                @Override
                public void onDateSelected(@android.support.annotation.NonNull MaterialCalendarView widget, @android.support.annotation.NonNull CalendarDay date, boolean selected) {
                    locusDatePop.dismiss();

                    stopPlayLocus();
                    clearMap();

                    calendar.setTime(date.getDate());
                    setupDateTv();
                    requestLocusData();
                }
            });
        }
        locusDatePop.setSelectedDate(calendar.getTime());
        locusDatePop.showAsDropDown(locus_datetime_ll, 0, DensityUtil.dip2px(context, 10));
    }

    @Override
    public Observable<String[]> onClickLocus() {
        return locusSubject;
    }

    Rect mapRect;
    List<LocusResult.Data> locusData;
    PlayLocusRunnable locusRunnable;
    /**
     * Results that arrive while a track is playing are dropped, and so are results that arrive
     * after the user switched to location mode. An empty list only shows a toast. Otherwise the
     * container's drawing bounds are measured for MapUtil, the seekbar maximum is set to the
     * number of points, and a new runnable starting at the first point is run on a fresh thread.
     */
    @Override
    public void locusResult(final List<LocusResult.Data> locusData) {
        if (locusRunnable != null && locusRunnable.isPlaying()) return;
        context.hideProgress();
        if (location_button.isChecked()) return;
        if (locusData.size() == 0) {
            PromptUtil.toast(context, R.string.not_track_info);
            return;
        }

        this.locusData = locusData;
        mapRect = new Rect();
        infoWindowContainer.getDrawingRect(mapRect);
        locusRunnable = new PlayLocusRunnable(mHandler, locusData.get(0));
        locus_play_control_seekbar.setMax(locusData.size());
        locus_play_control_seekbar.setProgress(0);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        Thread thread = new Thread(locusRunnable);
        thread.start();
    }
    /**
     * locusPoints holds every point drawn so far. locusPointsCopy holds the points currently
     * counted as played; its size is the seekbar progress.
     */
    ArrayList<LocusResult.Data> locusPoints = new ArrayList<>();
    ArrayList<LocusResult.Data> locusPointsCopy = new ArrayList<>();
    @Override
    public void handleMessage(Message msg) {
        // The first time a point arrives it is drawn and added to both lists. If an already-drawn
        // point arrives again, it is removed from the copy when present and the camera moves to
        // its pre point, otherwise it is added back and the camera moves to it. For example, with
        // A, B, C drawn, progress is 3; if C is re-sent, C leaves the copy, the camera moves to B
        // and progress becomes 2; if C is sent once more, progress is 3 again. Dummy points hide
        // the window instead of showing it.
        switch (msg.what) {
            // next locus point from the playback thread
            case 0: {
                // After stopPlayLocus sets the runnable to null, messages still queued from the
                // old thread are ignored here.
                if (locusRunnable == null) return;
                LocusResult.Data data = (LocusResult.Data) msg.obj;
                if (!locusPoints.contains(data)) {
                    MapUtil.drawLocus(aMap, data, true, DensityUtil.dip2px(context, 3), mapRect);
                    infoWindow.hide();
                    locusPoints.add(data);
                    locusPointsCopy.add(data);
                } else {
                    if (locusPointsCopy.contains(data)) {
                        locusPointsCopy.remove(data);
                        data = data.pre;
                    } else {
                        locusPointsCopy.add(data);
                    }
                    if (data != null) {
                        float zoomLevel = aMap.getCameraPosition().zoom;
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(data.latLng, zoomLevel));
                        if (!data.isDummy) {
                            infoWindow.show(data, aMap);
                        } else {
                            infoWindow.hide();
                        }
                    }
                }
                locus_play_control_seekbar.setProgress(locusPointsCopy.size());
                break;
            }
            // playback finished: fit the whole locus on screen
            case 1:
                // When playback ends, the play icon is reset and the camera fits every non-dummy
                // point with 220 px of padding.
                if (locusRunnable == null) return;
                locus_play_control_play_iv.setBackgroundResource(R.drawable.icon_locus_play);
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (int i = 0, size = locusData.size(); i < size; i ++) {
                    LocusResult.Data data = locusData.get(i);
                    if (!data.isDummy) {
                        builder.include(data.latLng);
                    }
                }
                aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 220));
                break;
            // Posted by location() 3 seconds after the tap; resetLocationButton and locus() remove
            // it if they run first.
            case UNCHECK_LOCATION_BUTTON:
                location_button.setChecked(false);
                break;
        }
    }

    /**
     * Hands the runnable the final point of the track; stepping itself is done on the playback
     * side.
     */
    @Click(R.id.locus_play_control_pre_iv)
    void playPre() {
        if (locusRunnable != null) {
            locusRunnable.playPre(locusData.get(locusData.size() - 1));
        }
    }

    @Click(R.id.locus_play_control_next_iv)
    void playNext() {
        if (locusRunnable != null) {
            locusRunnable.playNext();
        }
    }

    /**
     * Toggles pause and resume. When reStart returns false, playback starts over: the map and both
     * point lists are cleared, the seekbar goes to 0, and a new runnable from the first point runs
     * on a new thread.
     */
    @Click(R.id.locus_play_control_play_iv)
    void play() {
        if (locusRunnable != null) {
            if (locusRunnable.isPlaying()) {
                locus_play_control_play_iv.setBackgroundResource(R.drawable.icon_locus_play);
                locusRunnable.pause();
            } else {
                locus_play_control_play_iv.setBackgroundResource(R.drawable.icon_locus_stop);
                boolean needDraw = locusRunnable.reStart();
                if (!needDraw) {
                    clearMap();
                    locusPoints.clear();
                    locusPointsCopy.clear();
                    locusRunnable = new PlayLocusRunnable(mHandler, locusData.get(0));
                    locus_play_control_seekbar.setProgress(0);
                    Thread thread = new Thread(locusRunnable);
                    thread.start();
                }
            }
        }
    }

    /**
     * Seekbar positions map to 1-based indexes into locusData. Nothing played yet counts as index
     * 1 with needDraw set, and a target of 0 counts as index 1 with needClear set. For example,
     * with 5 points played and the thumb released at 2, the runnable gets locusData[4] and
     * locusData[1] with the last flag false, meaning backwards. Exceptions are caught and printed.
     */
    private void seekTo(int target) {
        if (locusRunnable != null) {
            int current = locusPointsCopy.size();
            if (current == target) return;
            boolean needDraw = false;
            boolean needClear = false;
            if (current == 0) {
                needDraw = true;
                current = 1;
            }
            try {
                if (target == 0) {
                    needClear = true;
                    target = 1;
                }
                Logger.i("seekTo: " + target + ", max: " + locusData.size());
                locusRunnable.seekTo(locusData.get(current - 1), locusData.get(target - 1), needDraw, needClear, current < target);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private LatLng lastPhoneLocation;
    private Marker phoneLocationMarker;
    /**
     * aMap.clear() also removes the phone marker, so the marker is drawn again whenever the
     * phone-location toggle is on and a position is known.
     */
    private void clearMap() {
        infoWindow.hide();
        aMap.clear();
        if (showPhoneLocation && lastPhoneLocation != null) {
            phoneLocationMarker = MapUtil.drawPhoneLocation(aMap, lastPhoneLocation);
        }
    }

    /**
     * Empties both point lists, stops the runnable and drops it, so later playback messages and
     * controls have no effect.
     */
    private void stopPlayLocus() {
        locusPoints.clear();
        locusPointsCopy.clear();
        if (locusRunnable != null) {
            locusRunnable.stopPlay();
            locusRunnable = null;
        }
    }

    private LocationResult.Data lastLocation;
    @Override
    public void showLastLocation(LocationResult.Data data, boolean focus) {
        this.lastLocation = data;
        if (!locus_button.isChecked()) {
            boolean isShowWindow = infoWindow.isShowing();
            clearMap();
            MapUtil.drawLocation(aMap, data);
            if (focus) {
                MapUtil.setMapCenter(aMap, data.latLng);
                infoWindow.show(data, aMap);
            } else if (isShowWindow) {
                infoWindow.show(data, aMap);
            }
        }
    }

    @Override
    public void setStepCount(QueryStepDayListResult.Data data) {
        infoWindow.setStepCount(data.todayStep);
    }

    @Override
    public ViewGroup getInfoWindowContainer() {
        return infoWindowContainer;
    }

    @Override
    public void onDestroy() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        stopPlayLocus();
    }

    private boolean showPhoneLocation;
    /**
     * Toggles the phone marker and tells the subscriber the new state, so it can start or stop
     * supplying positions through phoneLocationResult.
     */
    @Click(R.id.show_phone_location)
    void showPhoneLocation() {
        if (showPhoneLocation) {
            showPhoneLocation = false;
            phone_location_iv.setImageResource(R.drawable.icon_phone_location_unchecked);
            phoneLocationSubject.onNext(false);
            if (phoneLocationMarker != null) {
                phoneLocationMarker.remove();
                phoneLocationMarker = null;
            }
        } else {
            showPhoneLocation = true;
            phone_location_iv.setImageResource(R.drawable.icon_phone_location_checked);
            phoneLocationSubject.onNext(true);
            if (lastPhoneLocation != null) {
                phoneLocationMarker = MapUtil.drawPhoneLocation(aMap, lastPhoneLocation);
            }
        }
    }

    @Override
    public Observable<Boolean> onClickPhoneLocation() {
        return phoneLocationSubject;
    }

    @Override
    public void phoneLocationResult(double latlng[]) {
        lastPhoneLocation = new LatLng(latlng[0], latlng[1]);
        if (showPhoneLocation) {
            if (phoneLocationMarker == null) {
                phoneLocationMarker = MapUtil.drawPhoneLocation(aMap, lastPhoneLocation);
            } else {
                phoneLocationMarker.setPosition(lastPhoneLocation);
            }
        }
    }

    @Override
    public void onStart() {
        if (callViewDelegate == null) {
            callViewDelegate = new CallViewDelegate(context);
        }
        CallManager.setCallViewDelegate(callViewDelegate);
    }

    @Override
    public void onStop() {
        CallManager.clearCallViewDelegate(callViewDelegate);
    }
}
