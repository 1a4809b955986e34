/*
 * Shows the agreement layout under a title bar; the only code sets the title text and the back
 * button.
 */
package com.obdevex.kids.ui.agreement;

import android.view.View;

import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.view.Title;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The user agreement, a text resource.
 */
@EActivity(R.layout.activity_agreement)
public class AgreementActivity extends ThemedActivity {
    @ViewById
    Title title;

    @AfterViews
    void afterViews() {
        title.setTitle(R.string.c_agreement);
        // The back icon finishes the activity, returning to whatever screen opened it.
        title.setLeftButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
