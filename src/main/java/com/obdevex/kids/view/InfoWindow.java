/*
 * Manages a custom card shown over an AMap map for one terminal: it is inflated into the container
 * the EventHandler supplies and moved by hand to sit above a map coordinate. The constructor
 * builds the card and its tap handlers once. Each show call fills the card from a track point or a
 * live location, stores the coordinate and fades the card in, and update re-projects that
 * coordinate so the card follows the map while visible. The static helpers turn raw fields into
 * text and icons, and visibility alone decides whether the card counts as showing.
 */
package com.obdevex.kids.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.obdevex.kids.R;
import com.obdevex.kids.dialog.MapNaviDialog;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.call.CallManager;
import com.obdevex.kids.network.response.LocationResult;
import com.obdevex.kids.network.response.LocusResult;
import com.obdevex.kids.ui.pedometer.PedometerActivity_;
import com.obdevex.kids.utils.DensityUtil;
import com.facebook.drawee.view.SimpleDraweeView;

public class InfoWindow {

    /**
     * Gap in pixels between the projected point and the card's bottom edge, set by whichever show
     * ran last.
     */
    private int offsetY;
    private int dp30;
    private Activity context;
    private Terminal terminal;
    private ViewHolder holder;
    private EventHandler delegate;
    /**
     * Coordinate the card is anchored to; null until the first show call.
     */
    private LatLng position;

    public interface EventHandler {
        ViewGroup getInfoWindowContainer();
    }

    public void setTerminal(Terminal terminal) {
        this.terminal = terminal;
    }

    public InfoWindow(Activity context, Terminal terminal, EventHandler delegate) {
        this.context = context;
        this.terminal = terminal;
        this.delegate = delegate;
        dp30 = DensityUtil.dip2px(context, 30);
        init();
    }

