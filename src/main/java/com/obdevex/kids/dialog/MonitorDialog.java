/*
 * Centred, non-cancelable dialog that shows a progress view and, once setErrorMsg is called, swaps
 * it for an error icon and message. onCreate sets up the title-less window, content, size and
 * background, then looks up the three views. setErrorMsg depends on those lookups, so it works
 * only after the dialog has been created, for example by a first show().
 */
package com.obdevex.kids.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.utils.DensityUtil;

/**
 * 监听手表时显示进度，出错时显示错误信息
 */
public class MonitorDialog extends Dialog {
    private ImageView monitor_iv;
    private View monitor_pb;
    private TextView monitor_tv;

    /**
     * @param context the context to use
     */
    public MonitorDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_monitor);
        setDialogAttributes();
        initDialogView();
    }

    public void setDialogAttributes() {
        // 取得此Dialog的Window
        Window dialogWindow = getWindow();
        // Neither outside taps nor the back key cancel the dialog, so the owner must dismiss it in
        // code.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // 让它置中浮在所有元件之上
        dialogWindow.setGravity(Gravity.CENTER);
        // 取得它的属性列表
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 取得手机屏幕长宽尺寸
        DisplayMetrics dm = new DisplayMetrics();
        dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 宽度比屏幕窄30dp
        lp.width = dm.widthPixels - DensityUtil.dip2px(getContext(), 30);
        // 将它的属性定案
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void initDialogView() {
        monitor_pb = findViewById(R.id.monitor_pb);
        monitor_iv = (ImageView) findViewById(R.id.monitor_iv);
        monitor_tv = (TextView) findViewById(R.id.monitor_tv);
    }

    public void setErrorMsg(int resId) {
        // INVISIBLE rather than GONE keeps the progress view's space, so the layout does not shift
        // when the error appears.
        monitor_pb.setVisibility(View.INVISIBLE);
        monitor_iv.setVisibility(View.VISIBLE);
        monitor_tv.setText(resId);
    }

}
