/*
 * Shows a store page in a themed screen: a title bar whose back button closes the screen, and a
 * hybrid browser that loads the address passed in the starting intent.
 */
package com.obdevex.kids.ui.youzan;

import android.os.Bundle;
import android.view.View;

import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.view.Title;
import com.youzan.androidsdk.basic.YouzanBrowser;

public class YouzanActivity extends ThemedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youzan);

        Title title = (Title) findViewById(R.id.title);
        title.setTitle(R.string.store_title);
        title.setLeftButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        YouzanBrowser view_hybrid = (YouzanBrowser) findViewById(R.id.view_hybrid);
        // Callers must put the page address in the "url" extra, because this screen has no other
        // source for it.
        String url = getIntent().getStringExtra("url");
        view_hybrid.loadUrl(url);

    }
}
