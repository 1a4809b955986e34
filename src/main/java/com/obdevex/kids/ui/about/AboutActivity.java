/*
 * Shows the about screen: a titled page whose back button finishes it, a fixed version label, and
 * an underlined agreement link that opens AgreementActivity_. It reports resume and pause to the
 * Umeng MobclickAgent for page analytics.
 */
package com.obdevex.kids.ui.about;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.ui.agreement.AgreementActivity_;
import com.obdevex.kids.view.Title;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_about)
public class AboutActivity extends ThemedActivity {
    @ViewById
    Title title;
    @ViewById
    TextView version_tv, agreement_tv;

    @AfterViews
    void afterViews() {
        title.setTitle(R.string.about);
        title.setLeftButton(R.drawable.icon_back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        version_tv.setText("V 4.1.7");
        // setFlags replaces every paint flag with underline alone, which clears anti-aliasing, so
        // the next line turns it back on.
        agreement_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        agreement_tv.getPaint().setAntiAlias(true);
        agreement_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AgreementActivity_.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The paired onResume and onPause calls mark the start and end of each visible session for
        // analytics, so each needs the other.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
