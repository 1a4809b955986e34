/*
 * A two-column grid of terminals with divider decorations, built in code only (just a Context
 * constructor exists) and fed by setTerminal, which hands the list straight to a TerminalAdapter.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.ui.home.TerminalAdapter;

import java.util.List;

public class MultiTerminalView extends RecyclerView {

    private TerminalAdapter terminalAdapter;

    public MultiTerminalView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context){
        // A fixed size lets the grid skip re-measuring itself when adapter contents change.
        setHasFixedSize(true);
        setLayoutManager(new GridLayoutManager(context, 2));
        addItemDecoration(new DividerGridItemDecoration(context));

        terminalAdapter = new TerminalAdapter(LayoutInflater.from(context));
        setAdapter(terminalAdapter);
    }

    public void setTerminal(List<Terminal> terminals){
        terminalAdapter.setData(terminals);
    }

}
