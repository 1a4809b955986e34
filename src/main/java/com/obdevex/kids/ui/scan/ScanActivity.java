package com.obdevex.kids.ui.scan;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.ui.addbabywatchactivity.AddBabyWatchActivity_;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.view.Title;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Takes the watch's code (IMEI or CID) and opens the add-watch form with it. The code is typed in
 * place of the QR code a camera would read.
 */
@EActivity(R.layout.activity_scan)
public class ScanActivity extends ThemedActivity {
    @ViewById
    Title title;
    @ViewById
    EditText code_et;

    @AfterViews
    void afterViews() {
        title.setTitle(R.string.add_watch);
        title.setLeftButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Click(R.id.next_btn)
    void next() {
        String code = code_et.getText().toString().trim();
        if (code.length() == 0) {
            PromptUtil.toast(this, R.string.c_scan_empty);
            return;
        }
        Intent intent = new Intent(this, AddBabyWatchActivity_.class);
        intent.putExtra("imei", code);
        startActivity(intent);
        finish();
    }
}
