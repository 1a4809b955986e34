/*
 * Feeds one terminal list to a group-chat adapter and a single-chat adapter and keeps unread
 * counts, last messages and group icons current. setTerminal stores the list that both adapters
 * share, so field changes on a Terminal reach both; onActivityStart reloads counts and last
 * messages from DbManager, while onNewSingleMessage and onNewGroupMessage bump one terminal
 * incrementally. Row taps open the matching chat screen with the Terminal as an extra. While
 * attached to a window the view is registered on the default EventBus and swaps in group icons as
 * they arrive.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.obdevex.kids.R;
import com.obdevex.kids.entities.GroupIconAvailable;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.DbManager;
import com.obdevex.kids.logic.call.CallManager;
import com.obdevex.kids.ui.groupchat.GroupChatActivity_;
import com.obdevex.kids.ui.singlechat.SingleChatActivity_;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.CombineBitmap;
import com.obdevex.kids.utils.ImageUris;
import com.obdevex.kids.utils.TerminalDefault;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Scroll view with two lists over the same terminals: group chats (groupChatAdapter) and single
 * chats (singleChatAdapter). A NestedScrollView, which lets each list take the height of all its
 * rows (a ScrollView gives the lists only the height left on screen).
 */
public class MultiTerminalView2 extends NestedScrollView {

    private GroupChatTerminalAdapter groupChatAdapter;
    private SingleChatTerminalAdapter singleChatAdapter;
    private List<Terminal> terminals;

    public MultiTerminalView2(Context context) {
        super(context);
        init(context);
    }

    private void init(final Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this view places the layout's two lists inside the scroll view, so the
        // findViewById calls below search its contents.
        inflater.inflate(R.layout.include_terminal_3, this, true);

        RecyclerView recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        recycler_view.setHasFixedSize(true);
        recycler_view.setLayoutManager(new LinearLayoutManager(context));
        recycler_view.addItemDecoration(new DividerItemDecoration(context));
        groupChatAdapter = new GroupChatTerminalAdapter(inflater);
        recycler_view.setAdapter(groupChatAdapter);
        groupChatAdapter.setListener(new GroupChatTerminalAdapter.Listener() {
            @Override
            public void onClick(Terminal terminal) {
                Intent intent = new Intent(getContext(), GroupChatActivity_.class);
                // Both chat screens receive the Terminal under the key "terminal".
                intent.putExtra("terminal", terminal);
                getContext().startActivity(intent);
            }
        });

        RecyclerView recycler_view2 = (RecyclerView) findViewById(R.id.recycler_view2);
        recycler_view2.setHasFixedSize(true);
        recycler_view2.setLayoutManager(new LinearLayoutManager(context));
        recycler_view2.addItemDecoration(new DividerItemDecoration(context));
        singleChatAdapter = new SingleChatTerminalAdapter(inflater);
        recycler_view2.setAdapter(singleChatAdapter);
        singleChatAdapter.setListener(new SingleChatTerminalAdapter.Listener() {
            @Override
            public void onClick(Terminal terminal) {
                Intent intent = new Intent(getContext(), SingleChatActivity_.class);
                intent.putExtra("terminal", terminal);
                getContext().startActivity(intent);
            }

            @Override
            public void onCall(Terminal terminal) {
                // Call taps are delegated wholly to CallManager; nothing else in this view reacts
                // to them.
                CallManager.checkVideoPayState(terminal);
            }
        });
    }

    public void setTerminal(List<Terminal> terminals){
        // The list is kept by reference, so later counts and icons are written into the caller's
        // Terminal objects.
        this.terminals = terminals;
        for(Terminal terminal : terminals){
            // Group icons are computed before either adapter sees the data, so the first bind
            // already has them.
            terminal.groupIcon = CombineBitmap.getGroupIcon(terminal);
        }
        groupChatAdapter.setData(terminals);
        singleChatAdapter.setData(terminals);
    }

    public void onActivityStart(){
        // Before setTerminal there is no list, and both refreshes are skipped.
        if(terminals != null){
            String userid = new AppDefault().getUserid();
            for(Terminal terminal : terminals){
                // Counts are replaced with stored totals here, unlike the new-message handlers,
                // which add to the current value.
                terminal.singleChatCount = DbManager.querySingleUnReadMessageCount(terminal.terminalid);
                terminal.lastSingleMessage = DbManager.queryLastSingleMessage(userid, terminal.terminalid);
            }
            singleChatAdapter.setData(terminals);
        }

        if(terminals != null){
            String userid = new AppDefault().getUserid();
            for(Terminal terminal : terminals){
                terminal.groupChatCount = DbManager.queryGroupUnReadMessageCount(terminal.terminalid);
                terminal.lastGroupMessage = DbManager.queryLastGroupMessage(userid, terminal.terminalid);
                // The per-terminal groupIsDistrub setting becomes 1 when true and 0 when false.
                terminal.groupIsDistrub = new TerminalDefault(terminal.terminalid).getGroupIsDistrub() ? 1 : 0;
                terminal.groupIcon = CombineBitmap.getGroupIcon(terminal);
            }
            groupChatAdapter.setData(terminals);
        }
    }

    public void onNewSingleMessage(String terminalid, int count){
        Terminal terminal = findTerminalById(terminalid);
        if(terminal != null){
            String userid = new AppDefault().getUserid();
            // Adds the delta instead of re-reading the database, so an increment of 2 on a count
            // of 3 shows 5; the last message is still re-queried.
            terminal.singleChatCount += count;
            terminal.lastSingleMessage = DbManager.queryLastSingleMessage(userid, terminal.terminalid);
            singleChatAdapter.update(terminal);
        }
    }

    public void onNewGroupMessage(String terminalid, int count){
        // Messages for a terminal not in the current list are ignored.
        Terminal terminal = findTerminalById(terminalid);
        if(terminal != null){
            String userid = new AppDefault().getUserid();
            terminal.groupChatCount += count;
            terminal.lastGroupMessage = DbManager.queryLastGroupMessage(userid, terminal.terminalid);
            groupChatAdapter.update(terminal);
        }
    }

    private Terminal findTerminalById(String terminalid){
        if(terminals == null || terminals.size() == 0)
            return null;
        for(Terminal terminal : terminals){
            // The first terminal with a matching id wins; each listed terminal needs a non-null
            // terminalid, or equals is called on null.
            if(terminal.terminalid.equals(terminalid)){
                return terminal;
            }
        }
        return null;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach pairs with the registration on attach, so the bus holds the view
        // only while it is in a window.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    // 显示群头像
    public void onEventMainThread(GroupIconAvailable message){
        Terminal terminal;
        // Nothing to update until setTerminal has been called.
        for (int i = 0; terminals != null && i < terminals.size(); i++) {
            terminal = terminals.get(i);
            // Matches on userterminalid rather than terminalid, and stops at the first match.
            if (terminal.userterminalid.equals(message.userterminalid)) {
                terminal.groupIcon = ImageUris.getFileUri(message.iconPath);
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                // Evicting the URI from Fresco's caches makes the next load decode the file again
                // instead of reusing an older image under the same URI.
                imagePipeline.evictFromCache(terminal.groupIcon);
                // Notifies by position i in this list, the same list setTerminal gave the group
                // adapter.
                groupChatAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

}
