/*
 * Builds in code a vertical card for one Terminal: a circular icon, the name, and a row of two
 * buttons with badges inflated from a layout. The mode given to the constructor picks one of three
 * size sets, which init stores before setupView reads them to size the children. setTerminal must
 * be called after construction to fill texts and badges and to attach click handlers that open the
 * group or single chat screen with the terminal as the "terminal" extra.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.ui.groupchat.GroupChatActivity_;
import com.obdevex.kids.ui.singlechat.SingleChatActivity_;
import com.obdevex.kids.utils.DensityUtil;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

public class SingleTerminalView extends LinearLayout {
    /**
     * Modes 0 and 1 have their own sizes and show the member count on the family button; any other
     * value uses the compact sizes and a plain label.
     */
    private int mode;

    private int iconSize;
    private int iconMarginBottom;
    private int nameMarginBottom;
    private int paddingTop;
    private int paddingBottom;
    private int buttonWidth;
    private int buttonHeight;
    private int buttonMargin;

    private SimpleDraweeView terminalIcon;
    private TextView terminalName;
    private TextView button1;
    private TextView button2;
    private BadgeView badge1;
    private BadgeView badge2;

    private static final int NAME_TEXT_SIZE = 20;
    private static final int NAME_TEXT_COLOR = Color.BLACK;


    public SingleTerminalView(Context context) {
        super(context);
        init(context, 0);
    }

    public SingleTerminalView(Context context, int mode) {
        super(context);
        init(context, mode);
    }

    /**
     * Each case converts dp to pixels for the current density; for example, mode 0 asks for a
     * 150dp icon with 100dp top padding and no bottom padding.
     */
    private void init(Context context, int mode) {
        this.mode = mode;
        switch (mode) {
            case 1:
                paddingTop = DensityUtil.dip2px(context, 30);
                paddingBottom = paddingTop;
                iconSize = DensityUtil.dip2px(context, 130);
                iconMarginBottom = DensityUtil.dip2px(context, 4);
                nameMarginBottom = DensityUtil.dip2px(context, 7);
                buttonWidth = DensityUtil.dip2px(context, 110);
                buttonHeight = DensityUtil.dip2px(context, 45);
                buttonMargin = DensityUtil.dip2px(context, 30);
                break;
            case 0:
                paddingTop = DensityUtil.dip2px(context, 100);
                paddingBottom = 0;
                iconSize = DensityUtil.dip2px(context, 150);
                iconMarginBottom = DensityUtil.dip2px(context, 24);
                nameMarginBottom = DensityUtil.dip2px(context, 17);
                buttonWidth = DensityUtil.dip2px(context, 120);
                buttonHeight = DensityUtil.dip2px(context, 45);
                buttonMargin = DensityUtil.dip2px(context, 30);
                break;
            default:
                paddingTop = DensityUtil.dip2px(context, 20);
                paddingBottom = paddingTop;
                iconSize = DensityUtil.dip2px(context, 100);
                iconMarginBottom = DensityUtil.dip2px(context, 4);
                nameMarginBottom = DensityUtil.dip2px(context, 7);
                buttonWidth = DensityUtil.dip2px(context, 75);
                buttonHeight = DensityUtil.dip2px(context, 40);
                buttonMargin = DensityUtil.dip2px(context, 10);
                break;
        }
        // This must stay after the switch, because setupView sizes every child from the fields set
        // above.
        setupView(context);
    }


    private void setupView(Context context) {
        setOrientation(VERTICAL);
        setPadding(0, paddingTop, 0, paddingBottom);

        terminalIcon = new SimpleDraweeView(context);//设置大小
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        // Rounding as a circle makes the square iconSize by iconSize bounds show a round avatar.
        terminalIcon.getHierarchy().setRoundingParams(roundingParams);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconSize, iconSize);
        lp.bottomMargin = iconMarginBottom;
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        addView(terminalIcon, lp);

        terminalName = new TextView(context);//设置大小
        terminalName.setTextSize(NAME_TEXT_SIZE);
        terminalName.setTextColor(NAME_TEXT_COLOR);
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = nameMarginBottom;
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        addView(terminalName, lp);


        // The layout is inflated without a parent and added below as one child. The casts below
        // rely on button1 and button2 sitting directly in a RelativeLayout inside it, whose params
        // survive the inflate.
        View view = View.inflate(context, R.layout.include_terminal_button, null);

        button1 = (TextView) view.findViewById(R.id.button1);//设置大小
        RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) button1.getLayoutParams();
        rllp.width = buttonWidth;
        rllp.height = buttonHeight;
        button1.setLayoutParams(rllp);

        button2 = (TextView) view.findViewById(R.id.button2);//设置大小
        rllp = (RelativeLayout.LayoutParams) button2.getLayoutParams();
        // Only the second button gets a left margin, which sets the gap between the two buttons.
        rllp.leftMargin = buttonMargin;
        rllp.width = buttonWidth;
        rllp.height = buttonHeight;
        button2.setLayoutParams(rllp);

        badge1 = (BadgeView) view.findViewById(R.id.badge1);
        badge2 = (BadgeView) view.findViewById(R.id.badge2);

        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        addView(view, lp);

    }

    public void setTerminal(Terminal terminal) {
        terminalIcon.setImageURI(terminal.icon);
        terminalName.setText(terminal.name);
        // With two guardians, the label becomes the chat_family text followed by "(3)".
        if (mode == 0 || mode == 1) {
            int count = terminal.guardians.size() + 1;
            button1.setText(getResources().getString(R.string.chat_family) + "(" + count + ")");
        } else {
            button1.setText(R.string.chat_family);
        }
        // gender 1 selects the him label; every other value selects the her label.
        button2.setText(terminal.gender == 1 ? R.string.talk_with_him : R.string.talk_with_her);


        // The badges show the counts as they are in the Terminal now; this view keeps no copy, so
        // later count changes need another setTerminal call.
        badge1.setMessageCount(terminal.groupChatCount);
        badge2.setMessageCount(terminal.singleChatCount);

        // Each call replaces both click listeners, and each listener captures the terminal passed
        // to this call.
        button1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), GroupChatActivity_.class);
                intent.putExtra("terminal", terminal);
                getContext().startActivity(intent);
            }
        });

        button2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SingleChatActivity_.class);
                intent.putExtra("terminal", terminal);
                getContext().startActivity(intent);
            }
        });

    }
}
