/*
 * Bottom sheet of share buttons that reports the chosen target through a Listener and then closes.
 * Both constructors inflate dialog_share and wire the cancel button and the two WX buttons. They
 * differ only in which QQ buttons are made visible and clickable. onClick maps the view id to the
 * matching callback and dismisses in every case.
 */
package com.obdevex.kids.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.view.bottomsheet.BugFixBottomSheetDialog;

public class ShareDialog extends BugFixBottomSheetDialog implements View.OnClickListener {
    /**
     * May be null, in which case clicks only dismiss the dialog.
     */
    private Listener listener;

    /**
     * One callback per share target; at most one is called per click.
     */
    public interface Listener {
        void onSingleChooseWX();

        void onSingleChooseWXCircle();

        void onSingleChooseQQ();

        void onSingleChooseQQZone();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public ShareDialog(@NonNull Context context, boolean showQQshare) {
        super(context);
        View view = View.inflate(context, R.layout.dialog_share, null);
        setContentView(view);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.share_wx_friend_btn).setOnClickListener(this);
        findViewById(R.id.share_wx_circle_btn).setOnClickListener(this);
        // The QQ friend and QQ zone buttons are shown together or not at all; when not shown here
        // they get no click listener.
        if (showQQshare) {
            TextView qqShare = (TextView) view.findViewById(R.id.share_qq_friend_btn);
            qqShare.setVisibility(View.VISIBLE);
            qqShare.setOnClickListener(this);
            TextView qzoneShare = (TextView) view.findViewById(R.id.share_qq_zone_btn);
            qzoneShare.setVisibility(View.VISIBLE);
            qzoneShare.setOnClickListener(this);
        }
    }

    public ShareDialog(@NonNull Context context, boolean showQQshare, boolean showQzoneshare) {
        super(context);
        View view = View.inflate(context, R.layout.dialog_share, null);
        setContentView(view);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.share_wx_friend_btn).setOnClickListener(this);
        findViewById(R.id.share_wx_circle_btn).setOnClickListener(this);
        // In this constructor the QQ friend button is always shown; only the QQ zone button
        // depends on a flag.
        TextView qqShare = (TextView) view.findViewById(R.id.share_qq_friend_btn);
        qqShare.setVisibility(View.VISIBLE);
        qqShare.setOnClickListener(this);
        if (showQzoneshare) {
            TextView qzoneShare = (TextView) view.findViewById(R.id.share_qq_zone_btn);
            qzoneShare.setVisibility(View.VISIBLE);
            qzoneShare.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The cancel button matches no case, so a tap on it only reaches dismiss below.
            switch (v.getId()) {
                case R.id.share_qq_friend_btn:
                    listener.onSingleChooseQQ();
                    break;
                case R.id.share_qq_zone_btn:
                    listener.onSingleChooseQQZone();
                    break;
                case R.id.share_wx_circle_btn:
                    listener.onSingleChooseWXCircle();
                    break;
                case R.id.share_wx_friend_btn:
                    listener.onSingleChooseWX();
                    break;
            }
        }
        // Runs after the callback, so the listener is called while the dialog is still showing.
        dismiss();
    }
}
