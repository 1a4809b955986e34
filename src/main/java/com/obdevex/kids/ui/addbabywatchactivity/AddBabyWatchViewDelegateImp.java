/*
 * Runs the add-watch form. afterViews wires the back button, the two area-code pickers and the
 * text watchers that style the next-step button. Paired CheckedTextViews track gender and whether
 * a second number is used. On the next-step click the input is checked, copied into the
 * AddTerminalParams that setImei created, and sent to RelationTeamActivity_ under the extra
 * "param". setImei must run before that click, and picked area codes arrive only when the host
 * passes its results to onActivityResult.
 */
package com.obdevex.kids.ui.addbabywatchactivity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.SimpleViewDelegate;
import com.obdevex.kids.logic.Controller;
import com.obdevex.kids.network.request.AddTerminalParams;
import com.obdevex.kids.ui.choosephonearea.ChooseNumAreaActivity_;
import com.obdevex.kids.ui.relationteamactivity.RelationTeamActivity_;
import com.obdevex.kids.view.Title;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;

@EBean
public class AddBabyWatchViewDelegateImp extends SimpleViewDelegate implements AddBabyWatchViewDelegate{

    /**
     * The hosting activity, used to finish the screen, launch the picker and next screens, and
     * show toasts.
     */
    @RootContext
    BaseActivity context;

    @ViewById(R.id.addbaywatch_title)
    Title addbabywatch_title;
    @ViewById(R.id.addwatch_enternickname)
    EditText addwatch_enternickname;
    @ViewById(R.id.man_selected)
    CheckedTextView man_selected;
    @ViewById(R.id.woman_selected)
    CheckedTextView woman_selected;
    @ViewById(R.id.addwatch_countryarea1)
    TextView addwatch_countryarea1;
    @ViewById(R.id.single_num_edit)
    EditText single_num_edit;
    @ViewById(R.id.single_check)
    CheckedTextView single_check;
    @ViewById(R.id.double_check)
    CheckedTextView double_check;
    @ViewById(R.id.addwatch_next_step)
    CheckedTextView addwatch_next_step;

    @ViewById(R.id.addwatch_rl_double)
    RelativeLayout addwatch_rl_double;
    @ViewById(R.id.addwatch_countryarea2)
    TextView addwatch_countryarea2;
    @ViewById(R.id.multi_edit)
    EditText multi_edit;

