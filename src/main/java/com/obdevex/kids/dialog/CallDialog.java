/*
 * Shows a picker for contacting a terminal by call, monitor or video, and hands the chosen action
 * to CallManager. show() stores the terminal, video status and pay info in fields. On the first
 * call only, it inflates the view and builds the CustomDialog. On every call it resets check marks
 * and visibility and binds fresh click listeners. Those listeners read the fields when clicked, so
 * they always act on the latest show() arguments. When mobiletype is 1, picking call or monitor
 * reveals two number cards, and tapping a card places the action on that number. Otherwise call
 * and monitor act at once.
 */
package com.obdevex.kids.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.call.CallManager;
import com.obdevex.kids.logic.call.PayInfo;

public class CallDialog {
    private Activity activity;
    private CustomDialog callDialog;
    private CheckedTextView callChecktv;
    private CheckedTextView monitorCheckTv;
    private CheckedTextView vedioCheckTv;
    private View single_card;
    private View double_card;
    private View third_card;
    private TextView single_areanum;
    private TextView single_phonenum;
    private TextView double_areanum;
    private TextView double_phonenum;
    private TextView third_text_up;
    private TextView thire_text_down;

    private Terminal terminal;
    private PayInfo payInfo;
    /**
     * -1 hides the video option. 2 makes a tap on the option start video at once. 1 and 0 make the
     * tap reveal the third card, which starts video or opens the pay dialog.
     */
    private int videoStatus;