    private void init() {
        View custom_info_window = View.inflate(context, R.layout.info_window, null);
        // The card is 260 dp wide and wraps its height; updateInfoWindow centres it using
        // getWidth.
        int width = DensityUtil.dip2px(context, 260);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The delegate is asked for its container during construction, so that container must
        // already exist when the InfoWindow is created.
        delegate.getInfoWindowContainer().addView(custom_info_window, lp);

        holder = new ViewHolder();
        holder.infoWindow = custom_info_window;
        holder.position_type_iv = (ImageView) custom_info_window.findViewById(R.id.position_type_iv);
        holder.date_tv = (TextView) custom_info_window.findViewById(R.id.date_tv);
        holder.time_tv = (TextView) custom_info_window.findViewById(R.id.time_tv);
        holder.battery_tv = (TextView) custom_info_window.findViewById(R.id.battery_tv);
        holder.battery_iv = (ImageView) custom_info_window.findViewById(R.id.battery_iv);
        holder.icon_sdv = (SimpleDraweeView) custom_info_window.findViewById(R.id.icon_sdv);
        // Icon and name are set once here; setTerminal later changes only the field, which the
        // call, step and navigation handlers and setWorkMode read, but not these two views.
        holder.icon_sdv.setImageURI(terminal.icon);
        holder.name_tv = (TextView) custom_info_window.findViewById(R.id.name_tv);
        holder.name_tv.setText(terminal.name);
        holder.address_tv = (TextView) custom_info_window.findViewById(R.id.address_tv);
        holder.state_tv = (TextView) custom_info_window.findViewById(R.id.state_tv);
        holder.call_iv = (ImageView) custom_info_window.findViewById(R.id.call_iv);
        holder.navigation_tv = (TextView) custom_info_window.findViewById(R.id.navigation_tv);
        holder.step_count_tv = (TextView) custom_info_window.findViewById(R.id.step_count_tv);
        holder.notice_tv = (TextView) custom_info_window.findViewById(R.id.notice_tv);
        holder.step_count_ll = custom_info_window.findViewById(R.id.step_count_ll);

        holder.call_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallManager.checkVideoPayState(terminal);
            }
        });
        // The step row is tappable only when pedometer is 1; otherwise INVISIBLE hides it but
        // keeps its space in the layout.
        if (terminal.pedometer == 1) {
            holder.step_count_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PedometerActivity_.class);
                    intent.putExtra("terminal", terminal);
                    context.startActivity(intent);
                }
            });
        } else {
            holder.step_count_ll.setVisibility(View.INVISIBLE);
        }

        holder.navigation_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built on each tap, with the position the window shows now.
                new MapNaviDialog(context, terminal.name, position).show();
            }
        });
    }

    public void setStepCount(int stepCount) {
        holder.step_count_tv.setText(String.valueOf(stepCount));
    }

    public void show(LocusResult.Data locus, AMap aMap) {
        // A point missing its pre or its next neighbour lifts the card 30 dp above it; a point
        // with both sits with no gap.
        if (locus.pre == null || locus.next == null) {
            offsetY = dp30;
        } else {
            offsetY = 0;
        }
        position = locus.latLng;
        setDate(holder.date_tv, holder.time_tv, locus.dateTime);
        setBattery(holder.battery_iv, holder.battery_tv, locus.battery, locus.batteryBar);
        setPositionType(holder.position_type_iv, locus.positiontype);
        holder.address_tv.setText(locus.address);

        setWorkMode(holder.state_tv, terminal.workmode);
        // Track points never show the notice; only a live location with status 2 does.
        holder.notice_tv.setVisibility(View.GONE);

        updateInfoWindow(true, aMap);
    }

    public void show(LocationResult.Data location, AMap aMap) {
        // Live locations always use a 20 dp gap.
        offsetY = DensityUtil.dip2px(context, 20);
        position = location.latLng;
        setDate(holder.date_tv, holder.time_tv, location.datetime);
        setBattery(holder.battery_iv, holder.battery_tv, location.battery, location.batteryBar);
        setPositionType(holder.position_type_iv, location.positiontype);
        holder.address_tv.setText(location.address);

        setWorkMode(holder.state_tv, terminal.workmode);
        holder.notice_tv.setVisibility(location.status == 2 ? View.VISIBLE : View.GONE);
        updateInfoWindow(true,aMap);
    }

    public void update(AMap aMap) {
        if (isShowing()) {
            updateInfoWindow(false,aMap);
        }
    }


    /**
     * Positions the card from the stored coordinate; when appear is true it also makes the card
     * visible and fades it in from transparent over 400 ms, while update passes false so
     * repositioning does not restart the fade.
     */
    private void updateInfoWindow(boolean appear, AMap aMap) {
        Point point = null;
        // A projection failure is printed and swallowed, leaving the card where it was.
        try {
            point = aMap.getProjection().toScreenLocation(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (point != null) {
            // The card's bottom edge sits offsetY above the point, with its centre lined up on it.
            // Example: point (500, 800), card 520 by 300 px, offset 60 gives translationX 500 -
            // 260 = 240 and translationY 800 - 300 - 60 = 440.
            holder.infoWindow.setTranslationY(point.y - holder.infoWindow.getHeight() - offsetY);
            holder.infoWindow.setTranslationX(point.x - holder.infoWindow.getWidth() / 2);
            if (appear) {
                holder.infoWindow.setVisibility(View.VISIBLE);
                holder.infoWindow.setAlpha(0.0f);
                holder.infoWindow.animate().alpha(1.0f).setDuration(400).start();
            }
        }
    }

    // 更新日期及时间
    private static void setDate(TextView date_tv, TextView time_tv, String datetime) {
        // A non-empty value needs at least 12 characters or substring throws. The second insert is
        // at 7 because the first shifted the text by one: "ABCDEFGH" becomes "ABCD-EF-GH", and
        // characters 8 to 11, "IJKL", become "IJ:KL". An empty or null value leaves both views as
        // they were.
        if (!TextUtils.isEmpty(datetime)) {
            String date = new StringBuilder(datetime.substring(0, 8)).insert(4, "-").insert(7, "-").toString();
            date_tv.setText(date);

            String time = new StringBuilder(datetime.substring(8, 12)).insert(2, ":").toString();
            time_tv.setText(time);
        }
    }

    // 设置电量
    public static void setBattery(ImageView battery_iv, TextView battery_tv, int battery, int batteryBar) {
        battery_tv.setText(battery + "%");
        // A positive batteryBar wins over the percentage: bars 1 to 4 map to battery_0 to
        // battery_3 and any higher bar to battery_4. With a zero or negative bar the percentage is
        // checked against 79, 56, 42 and 35; for example 50% falls between 42 and 56 and shows
        // battery_2.
        if (batteryBar > 0) {
            switch (batteryBar) {
                case 1:
                    battery_iv.setBackgroundResource(R.drawable.battery_0);
                    break;
                case 2:
                    battery_iv.setBackgroundResource(R.drawable.battery_1);
                    break;
                case 3:
                    battery_iv.setBackgroundResource(R.drawable.battery_2);
                    break;
                case 4:
                    battery_iv.setBackgroundResource(R.drawable.battery_3);
                    break;
                default:
                    battery_iv.setBackgroundResource(R.drawable.battery_4);
                    break;
            }
        } else {
            if (battery >= 79) {
                battery_iv.setBackgroundResource(R.drawable.battery_4);
            } else if (battery >= 56) {
                battery_iv.setBackgroundResource(R.drawable.battery_3);
            } else if (battery >= 42) {
                battery_iv.setBackgroundResource(R.drawable.battery_2);
            } else if (battery >= 35) {
                battery_iv.setBackgroundResource(R.drawable.battery_1);
            } else {
                battery_iv.setBackgroundResource(R.drawable.battery_0);
            }
        }
    }

    // 1-gps 2-lbs 3-wifi
    private static void setPositionType(ImageView position_type_iv, int positiontype) {
        // Any other type leaves the previous icon in place.
        switch (positiontype) {
            case 1: // gps
                position_type_iv.setImageResource(R.drawable.info_window_gps);
                break;
            case 2: // lbs
                position_type_iv.setImageResource(R.drawable.info_window_lbs);
                break;
            case 3: // wifi
                position_type_iv.setImageResource(R.drawable.info_window_wifi);
                break;
        }
    }

    private static void setWorkMode(TextView state_tv, String workmode) {
        // Calling equals on the literal means a null workmode takes the else branch and shows
        // location_smart.
        if ("4@0".equals(workmode)) {
            state_tv.setText(R.string.location_hand);
        } else {
            state_tv.setText(R.string.location_smart);
        }
    }

    public boolean isShowing() {
        // Only VISIBLE counts; hide uses INVISIBLE, so update stops moving the card until the next
        // show.
        return holder.infoWindow.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        holder.infoWindow.setVisibility(View.INVISIBLE);
    }

    /**
     * Caches the card's views so show and the setters need no further findViewById lookups.
     */
    static class ViewHolder {

        View infoWindow;
        View step_count_ll;
        TextView name_tv;
        TextView address_tv;
        TextView state_tv;
        TextView step_count_tv;
        TextView notice_tv;
        TextView date_tv;
        TextView time_tv;
        TextView navigation_tv;
        ImageView battery_iv;
        TextView battery_tv;
        ImageView call_iv;
        ImageView position_type_iv;
        SimpleDraweeView icon_sdv;
    }
}
