/*
 * Drives the watch tools screen: it shows the watch's entries, opens the alarm, silent,
 * do-not-disturb and safe-area lists, and asks for confirmation before each command. A confirmed
 * command leaves as its operation code on the command subject. ToolActivity then reads the chosen
 * location mode or volumes back through getWorkMode and getVolume, which need the dialog that made
 * the choice to have been opened. On success, commandSuccess updates this screen's copy of the
 * watch and may ask the home screen to reload. Failures show a toast.
 */
package com.obdevex.kids.ui.tool;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.Event;
import com.obdevex.kids.base.SimpleViewDelegate;
import com.obdevex.kids.dialog.CustomDialog;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.ui.alarmlist.AlarmListActivity_;
import com.obdevex.kids.ui.fencing.FencingListActivity_;
import com.obdevex.kids.ui.silent.SilentListActivity_;
import com.obdevex.kids.utils.TerminalDefault;
import com.obdevex.kids.view.Title;

import de.greenrobot.event.EventBus;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;

/**
 * The watch's tools: entries to its alarms, silent and do-not-disturb periods and safe areas, and
 * the commands, each confirmed in a dialog before it is sent.
 */
@EBean
public class ToolViewDelegateImp extends SimpleViewDelegate implements ToolViewDelegate {
    /**
     * Location modes as the code names them: "4@0" is the manual mode, "2@1" the smart default.
     */
    static final String MODE_HAND = "4@0";
    static final String MODE_SMART = "2@1";

    @RootContext
    BaseActivity context;
    @ViewById(R.id.title)
    Title title;
    @ViewById(R.id.tool_search_tv)
    TextView searchEntry;
    @ViewById(R.id.tool_check_bill_tv)
    TextView checkBillEntry;
    @ViewById(R.id.tool_bill_tv)
    TextView billLog;

    private Terminal terminal;
    /**
     * Set when the location-mode dialog opens and read by getWorkMode once that dialog is
     * confirmed. It is null until then.
     */
    private RadioGroup locModeGroup;
    /**
     * Set when the volume dialog opens; each new dialog replaces both.
     */
    private SeekBar ringBar, callBar;
    /**
     * Emits each confirmed operation code; ToolActivity subscribes to it once.
     */
    PublishSubject<Integer> command = PublishSubject.create();

    @Override
    public int getLayoutId() {
        return R.layout.activity_tool;
    }