    /**
     * Stays null until setImei; the next-step handler writes the form values into it.
     */
    AddTerminalParams addTerminalParams;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_baby_watch;
    }

    @AfterViews
    void afterViews(){
        addbabywatch_title.setLeftButton(R.drawable.black_backarrow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
            }
        });
        addbabywatch_title.setTitle(R.string.addbabywatch);

        // Both area labels open the same picker with "show_no_area" set to "1". Only the request
        // code tells them apart: 10011 for the first number and 10012 for the second, and
        // onActivityResult routes on these codes.
        addwatch_countryarea1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChooseNumAreaActivity_.class);
                intent.putExtra("show_no_area","1");
                context.startActivityForResult(intent, 10011);
            }
        });
        addwatch_countryarea2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChooseNumAreaActivity_.class);
                intent.putExtra("show_no_area","1");
                context.startActivityForResult(intent, 10012);
            }
        });
        // The two watchers apply one rule from either field. The button gets the primary
        // background and white text only when the nickname is non-empty and the number has at
        // least 6 characters; otherwise it is grey with black text. For example, nickname "Tom"
        // with "12345" stays grey, and a sixth digit turns it primary. This is styling only; the
        // click handler does its own checks.
        addwatch_enternickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s is the nickname here, so the number is read from its own field.
                String num_edit = single_num_edit.getText().toString();
                if(!TextUtils.isEmpty(s) && !TextUtils.isEmpty(num_edit) && num_edit.length()>=6){
                    addwatch_next_step.setBackgroundResource(R.drawable.login_empty_bg_primary);
                    addwatch_next_step.setTextColor(0xffffffff);
                }
                else{
                    addwatch_next_step.setBackgroundResource(R.drawable.login_empty_bg_999999);
                    addwatch_next_step.setTextColor(0xff000000);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        single_num_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirror of the nickname watcher: here s is the number and the nickname is read
                // from its field.
                String name_edit = addwatch_enternickname.getText().toString();
                if(!TextUtils.isEmpty(name_edit) && !TextUtils.isEmpty(s) && s.length()>=6){
                    addwatch_next_step.setBackgroundResource(R.drawable.login_empty_bg_primary);
                    addwatch_next_step.setTextColor(0xffffffff);
                }
                else{
                    addwatch_next_step.setBackgroundResource(R.drawable.login_empty_bg_999999);
                    addwatch_next_step.setTextColor(0xff000000);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void setImei(String imei) {
        addTerminalParams = new AddTerminalParams(imei);
        if (Controller.isOldCid(imei) || !Controller.isPetCid(imei)){
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 10001 is handled, and only then is data read; other results, such as a
        // cancelled picker, leave the labels unchanged.
        if(resultCode == 10001){
            String area_num_text = data.getStringExtra("number");
            if(10011 == requestCode){
                addwatch_countryarea1.setText(area_num_text);
            }
            else if(10012 == requestCode){
                addwatch_countryarea2.setText(area_num_text);
            }
        }
    }

    @Click(R.id.addwatch_next_step)
    void start_RelationTeamActivity(){
        // The nickname is trimmed, so one made of spaces only counts as empty and gets the toast.
        String nickname = addwatch_enternickname.getText().toString().trim();
        if (nickname.length() == 0){
            Toast.makeText(context, "请输入昵称", Toast.LENGTH_SHORT).show();
            return;
        }

        String phoneNumStr = single_num_edit.getText().toString().trim();
        //验证手机号码
        if(!phoneNumStr.matches(".{2,24}")){
            Toast.makeText(context, "请输入手机号码", Toast.LENGTH_SHORT).show();
            return;
        }

        //gender 性别
        addTerminalParams.gender = man_selected.isChecked() ? 1 : 2;
        addTerminalParams.terminalname = nickname;
        addTerminalParams.mobile = phoneNumStr;
        // A label reading 无 gives an empty area code; otherwise the first character is dropped,
        // e.g. "+86" becomes "86".
        if(addwatch_countryarea1.getText().toString().equals("无")){
            addTerminalParams.areacode = "";
        }
        else {
            addTerminalParams.areacode = addwatch_countryarea1.getText().toString().substring(1);
        }

        // The second-number fields are reset on every click, so a second number from an earlier
        // attempt is not sent when it no longer applies.
        addTerminalParams.mobiletype = 0;
        addTerminalParams.mobile2 = null;
        addTerminalParams.areacode2 = null;
        // The second number is included only when its row is visible and its text passes the same
        // 2-to-24 rule; otherwise it is left out without a toast, and mobiletype stays 0.
        if(addwatch_rl_double.getVisibility() == View.VISIBLE){
            String phoneNumStr2 = multi_edit.getText().toString().trim();
            if(phoneNumStr2.matches(".{2,24}")){
                addTerminalParams.mobiletype = 1;
                addTerminalParams.mobile2 = phoneNumStr2;
                if(addwatch_countryarea2.getText().toString().equals("无")){
                    addTerminalParams.areacode2 = "";
                }
                else {
                    addTerminalParams.areacode2 = addwatch_countryarea2.getText().toString().substring(1);
                }
            }
        }
        // Any exception while starting the next screen is printed and swallowed, so the form stays
        // open with what was entered.
        try{
            Intent intent = new Intent(context, RelationTeamActivity_.class);
            intent.putExtra("param",addTerminalParams);
            context.startActivity(intent);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Man and woman act as a radio pair: each click checks one and clears the other.
     */
    @Click(R.id.man_selected)
    void selected_man(){
        man_selected.setChecked(true);
        woman_selected.setChecked(false);
    }

    @Click(R.id.woman_selected)
    void  selected_woman(){
        man_selected.setChecked(false);
        woman_selected.setChecked(true);
    }

    /**
     * Clicking the option that is already checked does nothing; switching hides or shows the
     * second-number row, whose visibility the next-step handler uses to set mobiletype.
     */
    @Click(R.id.single_check)
    void  single_check(){
        if(!single_check.isChecked()){
            addwatch_rl_double.setVisibility(View.GONE);
            single_check.setChecked(true);
            double_check.setChecked(false);
        }
    }

    @Click(R.id.double_check)
    void double_check(){
        if(!double_check.isChecked()){
            addwatch_rl_double.setVisibility(View.VISIBLE);
            single_check.setChecked(false);
            double_check.setChecked(true);
        }
    }
}
