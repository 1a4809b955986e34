/*
 * Handles taps on the welfare entrance. When the dot is showing, it opens the stored item's detail
 * page and clears the dot both on screen and in the "welfare_data" preferences; otherwise it opens
 * the general welfare page.
 */
package com.obdevex.kids.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.obdevex.kids.R;
import com.obdevex.kids.ui.browser.WelfareDetailActivity_;
import com.obdevex.kids.ui.welfare.WelfareActivity_;

class WelfareEntranceClickListener implements View.OnClickListener {

    final HomeViewDelegateImp delegate;

    WelfareEntranceClickListener(HomeViewDelegateImp delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View view) {
        // isShown also needs every ancestor visible, so only a dot actually on screen counts;
        // updateWelfareEntrance hides it off the chat tab.
        if (delegate.view_dot.isShown()) {
            SharedPreferences sharedPreferences = delegate.context.getSharedPreferences("welfare_data",
                    Activity.MODE_PRIVATE);
            String title = sharedPreferences.getString("title", "");
            String htmlurl = sharedPreferences.getString("htmlurl", "");

            Intent intent = new Intent(delegate.context, WelfareDetailActivity_.class);
            intent.putExtra("url", htmlurl);
            intent.putExtra("jump_back", "1");
            intent.putExtra("title", delegate.context.getResources().getString(R.string.welfare_detail));
            delegate.context.startActivity(intent);

            delegate.view_dot.setVisibility(View.GONE);
            // Storing "0" keeps updateWelfareEntrance from showing the dot again after later tab
            // switches.
            delegate.setDotShow("0");
        } else {
            Intent intent = new Intent(delegate.context, WelfareActivity_.class);
            intent.putExtra("url", "http://app.example/eqchtml/GrowupHtml/welfare.html");
            intent.putExtra("title", delegate.context.getResources().getString(R.string.welfare));
            delegate.context.startActivity(intent);
        }
    }
}