    public CallDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(Terminal t, int status, PayInfo info) {
        this.terminal = t;
        this.videoStatus = status;
        this.payInfo = info;
        // The view and dialog are built once and reused. Every check state, text and visibility
        // below must be set on each show, or values from the previous terminal would remain.
        if (callDialog == null) {
            View view = View.inflate(activity, R.layout.callview, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            callChecktv = (CheckedTextView) view.findViewById(R.id.dialog_call);
            monitorCheckTv = (CheckedTextView) view.findViewById(R.id.dialog_monitor);
            vedioCheckTv = (CheckedTextView) view.findViewById(R.id.dialog_vedio);

            single_card = view.findViewById(R.id.dialog_singlecard);
            double_card = view.findViewById(R.id.dialog_doublecard);
            third_card = view.findViewById(R.id.dialog_thirdcard);
            single_areanum = (TextView) view.findViewById(R.id.dialog_singlecard_areanum);
            single_phonenum = (TextView) view.findViewById(R.id.dialog_singlecard_phonenum);
            double_areanum = (TextView) view.findViewById(R.id.dialog_doublecard_areanum);
            double_phonenum = (TextView) view.findViewById(R.id.dialog_doublecard_phonenum);
            third_text_up = (TextView) view.findViewById(R.id.dialog_thirdcard_text_up);
            thire_text_down = (TextView) view.findViewById(R.id.dialog_thirdcard_text_down);
            callDialog = new CustomDialog.Builder(activity)
                    .setCustomView(view)
                    .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the field, which build() has assigned before any click can
                            // happen.
                            callDialog.dismiss();
                        }
                    })
                    .build();
        }
        // Call is checked below only for mobiletype 1, so a reused dialog never keeps monitor or
        // video selected from an earlier show.
        monitorCheckTv.setChecked(false);
        vedioCheckTv.setChecked(false);
        if (terminal.mobiletype == 1) {
            callChecktv.setChecked(true);
            // An area code such as "86" is shown as "+86". An empty or null code leaves the label
            // blank instead of showing a lone "+".
            if (TextUtils.isEmpty(terminal.areacode)) {
                single_areanum.setText("");
            } else {
                single_areanum.setText("+" + terminal.areacode);
            }
            single_phonenum.setText(terminal.mobile);
            if (TextUtils.isEmpty(terminal.areacode2)) {
                double_areanum.setText("");
            } else {
                double_areanum.setText("+" + terminal.areacode2);
            }
            double_phonenum.setText(terminal.mobile2);
            single_card.setVisibility(View.VISIBLE);
            double_card.setVisibility(View.VISIBLE);
        } else {
            callChecktv.setChecked(false);
            single_card.setVisibility(View.GONE);
            double_card.setVisibility(View.GONE);
        }
        // The third card is hidden on every show. Only tapping the video option makes it visible.
        third_card.setVisibility(View.GONE);

        if (videoStatus == -1) {
            vedioCheckTv.setVisibility(View.GONE);
        } else {
            vedioCheckTv.setVisibility(View.VISIBLE);
            // For status 2 the third card is never revealed, so its texts are left as they are.
            if (videoStatus == 1) {
                third_text_up.setText("开始试用");
                thire_text_down.setText("（免费试用3分钟）");
            } else if (videoStatus == 0) {
                third_text_up.setText("请激活");
                thire_text_down.setText("（免费试用时间已用完）");
            }
        }

        if (terminal.monitor == 1) {
            monitorCheckTv.setVisibility(View.VISIBLE);
        } else {
            monitorCheckTv.setVisibility(View.GONE);
        }

        // The terminal name is substituted into the format string resource to form the dialog
        // title.
        String title = String.format(activity.getString(R.string.name_s_call), terminal.name);
        callDialog.updateTitle(title);
        // The listeners are replaced on each show, so the previous anonymous ones are dropped.
        callChecktv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (terminal.mobiletype != 1) {
                    callDialog.dismiss();
                    CallManager.call(terminal.areacode, terminal.mobile);
                } else {
                    // Tapping the option that is already checked changes nothing. Otherwise this
                    // selects call and shows both number cards.
                    if (!callChecktv.isChecked()) {
                        callChecktv.setChecked(true);
                        monitorCheckTv.setChecked(false);
                        vedioCheckTv.setChecked(false);
                        single_card.setVisibility(View.VISIBLE);
                        double_card.setVisibility(View.VISIBLE);
                        third_card.setVisibility(View.GONE);
                    }
                }
            }
        });

        monitorCheckTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (terminal.mobiletype != 1) {
                    callDialog.dismiss();
                    CallManager.monitor(terminal, terminal.areacode, terminal.mobile);
                } else {
                    if (!monitorCheckTv.isChecked()) {
                        callChecktv.setChecked(false);
                        monitorCheckTv.setChecked(true);
                        vedioCheckTv.setChecked(false);
                        single_card.setVisibility(View.VISIBLE);
                        double_card.setVisibility(View.VISIBLE);
                        third_card.setVisibility(View.GONE);
                    }
                }
            }
        });

        vedioCheckTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This check ignores mobiletype. Status 2 always dismisses and starts video
                // directly.
                if (videoStatus == 2) {
                    callDialog.dismiss();
                    CallManager.vedio(terminal);
                } else {
                    if (!vedioCheckTv.isChecked()) {
                        callChecktv.setChecked(false);
                        monitorCheckTv.setChecked(false);
                        vedioCheckTv.setChecked(true);
                        single_card.setVisibility(View.GONE);
                        double_card.setVisibility(View.GONE);
                        third_card.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        single_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callDialog.dismiss();
                // The cards are visible only while call or monitor is checked, so the else branch
                // means monitor is selected.
                if (callChecktv.isChecked()) {
                    CallManager.call(terminal.areacode, terminal.mobile);
                } else {
                    CallManager.monitor(terminal, terminal.areacode, terminal.mobile);
                }
            }
        });

        double_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callDialog.dismiss();
                // Same dispatch as the first card, but with the second area code and number.
                if (callChecktv.isChecked()) {
                    CallManager.call(terminal.areacode2, terminal.mobile2);
                } else {
                    CallManager.monitor(terminal, terminal.areacode2, terminal.mobile2);
                }
            }
        });

        third_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callDialog.dismiss();
                // Only statuses 1 and 0 can reveal this card. For 1 the tap starts video, and for
                // 0 it opens the pay dialog with the stored PayInfo.
                if (videoStatus == 1) {
                    CallManager.vedio(terminal);
                } else if (videoStatus == 0) {
                    CallManager.showPayDialog(terminal, payInfo);
                }
            }
        });
        callDialog.show();
    }
}