    @Override
    public void setTerminal(Terminal terminal) {
        this.terminal = terminal;
        title.setTitle(String.format(context.getString(R.string.tool_title_pattern), terminal.name));
        title.setLeftButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
            }
        });
        // the watch's switches: finding it and checking its bill are offered only while they are on
        searchEntry.setVisibility(terminal.search_terminal == 1 ? View.VISIBLE : View.GONE);
        checkBillEntry.setVisibility(terminal.check_bill == 1 ? View.VISIBLE : View.GONE);
        // Must come after the check-bill entry's visibility is set, since showBillLog hides the
        // log whenever that entry is hidden.
        showBillLog();
    }

    private void showBillLog() {
        String log = new TerminalDefault(terminal.terminalid).getCheckBillLog();
        billLog.setText(log);
        // The log shows only when it is non-empty and bill checks are offered.
        billLog.setVisibility(TextUtils.isEmpty(log) || checkBillEntry.getVisibility() != View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Click(R.id.tool_alarm_tv)
    void alarm() {
        // Alarms get no mode, so -1 is passed.
        start(AlarmListActivity_.class, -1);
    }

    @Click(R.id.tool_silent_tv)
    void silent() {
        // Mode 0 opens the silent periods and mode 1 the do-not-disturb ones. The list screen
        // picks its title from that mode.
        start(SilentListActivity_.class, 0);
    }

    @Click(R.id.tool_disturb_tv)
    void disturb() {
        start(SilentListActivity_.class, 1);
    }

    @Click(R.id.tool_fencing_tv)
    void fencing() {
        start(FencingListActivity_.class, -1);
    }

    /**
     * A mode of -1 sends no "mode" extra.
     */
    private void start(Class<?> clazz, int mode) {
        // Every list screen gets the watch under the "terminal" extra.
        Intent intent = new Intent(context, clazz);
        intent.putExtra("terminal", terminal);
        if (mode >= 0)
            intent.putExtra("mode", mode);
        context.startActivity(intent);
    }

    @Click(R.id.tool_loc_mode_tv)
    void locMode() {
        View view = View.inflate(context, R.layout.dialog_tool_loc_mode, null);
        locModeGroup = (RadioGroup) view.findViewById(R.id.loc_mode_rg);
        // Preselects manual only for an exact "4@0" match. Any other or null mode preselects
        // smart.
        locModeGroup.check(MODE_HAND.equals(terminal.workmode) ? R.id.loc_mode_hand : R.id.loc_mode_smart);
        confirm(R.string.tool_loc_mode, view, ToolActivity.OPERATION_LOC_MODE);
    }

    @Click(R.id.tool_volume_tv)
    void volume() {
        View view = View.inflate(context, R.layout.dialog_tool_volume, null);
        // The bars run 0 to 9 for volumes 1 to 10.
        ringBar = (SeekBar) view.findViewById(R.id.ring_sb);
        callBar = (SeekBar) view.findViewById(R.id.call_sb);
        // For example, a ring volume of 5 sets the bar to 4.
        ringBar.setProgress(terminal.ring_vol - 1);
        callBar.setProgress(terminal.call_vol - 1);
        confirm(R.string.tool_volume, view, ToolActivity.OPERATION_VOLUME);
    }

    @Click(R.id.tool_time_tv)
    void time() {
        confirm(R.string.tool_time, null, ToolActivity.OPERATION_TIME);
    }

    @Click(R.id.tool_shutdown_tv)
    void shutDown() {
        confirm(R.string.tool_shutdown, null, ToolActivity.OPERATION_SHUT_DOWN);
    }

    @Click(R.id.tool_reset_tv)
    void reset() {
        confirm(R.string.tool_reset, null, ToolActivity.OPERATION_RESET);
    }

    @Click(R.id.tool_restart_tv)
    void restart() {
        confirm(R.string.tool_restart, null, ToolActivity.OPERATION_RESTART);
    }

    @Click(R.id.tool_search_tv)
    void search() {
        confirm(R.string.tool_search, null, ToolActivity.OPERATION_SEARCH);
    }

    @Click(R.id.tool_check_bill_tv)
    void checkBill() {
        confirm(R.string.tool_check_bill, null, ToolActivity.OPERATION_CHECK_BILL);
    }

    /**
     * Without a view of choices the dialog asks whether to send the command to the watch.
     */
    private void confirm(int titleId, View view, final int operation) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context).setTitle(titleId);
        if (view == null)
            builder.setText(String.format(context.getString(R.string.tool_confirm_pattern), context.getString(titleId), terminal.name));
        else
            builder.setCustomView(view);
        // A one-element array lets the button's listener reach the dialog that build() creates
        // after the listener itself.
        final CustomDialog[] dialog = new CustomDialog[1];
        dialog[0] = builder.setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the code is emitted, so it is gone before
                        // the request starts.
                        dialog[0].dismiss();
                        command.onNext(operation);
                    }
                })
                .build();
        dialog[0].show();
    }

    @Override
    public Observable<Integer> onCommand() {
        return command;
    }

    @Override
    public String getWorkMode() {
        // Any choice other than the manual button, including no choice, maps to smart.
        return locModeGroup.getCheckedRadioButtonId() == R.id.loc_mode_hand ? MODE_HAND : MODE_SMART;
    }

    @Override
    public int[] getVolume() {
        // Adds back the one that the bars subtract; for example, progress 7 sends 8.
        return new int[]{ringBar.getProgress() + 1, callBar.getProgress() + 1};
    }

    /**
     * Keeps the sent settings on this screen's copy of the watch, so the dialogs show them next; a
     * restored watch has the defaults of a new Terminal. A bill check shows the carrier's answer.
     * A command that changes the watch's settings or power has the home screen reload its watch
     * list, whose copies of the watch would otherwise be stale.
     */
    @Override
    public void commandSuccess(int operation) {
        if (operation == ToolActivity.OPERATION_LOC_MODE) {
            // Reads the group of the dialog that was just confirmed, which stays in this field
            // after the dialog is dismissed.
            terminal.workmode = getWorkMode();
        } else if (operation == ToolActivity.OPERATION_VOLUME) {
            terminal.ring_vol = getVolume()[0];
            terminal.call_vol = getVolume()[1];
        } else if (operation == ToolActivity.OPERATION_RESET) {
            Terminal restored = new Terminal();
            terminal.workmode = restored.workmode;
            terminal.volume = restored.volume;
            terminal.ring_vol = restored.ring_vol;
            terminal.call_vol = restored.call_vol;
        } else if (operation == ToolActivity.OPERATION_CHECK_BILL) {
            showBillLog();
        }
        // Restart, time, search and bill checks post no refresh.
        if (operation == ToolActivity.OPERATION_LOC_MODE || operation == ToolActivity.OPERATION_VOLUME
                || operation == ToolActivity.OPERATION_RESET || operation == ToolActivity.OPERATION_SHUT_DOWN) {
            EventBus.getDefault().post(Event.REFRESH_TERMINAL_LIST);
        }
        // Every success ends with the same toast, whatever the operation.
        Toast.makeText(context, R.string.tool_command_done, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNetworkError(int operation) {
        // The operation is ignored; every network failure shows the same no-connection toast.
        Toast.makeText(context, R.string.app_no_connection, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onServerError(int operation, int code) {
        // The server's code is not shown; every nonzero code gives the same failure toast.
        Toast.makeText(context, R.string.tool_command_failed, Toast.LENGTH_SHORT).show();
    }
}
