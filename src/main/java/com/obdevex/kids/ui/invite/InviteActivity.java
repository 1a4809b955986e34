/*
 * Invite screen for one watch: it shows the family name and uses the watch's IMEI as the code. Its
 * share button builds a web link from that IMEI for the share dialog. The terminal extra must be
 * set before afterViews, which reads its name and imei.
 */
package com.obdevex.kids.ui.invite;

import android.view.View;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.ShareService;
import com.obdevex.kids.view.Title;
import com.umeng.socialize.media.UMWeb;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the code of the watch in the "terminal" extra, which a family member types into the
 * add-watch screen, and shares it.
 */
@EActivity(R.layout.activity_invite)
public class InviteActivity extends ThemedActivity {
    @ViewById
    Title title;
    @ViewById
    TextView name_tv, code_tv;
    @Extra("terminal")
    Terminal terminal;
    /**
     * Created with the activity; each share opens its dialog on this activity.
     */
    private final ShareService shareService = new ShareService();

    @AfterViews
    void afterViews() {
        title.setTitle(R.string.invite);
        title.setLeftButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        name_tv.setText(String.format(getString(R.string.name_s_family), terminal.name));
        // The code shown is the watch's IMEI itself.
        code_tv.setText(terminal.imei);
    }

    @Click(R.id.share_btn)
    void share() {
        // The invite url format is filled with the IMEI. The title format takes the name and then
        // the IMEI, in that order.
        UMWeb web = new UMWeb(String.format(getString(R.string.c_invite_url), terminal.imei));
        web.setTitle(String.format(getString(R.string.c_invite_share_title), terminal.name, terminal.imei));
        shareService.showCustomDialog(this, web, false);
    }
}
