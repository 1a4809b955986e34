/*
 * Builds one ViewPager page per terminal, each with a map, name, icon, battery, steps, location
 * time, weather and a row of feature tiles, and routes every tap on them to a single Listener.
 * Pages are inflated fresh in instantiateItem, tagged with a ViewHolder and cached by terminal id
 * in viewCache until destroyItem drops them. The latest step, location and weather results are
 * kept in one field each. setStepCount, setLocation and setWeather store them and redraw the
 * matching cached page at once, while a page created later picks them up in bindData. Each page's
 * map is handed to MapManager on bind and taken back on destroy.
 */
package com.obdevex.kids.ui.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.SimpleArrayMap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.obdevex.kids.R;
import com.obdevex.kids.entities.HFForecastWeather;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.entities.Weather;
import com.obdevex.kids.logic.MapManager;
import com.obdevex.kids.network.response.LocationResult;
import com.obdevex.kids.network.response.QueryStepDayListResult;
import com.obdevex.kids.utils.DensityUtil;
import com.obdevex.kids.utils.MapUtil;
import com.obdevex.kids.view.InfoWindow;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;

public class TerminalPagerAdapter extends PagerAdapter{

    /**
     * Static table shared by every instance. The keys are forecast condition codes from
     * cond.code_d. A code missing here, such as "505", means the page shows no icon.
     */
    private static SimpleArrayMap<String,Integer> mapping = new SimpleArrayMap<>();

    /**
     * Inflates pager_watch for each page; its Context also supplies the patterns and the icon size
     * that the constructor reads once.
     */
    private LayoutInflater inflater;
    /**
     * Held by reference as given to setTerminals; it is null until then, and getCount reports that
     * as zero pages.
     */
    private List<Terminal> list;
    /**
     * Single receiver of all page taps. Handlers read it at click time, so a listener set after
     * pages exist still gets their clicks, and while it is null taps do nothing.
     */
    private Listener listener;

    /**
     * Format strings read once in the constructor: pedometer gets todayStep, location gets month,
     * day, hour and minute, application gets the terminal name.
     */
    private String pedometerPattern;
    private String locationPattern;
    private String applicationPattern;

    /**
     * Maps terminal id to page view for pages that are currently instantiated. getView fills it,
     * destroyItem empties it by value, and showSufei, hideSufei and the three setters walk it.
     */
    private HashMap<String,View> viewCache = new HashMap<>();

    /**
     * Only the latest result of each kind is kept, whichever terminal it belongs to. A page uses
     * it only when the terminal ids match, so a result for another terminal replaces it.
     */
    private QueryStepDayListResult.Data pedometerData;
    private LocationResult.Data locationData;
    private Weather weather;

    /**
     * Receives each page's map in bindData and loses it in destroyItem; the two calls stay paired
     * per page.
     */
    private MapManager mapManager;

    /**
     * Side length in pixels of the square weather icon, converted from 30 dp once per adapter.
     */
    private final int weatherIconSize;

