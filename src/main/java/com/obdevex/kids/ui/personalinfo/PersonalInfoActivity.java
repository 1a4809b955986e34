/*
 * Fills the edit fields from the Terminal passed in. On save it sends them back in one update
 * request, along with the terminal's second number, mobile type and area codes unchanged. A
 * successful save or icon upload posts REFRESH_TERMINAL_LIST on the EventBus so other screens
 * reload, and a successful save also closes this screen. The icon is replaced by starting the
 * photo picker with request code 100 and uploading the file path it returns. Deleting chooses
 * between a plain delete and one that first hands the admin role on, based on the terminal's owner
 * flag and its guardian count.
 */
package com.obdevex.kids.ui.personalinfo;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obdevex.kids.R;
import com.obdevex.kids.base.Event;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.DeleteTerminal;
import com.obdevex.kids.logic.TerminalIconService;
import com.obdevex.kids.network.request.UpdateUserTerminalInfoParams;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.ui.pickphoto.PickPhotoActivity_;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.utils.ThreadTransformer;
import com.obdevex.kids.view.Title;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

import java.util.concurrent.Callable;

/**
 * The child's info of the watch in the "terminal" extra: edited and saved
 * (updateuserterminainfo), its icon changed to a picked photo, and the watch deleted.
 */
@EActivity(R.layout.activity_personal_info)
public class PersonalInfoActivity extends ThemedActivity {
    @ViewById
    Title title;
    @ViewById
    SimpleDraweeView icon_sdv;
    @ViewById
    EditText name_et, relation_et, birthday_et, height_et, weight_et, mobile_et;
    @ViewById
    CheckedTextView man_selected, woman_selected;
    @Extra("terminal")
    Terminal terminal;

    @AfterViews
    void afterViews() {
        title.setTitle(R.string.c_personal_info);
        title.setLeftButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        icon_sdv.setImageURI(terminal.icon);
        name_et.setText(terminal.name);
        relation_et.setText(terminal.relation);
        birthday_et.setText(terminal.birthday);
        height_et.setText(String.valueOf(terminal.height));
        weight_et.setText(String.valueOf(terminal.weight));
        mobile_et.setText(terminal.mobile);
        // Any gender value other than 2 checks man, so an unset value shows as man; save writes 1
        // for man and 2 for woman.
        setGender(terminal.gender != 2);
    }

    @Click(R.id.man_selected)
    void selectMan() {
        setGender(true);
    }

    @Click(R.id.woman_selected)
    void selectWoman() {
        setGender(false);
    }

    /**
     * The two boxes act as a pair: exactly one is checked after each call, and save reads only
     * man_selected.
     */
    private void setGender(boolean man) {
        man_selected.setChecked(man);
        woman_selected.setChecked(!man);
    }

    /**
     * Empty or blank text gives 0; text that is not a plain integer, such as 12.5, makes
     * Integer.parseInt throw NumberFormatException.
     */
    private static int number(EditText editText) {
        String text = editText.getText().toString().trim();
        return text.length() == 0 ? 0 : Integer.parseInt(text);
    }

    @Click(R.id.save_btn)
    void save() {
        String name = name_et.getText().toString().trim();
        // A blank name stops the save before any request is built; every other field may be empty.
        if (name.length() == 0) {
            PromptUtil.toast(this, R.string.c_name_empty);
            return;
        }
        // The second number, mobile type and both area codes are not edited on this screen and go
        // back exactly as they came in the extra.
        UpdateUserTerminalInfoParams params = new UpdateUserTerminalInfoParams(new AppDefault().getUserkey(), terminal.userterminalid,
                birthday_et.getText().toString().trim(), null, mobile_et.getText().toString().trim(), name,
                relation_et.getText().toString().trim(), number(height_et), number(weight_et), man_selected.isChecked() ? 1 : 2,
                terminal.mobile2, terminal.mobiletype, terminal.areacode, terminal.areacode2);
        MyApplication.getInstance().getNetworkClient().socketRequest(BasicResult.class, params)
                .compose(new ThreadTransformer<BasicResult>())
                .subscribe(new Consumer<BasicResult>() {
                    @Override
                    public void accept(@NonNull BasicResult result) throws Exception {
                        // On code 0 the other screens are told to refresh before this one closes;
                        // otherwise the server's desc is shown, or the generic prompt when desc is
                        // empty.
                        if (result.code == 0) {
                            EventBus.getDefault().post(Event.REFRESH_TERMINAL_LIST);
                            finish();
                        } else {
                            PromptUtil.toast(PersonalInfoActivity.this, TextUtils.isEmpty(result.desc) ? getString(R.string.try_again_later) : result.desc);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        PromptUtil.toast(PersonalInfoActivity.this, R.string.app_no_connection);
                    }
                });
    }

    @Click(R.id.icon_sdv)
    void pickIcon() {
        Intent intent = new Intent(this, PickPhotoActivity_.class);
        intent.putExtra("show_capture", true);
        // Request code 100 must match the value on onPhotoPicked's annotation, or the picked path
        // never arrives there.
        startActivityForResult(intent, 100);
    }

    @OnActivityResult(100)
    void onPhotoPicked(int resultCode, @OnActivityResult.Extra("photo_path") final String path) {
        // Only result code 123 carries a photo path; any other result, including a cancel, returns
        // here and nothing is uploaded.
        if (resultCode != 123) return;
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String url = TerminalIconService.updateIconUrl(path, new AppDefault().getUserkey(), terminal.userterminalid);
                // RxJava 2 does not allow fromCallable to emit null, so a missing URL becomes an
                // empty string, which the subscriber below treats as failure.
                return url == null ? "" : url;
            }
        }).compose(new ThreadTransformer<String>()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String url) throws Exception {
                if (url.length() == 0) {
                    PromptUtil.toast(PersonalInfoActivity.this, R.string.try_again_later);
                } else {
                    // Only the in-memory terminal and the image view change here; other screens
                    // catch up through the refresh event posted next.
                    terminal.icon = Uri.parse(url);
                    icon_sdv.setImageURI(terminal.icon);
                    EventBus.getDefault().post(Event.REFRESH_TERMINAL_LIST);
                }
            }
        });
    }

    @Click(R.id.delete_btn)
    void delete() {
        DeleteTerminal deleteTerminal = new DeleteTerminal(this);
        // An owner with two or more guardians goes through changeOwnerAndDelete; an owner with one
        // guardian or no guardian list, and every non-owner, take the plain delete.
        if (terminal.isowner == 1 && terminal.guardians != null && terminal.guardians.size() > 1) {
            deleteTerminal.changeOwnerAndDelete(terminal);
        } else {
            deleteTerminal.delete(terminal);
        }
    }
}
