/*
 * Fills a list from the c_area_codes string array, optionally with an extra first row. Tapping a
 * row returns its text to the caller and closes the screen.
 */
package com.obdevex.kids.ui.choosephonearea;

import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.view.Title;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the phone area codes ("+86"...); with show_no_area "1" the first row is "无" (no area).
 * The picked row goes back as result 10001 with the extra "number".
 */
@EActivity(R.layout.activity_choose_num_area)
public class ChooseNumAreaActivity extends ThemedActivity {
    @ViewById
    Title title;
    @ViewById
    ListView area_lv;
    @Extra("show_no_area")
    String show_no_area;
    private List<String> areas;

    @AfterViews
    void afterViews() {
        title.setTitle(R.string.c_choose_area);
        title.setLeftButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size, and the
        // add below would throw on it.
        areas = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.c_area_codes)));
        if ("1".equals(show_no_area)) {
            areas.add(0, "无");
        }
        area_lv.setAdapter(new ArrayAdapter<>(this, R.layout.item_line, areas));
    }

    @ItemClick(R.id.area_lv)
    void choose(int position) {
        Intent data = new Intent();
        data.putExtra("number", areas.get(position));
        // The caller must check for 10001 rather than RESULT_OK. Leaving with back returns no data
        // and Android's default cancelled result.
        setResult(10001, data);
        finish();
    }
}