    static {
        mapping.put("100", R.drawable.weather_100_s);
        mapping.put("101", R.drawable.weather_101_s);
        mapping.put("102", R.drawable.weather_102_s);
        mapping.put("103", R.drawable.weather_103_s);
        mapping.put("104", R.drawable.weather_104_s);
        mapping.put("200", R.drawable.weather_200_s);
        mapping.put("201", R.drawable.weather_201_s);
        mapping.put("202", R.drawable.weather_202_s);
        mapping.put("203", R.drawable.weather_203_s);
        mapping.put("204", R.drawable.weather_204_s);
        mapping.put("205", R.drawable.weather_205_s);
        mapping.put("206", R.drawable.weather_206_s);
        mapping.put("207", R.drawable.weather_207_s);
        mapping.put("208", R.drawable.weather_208_s);
        mapping.put("209", R.drawable.weather_209_s);
        mapping.put("210", R.drawable.weather_210_s);
        mapping.put("211", R.drawable.weather_211_s);
        mapping.put("212", R.drawable.weather_212_s);
        mapping.put("213", R.drawable.weather_213_s);
        mapping.put("300", R.drawable.weather_300_s);
        mapping.put("301", R.drawable.weather_301_s);
        mapping.put("302", R.drawable.weather_302_s);
        mapping.put("303", R.drawable.weather_303_s);
        mapping.put("304", R.drawable.weather_304_s);
        mapping.put("305", R.drawable.weather_305_s);
        mapping.put("306", R.drawable.weather_306_s);
        mapping.put("307", R.drawable.weather_307_s);
        mapping.put("308", R.drawable.weather_308_s);
        mapping.put("309", R.drawable.weather_309_s);
        mapping.put("310", R.drawable.weather_310_s);
        mapping.put("311", R.drawable.weather_311_s);
        mapping.put("312", R.drawable.weather_312_s);
        mapping.put("313", R.drawable.weather_313_s);
        mapping.put("400", R.drawable.weather_400_s);
        mapping.put("401", R.drawable.weather_401_s);
        mapping.put("402", R.drawable.weather_402_s);
        mapping.put("403", R.drawable.weather_403_s);
        mapping.put("404", R.drawable.weather_404_s);
        mapping.put("405", R.drawable.weather_405_s);
        mapping.put("406", R.drawable.weather_406_s);
        mapping.put("407", R.drawable.weather_407_s);
        mapping.put("500", R.drawable.weather_500_s);
        mapping.put("501", R.drawable.weather_501_s);
        mapping.put("502", R.drawable.weather_502_s);
        mapping.put("503", R.drawable.weather_503_s);
        mapping.put("504", R.drawable.weather_504_s);
        mapping.put("506", R.drawable.weather_506_s);
        mapping.put("507", R.drawable.weather_507_s);
        mapping.put("508", R.drawable.weather_508_s);
        mapping.put("900", R.drawable.weather_900_s);
        mapping.put("901", R.drawable.weather_901_s);
        mapping.put("999", R.drawable.weather_999_s);
    }

    /**
     * The patterns and the icon size all come from the inflater's Context and are never reread for
     * the adapter's lifetime.
     */
    public TerminalPagerAdapter(LayoutInflater inflater, MapManager mapManager) {
        this.inflater = inflater;
        this.mapManager = mapManager;
        Context context = inflater.getContext();
        pedometerPattern = context.getString(R.string.pedometer_pattern);
        locationPattern = context.getString(R.string.location_pattern);
        applicationPattern = context.getString(R.string.name_s_application);
        weatherIconSize = DensityUtil.dip2px(context,30.0F);
    }

