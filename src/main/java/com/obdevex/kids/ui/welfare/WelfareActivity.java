package com.obdevex.kids.ui.welfare;

import com.obdevex.kids.R;
import com.obdevex.kids.ui.browser.BrowserActivity;

import org.androidannotations.annotations.EActivity;

/**
 * The general welfare page ("url", "title").
 */
@EActivity(R.layout.activity_browser)
public class WelfareActivity extends BrowserActivity {
}
