package com.obdevex.kids.ui.weather;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.HFForecastWeather;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.entities.Weather;
import com.obdevex.kids.logic.GeocodeService;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.request.GetheWeatherByCityParams;
import com.obdevex.kids.network.request.LocationParams;
import com.obdevex.kids.network.response.LocationResult;
import com.obdevex.kids.network.socket.BetterSocketEngine;
import com.obdevex.kids.network.socket.StringSocketEngine;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.utils.ThreadTransformer;
import com.obdevex.kids.view.Title;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * The forecast of the city the watch is in, fetched as CoreService fetches it: the watch's
 * position, its city, then getheweatherbycity on the weather socket.
 */
@EActivity(R.layout.activity_weather)
public class WeatherActivity extends ThemedActivity {
    @Extra("terminal")
    Terminal terminal;
    @ViewById
    Title title;
    @ViewById
    TextView city_tv;
    @ViewById
    LinearLayout days_ll;
    private Disposable disposable;

    @AfterViews
    void afterViews() {
        title.setTitle(getString(R.string.h_weather_title, terminal.name));
        title.setLeftButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        disposable = Observable.create(new ObservableOnSubscribe<Weather>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Weather> e) throws Exception {
                NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();
                LocationResult location = networkClient.socketBlockingRequest(LocationResult.class, new LocationParams(new AppDefault().getUserkey(), terminal.terminalid));
                String[] city = null;
                if (location != null && location.code == 0 && !location.result.isEmpty()) {
                    LocationResult.Data data = location.result.get(0);
                    city = GeocodeService.getInstance().getCity(data.googleLat / 1000000.0, data.googleLng / 1000000.0);
                }
                if (city == null) {
                    throw new Exception("no city");
                }
                BetterSocketEngine<String> socketEngine = new BetterSocketEngine<>(new StringSocketEngine(System.getProperty("kids.weather.host", "203.0.113.10"), 11645));
                JSONObject jsonObject = new JSONObject(socketEngine.request(networkClient.getGson().toJson(new GetheWeatherByCityParams(city[0]))));
                JSONObject jsonObject1 = jsonObject.getJSONArray(jsonObject.keys().next()).getJSONObject(0);
                Weather weather = new Weather();
                weather.terminalid = terminal.terminalid;
                weather.cityName = jsonObject1.getJSONObject("basic").getString("city");
                weather.daily_forecast = networkClient.getGson().fromJson(jsonObject1.getJSONArray("daily_forecast").toString(), new TypeToken<List<HFForecastWeather>>() {
                }.getType());
                e.onNext(weather);
                e.onComplete();
            }
        }).compose(new ThreadTransformer<Weather>()).subscribe(new Consumer<Weather>() {
            @Override
            public void accept(@NonNull Weather weather) throws Exception {
                show(weather);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                PromptUtil.toast(WeatherActivity.this, R.string.try_again_later);
            }
        });
    }

    private void show(Weather weather) {
        city_tv.setText(weather.cityName);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (HFForecastWeather day : weather.daily_forecast) {
            View row = inflater.inflate(R.layout.item_weather, days_ll, false);
            ((TextView) row.findViewById(R.id.date_tv)).setText(day.date);
            ((TextView) row.findViewById(R.id.cond_tv)).setText(day.cond.txt_d);
            ((TextView) row.findViewById(R.id.tmp_tv)).setText(day.tmp.min + "-" + day.tmp.max + "℃");
            int icon = getResources().getIdentifier("weather_" + day.cond.code_d + "_s", "drawable", getPackageName());
            ((ImageView) row.findViewById(R.id.icon_iv)).setImageResource(icon != 0 ? icon : R.drawable.weather_999_s);
            days_ll.addView(row);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposable.dispose();
    }
}
