/*
 * A bottom popup for choosing a payment method and confirming it. create inflates the layout,
 * wires the three clickable areas to the window itself and starts with the alipay option selected
 * and the wxpay row hidden; show dims the activity window and restores it on dismiss; onClick
 * tracks the selection and, on confirm, reports it through the Listener.
 */
package com.obdevex.kids.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdevex.kids.R;

/**
 * 支付方式选择
 */
public class PayPopupWindow extends PopupWindow implements View.OnClickListener {

    private TextView price_tv;
    private View wxpay_rl;
    private ImageView wxpay_iv;
    private ImageView alipay_iv;

    private boolean isAlipay;
    private Listener listener;

    public PayPopupWindow(View contentView) {
        // Passing focusable true lets the popup take touches and the back key.
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public static PayPopupWindow create(Context context){
        View contentView = View.inflate(context, R.layout.pop_pay_type, null);
        PayPopupWindow popupWindow = new PayPopupWindow(contentView);
        // A background drawable, here a fully transparent one, lets taps outside the popup dismiss
        // it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        popupWindow.price_tv = (TextView) contentView.findViewById(R.id.price_tv);
        popupWindow.wxpay_iv = (ImageView) contentView.findViewById(R.id.wxpay_iv);
        popupWindow.alipay_iv = (ImageView) contentView.findViewById(R.id.alipay_iv);

        contentView.findViewById(R.id.ok_btn).setOnClickListener(popupWindow);
        contentView.findViewById(R.id.wxpay_rl).setOnClickListener(popupWindow);
        contentView.findViewById(R.id.alipay_rl).setOnClickListener(popupWindow);

        popupWindow.wxpay_rl = contentView.findViewById(R.id.wxpay_rl);
        // The defaults match the hidden wxpay row: isAlipay is true and its checkbox is checked,
        // so confirming without any tap reports onAlipay.
        popupWindow.isAlipay = true;
        popupWindow.wxpay_rl.setVisibility(View.GONE);
        popupWindow.alipay_iv.setImageResource(R.drawable.checkbox_checked);
        popupWindow.setAnimationStyle(R.style.pop_insert_from_bottom);
        return popupWindow;
    }

    public void setPrice(String price){
        price_tv.setText(price);
    }

    public void show(final Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Dimming is applied to the activity's window attributes, not to the popup, and the
        // dismiss listener set below undoes it by putting alpha back to 1.
        params.alpha = 0.65f;
        activity.getWindow().setAttributes(params);
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // The listener is set on every show, replacing the previous one and capturing the current
        // activity.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                params.alpha = 1f;
                activity.getWindow().setAttributes(params);
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ok_btn:
                // Dismissing first also runs the dismiss listener, restoring the activity's alpha
                // before the payment callback fires.
                dismiss();
                if(listener != null){
                    if(isAlipay){
                        listener.onAlipay();
                    }else {
                        listener.onWxpay();
                    }
                }
                break;
            case R.id.wxpay_rl:
                // Selecting one option unchecks the other, so exactly one checkbox image shows as
                // checked.
                isAlipay = false;
                alipay_iv.setImageResource(R.drawable.checkbox_unchecked);
                wxpay_iv.setImageResource(R.drawable.checkbox_checked);
                break;
            case R.id.alipay_rl:
                isAlipay = true;
                wxpay_iv.setImageResource(R.drawable.checkbox_unchecked);
                alipay_iv.setImageResource(R.drawable.checkbox_checked);
                break;
        }
    }

    public interface Listener{

        void onWxpay();

        void onAlipay();

    }

}