    /**
     * getItemPosition returns POSITION_NONE, so this notify makes the pager destroy and re-create
     * every page. All views, cache entries and map registrations are then rebuilt from the new
     * list.
     */
    public void setTerminals(List<Terminal> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * position indexes straight into the list, so it must lie within 0..getCount()-1 and
     * setTerminals must have run first.
     */
    public Terminal getCurrentTerminal(int position){
        return list.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every existing page as stale on notifyDataSetChanged, because pages are built for
        // one terminal and are never rebound to a new position.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return list == null?0:list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object that instantiateItem returns is the page view itself, so an identity
        // check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new page is inflated on every call; nothing is recycled between positions.
        View view = getView(container,position);
        container.addView(view,0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View)object;
        // Depends on the tag set in getView; the holder gives access to the map that bindData
        // registered.
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        mapManager.remove(viewHolder.map);
        // Removes by value, not by terminal id. If a newer page for the same terminal has already
        // replaced this entry, that newer mapping stays.
        viewCache.values().remove(view);
        container.removeView(view);
    }

    private View getView(final ViewGroup container, int position) {
        // attachToRoot is false because instantiateItem adds the view itself.
        View view = inflater.inflate(R.layout.pager_watch,container,false);
        ViewHolder viewHolder = new ViewHolder(view);
        // The tag is how destroyItem, showSufei, hideSufei and the setters get the holder back
        // from a cached view.
        view.setTag(viewHolder);
        Terminal terminal = list.get(position);
        // A duplicate terminal id overwrites the earlier entry, so the setters can reach only the
        // last page built for that id.
        viewCache.put(terminal.terminalid,view);

        // The first page hides only the left side and the last only the right; with a single
        // terminal both checks match and both sides are hidden.
        if(position == 0){
            viewHolder.sufei_left.setVisibility(View.INVISIBLE);
        }

        if(position == getCount() - 1){
            viewHolder.sufei_right.setVisibility(View.INVISIBLE);
        }

        // Runs after the tag is set, since bindData reads the holder back from it.
        bindData(view, terminal);
        return view;
    }

    /**
     * 显示两侧 sufei 背景
     */
    public void showSufei(){
        // Applies to every page the pager holds now.
        for(View view:viewCache.values()){
            ViewHolder viewHolder = (ViewHolder)view.getTag();
            viewHolder.sufei_left.setBackgroundResource(R.drawable.sufei_left);
            viewHolder.sufei_right.setBackgroundResource(R.drawable.sufei_right);
        }
    }
    /**
     * 隐藏两侧 sufei 背景
     */
    public void hideSufei(){
        // Only pages cached at the moment of the call are touched; pages inflated afterwards keep
        // whatever background pager_watch gives them.
        for(View view:viewCache.values()){
            ViewHolder viewHolder = (ViewHolder)view.getTag();
            viewHolder.sufei_left.setBackground(null);
            viewHolder.sufei_right.setBackground(null);
        }
    }

    private void bindData(View view, final Terminal terminal) {
        final ViewHolder viewHolder = (ViewHolder) view.getTag();
        // Registered on every bind, including each rebuild after setTerminals.
        mapManager.add(viewHolder.map);
        viewHolder.icon_sdv.setImageURI(terminal.icon);
        viewHolder.name_tv.setText(terminal.name);

        // This visibility is set first because the pedometer, location and weather binders below
        // all check location_hand_tv to decide what to show. With workmode "4@0" the hand prompt
        // takes the place of the weather text.
        if("4@0".equals(terminal.workmode)){
            viewHolder.location_hand_tv.setVisibility(View.VISIBLE);
            viewHolder.weather_tv.setVisibility(View.INVISIBLE);
        }else{
            viewHolder.location_hand_tv.setVisibility(View.INVISIBLE);
            viewHolder.weather_tv.setVisibility(View.VISIBLE);
        }

        // 填充步行信息
        if(pedometerData != null && pedometerData.terminalid.equals(terminal.terminalid)){
            // Only a stored result for this same terminal is applied; for any other terminal the
            // step text stays as inflated until setStepCount arrives for it.
            bindData(viewHolder,pedometerData);
        }

        // 填充位置信息
        if(locationData != null && locationData.terminalid.equals(terminal.terminalid)) {
            bindData(viewHolder,locationData);
        }

        // 填充天气信息
        if(weather != null && weather.terminalid.equals(terminal.terminalid)){
            bindData(viewHolder,weather);
        }

        // 绑定事件
        viewHolder.icon_sdv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onClickIcon();
                }
            }
        });
        viewHolder.call_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onClickCall();
                }
            }
        });
        viewHolder.phone_book_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onClickPhoneBook();
                }
            }
        });
        viewHolder.tools_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onClickTools();
                }
            }
        });

        // The whole map area acts as one button; the tapped LatLng is ignored.
        viewHolder.map.getMap().setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if(listener != null) {
                    listener.onClickMap();
                }
            }
        });

        //步行
        viewHolder.pedometer_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onClickPedometer();
                }
            }
        });

        //天气
        viewHolder.weather_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onClickWeather();
                }
            }
        });

        viewHolder.application_label_tv.setText(String.format(applicationPattern,terminal.name));

        viewHolder.application_1_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onClickGrowUp();
                }
            }
        });
        // Tile visibility follows flags on the terminal. Tile 2 needs url_download exactly 1, tile
        // 3 any non-zero q_a, and tile 4 heart_rate exactly 1. Tile 1 is always shown and tile 5
        // always hidden. A hidden tile gets no click listener.
        if(terminal.url_download == 1) {
            viewHolder.application_2_rl.setVisibility(View.VISIBLE);
            viewHolder.application_2_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickOscard();
                    }
                }
            });
        }else{
            viewHolder.application_2_rl.setVisibility(View.GONE);
        }

        if(terminal.q_a != 0) {
            viewHolder.application_3_rl.setVisibility(View.VISIBLE);
            viewHolder.application_3_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickQuestion();
                    }
                }
            });
        }else{
            viewHolder.application_3_rl.setVisibility(View.GONE);
        }

        if(terminal.heart_rate == 1) {
            //心率
            viewHolder.application_4_rl.setVisibility(View.VISIBLE);
            viewHolder.application_4_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClickHeartRate();
                    }
                }
            });
        }else{
            viewHolder.application_4_rl.setVisibility(View.GONE);
        }

        viewHolder.application_5_rl.setVisibility(View.GONE);
    }

    private void bindData(ViewHolder viewHolder, Weather weather) {

        // An empty forecast list hides the weather text. Otherwise only the first forecast entry
        // is shown, for example "12-20℃", unless the hand prompt stands in its place.
        if(weather.daily_forecast.size() < 1){
            viewHolder.weather_tv.setVisibility(View.INVISIBLE);
        }else {

            // Keeps the hand prompt exclusive: the weather text is shown again only when the
            // workmode check in bindData left the prompt hidden.
            if(viewHolder.location_hand_tv.getVisibility() != View.VISIBLE) {
                viewHolder.weather_tv.setVisibility(View.VISIBLE);
            }
            HFForecastWeather hfForecastWeather =  weather.daily_forecast.get(0);
            viewHolder.weather_tv.setText(hfForecastWeather.tmp.min + "-" + hfForecastWeather.tmp.max + "℃");

            // Keyed by cond.code_d of the first forecast. For example, "300" maps to
            // weather_300_s, which is drawn above the text as a square of weatherIconSize.
            Integer drawableRes = mapping.get(hfForecastWeather.cond.code_d);
            if (drawableRes != null) {
                Drawable drawable = ContextCompat.getDrawable(viewHolder.weather_tv.getContext(),drawableRes);
                // setCompoundDrawables draws with the drawable's own bounds, so they must be set
                // before the call or the icon has no size.
                drawable.setBounds(0,0,weatherIconSize,weatherIconSize);
                viewHolder.weather_tv.setCompoundDrawables(null,drawable,null,null);
            } else {
                // Clears any icon left from an earlier bind when the new code has no entry.
                viewHolder.weather_tv.setCompoundDrawables(null,null,null,null);
            }
        }
    }

    private void bindData(ViewHolder viewHolder,LocationResult.Data data) {

        // While the hand prompt is shown, a fixed prompt text replaces the time, and the battery
        // and power-off views are left as they are.
        if(viewHolder.location_hand_tv.getVisibility()!= View.VISIBLE) {
            viewHolder.location_tv.setText(getDatetime(data.datetime));

            // 关机
            if (data.status == 2) {
                viewHolder.battery_iv.setVisibility(View.INVISIBLE);
                viewHolder.battery_tv.setVisibility(View.INVISIBLE);
                viewHolder.power_off_tv.setVisibility(View.VISIBLE);
            } else {
                InfoWindow.setBattery(viewHolder.battery_iv, viewHolder.battery_tv, data.battery, data.batteryBar);
                // Both branches set every battery-related view explicitly, so a rebind after a
                // status change undoes the other branch.
                viewHolder.power_off_tv.setVisibility(View.INVISIBLE);
                viewHolder.battery_iv.setVisibility(View.VISIBLE);
                viewHolder.battery_tv.setVisibility(View.VISIBLE);
            }
        }else{
            viewHolder.location_tv.setText("我在这里哦！点我");
        }
        viewHolder.location_tv.setVisibility(View.VISIBLE);

        // Clearing first removes markers from the previous location, so only the newest position
        // is drawn before the map is centred on it.
        viewHolder.map.getMap().clear();
        MapUtil.drawLocation(viewHolder.map.getMap(), data);
        MapUtil.setMapCenter(viewHolder.map.getMap(), data.latLng);
    }

    private void bindData(ViewHolder viewHolder,QueryStepDayListResult.Data data) {
        // While the hand prompt is shown nothing is written, and pedometer_tv keeps its inflated
        // state.
        if(viewHolder.location_hand_tv.getVisibility() != View.VISIBLE) {
            viewHolder.pedometer_tv.setText(String.format(pedometerPattern, data.todayStep));
            viewHolder.pedometer_tv.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Stores the result even when no page for its terminal exists yet, so a page created later
     * applies it in bindData. data must be non-null because its terminalid is read.
     */
    public void setStepCount(QueryStepDayListResult.Data data) {
        this.pedometerData = data;

        View view = viewCache.get(data.terminalid);

        if(view != null) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            bindData(viewHolder, data);
        }
    }

    /**
     * Same flow as setStepCount; the cached page gets its time, battery and map redrawn.
     */
    public void setLocation(LocationResult.Data data) {
        this.locationData = data;

        View view = viewCache.get(data.terminalid);

        if(view != null) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            bindData(viewHolder, data);
        }
    }

    /**
     * Reads fixed character positions and ignores the first four. Positions 4-6 (month) and 6-8
     * (day) are parsed to int, which drops leading zeros, while 8-10 (hour) and 10-12 (minute)
     * stay strings. With "0305" then "0907" at those spots, the pattern gets 3, 5, "09", "07". A
     * string shorter than 12 characters throws StringIndexOutOfBoundsException, and a non-digit
     * month or day throws NumberFormatException.
     */
    private String getDatetime(String datetime) {
        int month = Integer.parseInt(datetime.substring(4, 6));
        int day = Integer.parseInt(datetime.substring(6, 8));
        String hour = datetime.substring(8, 10);
        String minute = datetime.substring(10, 12);
        return String.format(locationPattern, month, day, hour, minute);
    }

    /**
     * Looks up each child view once per inflated page. The binders use these fields without null
     * checks, so every id must be present in pager_watch.
     */
    private static class ViewHolder {

        public final SimpleDraweeView icon_sdv;
        public final TextView name_tv;
        public final TextView weather_tv;
        public final TextView battery_tv;
        public final ImageView battery_iv;
        public final TextureMapView map;
        public final View enlarge_map_view;
        public final TextView pedometer_tv;
        public final TextView location_tv;
        public final View call_view;
        public final View phone_book_view;
        public final View tools_view;
        public final View power_off_tv;
        private final View location_hand_tv;

        private TextView application_label_tv;
        private View application_1_rl;
        private View application_2_rl;
        private View application_3_rl;
        private View application_4_rl;
        private View application_5_rl;

        private View sufei_left;
        private View sufei_right;

        public ViewHolder(View view) {
            icon_sdv = (SimpleDraweeView) view.findViewById(R.id.icon_sdv);
            name_tv = (TextView) view.findViewById(R.id.name_tv);
            weather_tv = (TextView) view.findViewById(R.id.weather_tv);
            battery_tv = (TextView) view.findViewById(R.id.battery_tv);
            battery_iv = (ImageView) view.findViewById(R.id.battery_iv);
            map = (TextureMapView)view.findViewById(R.id.map);
            enlarge_map_view = view.findViewById(R.id.enlarge_map_view);
            pedometer_tv = (TextView) view.findViewById(R.id.pedometer_tv);
            location_tv = (TextView) view.findViewById(R.id.location_tv);
            call_view = view.findViewById(R.id.call_view);
            phone_book_view = view.findViewById(R.id.phone_book_view);
            tools_view = view.findViewById(R.id.tools_view);
            power_off_tv = view.findViewById(R.id.power_off_tv);
            location_hand_tv = view.findViewById(R.id.location_hand_tv);

            application_label_tv = (TextView) view.findViewById(R.id.application_label_tv);
            application_1_rl = view.findViewById(R.id.application_1_rl);
            application_2_rl = view.findViewById(R.id.application_2_rl);
            application_3_rl = view.findViewById(R.id.application_3_rl);
            application_4_rl = view.findViewById(R.id.application_4_rl);
            application_5_rl = view.findViewById(R.id.application_5_rl);
            sufei_left = view.findViewById(R.id.sufei_left);
            sufei_right = view.findViewById(R.id.sufei_right);
        }
    }

    /**
     * Same flow as setStepCount for weather; only the first daily forecast entry is ever read.
     */
    public void setWeather(Weather weather) {
        this.weather = weather;

        View view = viewCache.get(weather.terminalid);

        if(view != null) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            bindData(viewHolder, weather);
        }
    }


    public void setListener(Listener listener){
        this.listener = listener;
    }

    /**
     * One callback per page control, named after the control or the screen it opens.
     * onClickActionButton11 is fired by no control.
     */
    public interface Listener{
        void onClickIcon();
        void onClickCall();
        void onClickPhoneBook();
        void onClickTools();
        void onClickMap();
        void onClickPedometer();
        void onClickWeather();
        void onClickGrowUp();
        void onClickOscard();
        void onClickQuestion();
        void onClickHeartRate();
        void onClickActionButton11();
    }
}
