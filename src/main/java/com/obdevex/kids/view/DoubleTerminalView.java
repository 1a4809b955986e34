/*
 * Stacks two SingleTerminalView rows with a horizontal divider view between them. setTerminal
 * hands one Terminal to each row, the first argument to the top row and the second to the bottom.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.obdevex.kids.R;
import com.obdevex.kids.entities.Terminal;

public class DoubleTerminalView extends LinearLayout {

    private SingleTerminalView topTerminalView;
    private SingleTerminalView bottomTerminalView;

    public DoubleTerminalView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        topTerminalView = new SingleTerminalView(context, 1);
        addView(topTerminalView);
        // The divider sits between the two rows. With WRAP_CONTENT, its height comes from the
        // divider_horizontal drawable.
        View view = new View(context);
        view.setBackgroundResource(R.drawable.divider_horizontal);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(view, params);
        bottomTerminalView = new SingleTerminalView(context, 1);
        addView(bottomTerminalView);
    }

    public void setTerminal(Terminal top, Terminal bottom) {
        topTerminalView.setTerminal(top);
        bottomTerminalView.setTerminal(bottom);
    }
}
