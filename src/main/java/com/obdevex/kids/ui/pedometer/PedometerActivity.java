/*
 * Builds seven day strings that end today and asks the server for their step counts in one
 * request. The request covers midnight of the first day to the end of the last day. The returned
 * items are matched to those strings by exact text. The days array is filled in afterViews before
 * the request goes out and is read again in show, so the chart labels, the range caption and
 * today's figures all come from the same seven strings. Today's count, the last slot, also drives
 * the distance and calorie texts, which are computed from the watch's height and weight.
 */
package com.obdevex.kids.ui.pedometer;

import android.view.View;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.NetworkModel;
import com.obdevex.kids.network.request.QueryStepDayListParams;
import com.obdevex.kids.network.response.QueryStepDayListResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.PedometerUtils;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.view.PedometerChart;
import com.obdevex.kids.view.Title;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The watch's steps of the last seven days in a chart, and today's steps with their distance and
 * calories.
 */
@EActivity(R.layout.activity_pedometer)
public class PedometerActivity extends ThemedActivity {
    /**
     * 86,400,000 milliseconds, subtracted whole to step back one day at a time from the current
     * moment.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;
    @Extra("terminal")
    Terminal terminal;
    @ViewById
    Title title;
    @ViewById
    TextView step_tv, distance_tv, calorie_tv;
    @ViewById
    PedometerChart chart;
    private final NetworkModel model = new NetworkModel();
    /**
     * Oldest first: days[0] is six days ago and days[6] is today, each as yyyy-MM-dd.
     */
    private final String[] days = new String[7];

    @AfterViews
    void afterViews() {
        title.setTitle(getString(R.string.h_pedometer_title, terminal.name));
        title.setLeftButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        long now = System.currentTimeMillis();
        // i = 0 gives now minus six days and i = 6 gives now itself, so the array runs from the
        // oldest day to today.
        for (int i = 0; i < 7; i++) {
            days[i] = format.format(new Date(now - (6 - i) * ONE_DAY));
        }
        AppDefault appDefault = new AppDefault();
        // Both ends are included: the range runs from 00:00:00 of days[0] to 23:59:59 of days[6].
        QueryStepDayListParams params = new QueryStepDayListParams(appDefault.getUserkey(), terminal.terminalid, days[0] + " 00:00:00", days[6] + " 23:59:59");
        model.loadDataFromServer(new NetworkModel.SocketRequest<>(params, new NetworkModel.NetworkListener<QueryStepDayListResult>() {
            @Override
            public void onError(Throwable e) {
                PromptUtil.toast(PedometerActivity.this, R.string.app_no_connection);
            }

            @Override
            public void onSuccess(QueryStepDayListResult result) {
                // Only code 0 counts as success; any other code shows the retry prompt and show is
                // never called.
                if (result.code == 0) {
                    show(result.result);
                } else {
                    PromptUtil.toast(PedometerActivity.this, R.string.try_again_later);
                }
            }
        }, QueryStepDayListResult.class));
    }

    private void show(QueryStepDayListResult.Data data) {
        int[] steps = new int[7];
        String[] labels = new String[7];
        for (int i = 0; i < 7; i++) {
            // Dropping the first five characters, the year and its dash, leaves MM-dd for the axis
            // label.
            labels[i] = days[i].substring(5);
            if (data.daylist != null) {
                for (QueryStepDayListResult.StepItem item : data.daylist) {
                    // A day with no matching item stays 0; if two items share a day, the later one
                    // in the list wins.
                    if (days[i].equals(item.time)) {
                        steps[i] = item.stepcount;
                    }
                }
            }
        }
        chart.setData(steps, labels, days[0] + " ~ " + days[6]);
        step_tv.setText(String.valueOf(steps[6]));
        distance_tv.setText(getString(R.string.h_distance, PedometerUtils.getDistance(terminal.height, steps[6])));
        calorie_tv.setText(getString(R.string.h_calorie, PedometerUtils.getCalorie(terminal.height, terminal.weight, steps[6])));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        model.onStop();
    }
}
