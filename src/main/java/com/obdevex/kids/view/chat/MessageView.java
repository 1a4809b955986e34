/*
 * Renders one chat-list row for a tracked terminal. setData picks a bind routine by the runtime
 * type of the message object. Each routine calls beforeBindData to inflate the left- or right-hand
 * base layout and fill avatar, name and time, then clears the content_rl slot and inflates a body
 * for that type into it. Chat messages get a loading, retry or content body depending on status
 * and type. System notices get an icon, a coloured title and a formatted description, and some of
 * them open MessageDetailActivity_ on tap. The cached layout id and icon let a reused row skip
 * work that is already done.
 */
package com.obdevex.kids.view.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.entities.AuthPass;
import com.obdevex.kids.entities.AuthPhone;
import com.obdevex.kids.entities.ChatMessage;
import com.obdevex.kids.entities.GroupChatMessage;
import com.obdevex.kids.entities.IsChager;
import com.obdevex.kids.entities.IsDetached;
import com.obdevex.kids.entities.IsLowbat;
import com.obdevex.kids.entities.OwnerChange;
import com.obdevex.kids.entities.PushFencing;
import com.obdevex.kids.entities.SosMsg;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.MessageEventHandler;
import com.obdevex.kids.ui.msgdetail.MessageDetailActivity_;
import com.obdevex.kids.utils.ImageUris;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageView extends RelativeLayout {
    /**
     * Used only by the GroupChatMessage binding, which formats a millisecond timestamp into this
     * pattern. ChatMessage already carries its time as a string.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Resource id of the base layout now inflated into this view, or 0 when none is (fresh view or
     * unsupported-type placeholder). beforeBindData compares against it to decide whether to
     * reinflate.
     */
    private int mLayoutId;
    /**
     * Avatar URI last handed to icon_sdv. It is compared by reference, so an equal but distinct
     * Uri object still triggers a reload.
     */
    private Uri mIcon;
    /**
     * Static, so it is shared by every instance and rewritten on each construction. All
     * system-notice bindings pass it as the avatar.
     */
    private static Uri ICON_SYSTEM_MSG;

    /**
     * Kept so the detail-screen click handlers can put it into their Intent after setData has
     * returned.
     */
    private Terminal terminal;
    /**
     * Copied from terminal.name in setData and substituted into every notice description.
     */
    private String terminalName;


    public MessageView(Context context) {
        this(context, null);
    }

    public MessageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Build flavor check, fixed at build time
        if ("com.selravan.kids.boxin".equals("com.selravan.kids.boxin")){
            // Only the resource URI is computed here; the avatar view loads it later, when
            // beforeBindData finds mIcon differs.
            ICON_SYSTEM_MSG = ImageUris.getResUri(R.drawable.app_icon);
        }else {
            ICON_SYSTEM_MSG = ImageUris.getResUri(R.drawable.icon_system_msg);
        }
    }

    /**
     * terminal must be non-null, because its name is read before any dispatch. Otherwise a
     * NullPointerException is thrown even for an unsupported message.
     */
    public void setData(Object data, Terminal terminal) {
        this.terminal = terminal;
        this.terminalName = terminal.name;
        // The instanceof chain takes the first matching branch, so the order of the tests decides
        // which overload handles an object that matches more than one type.
        if (data instanceof GroupChatMessage) {
            bindData((GroupChatMessage) data);
        } else if (data instanceof ChatMessage) {
            bindData((ChatMessage) data);
        } else if (data instanceof SosMsg) {
            bindData((SosMsg) data);
        } else if (data instanceof IsLowbat) {
            bindData((IsLowbat) data);
        } else if (data instanceof IsChager) {
            bindData((IsChager) data);
        } else if (data instanceof IsDetached) {
            bindData((IsDetached) data);
        } else if (data instanceof PushFencing) {
            bindData((PushFencing) data);
        } else if (data instanceof AuthPass) {
            bindData((AuthPass) data);
        } else if (data instanceof AuthPhone) {
            bindData((AuthPhone) data);
        } else if (data instanceof OwnerChange) {
            bindData((OwnerChange) data);
        } else {
            // Resetting both caches matters because removeAllViews discards the base layout. With
            // mLayoutId at 0, the next supported message always reinflates instead of looking up
            // ids that no longer exist.
            mLayoutId = 0;
            mIcon = null;
            removeAllViews();

            // Any type not listed above gets a plain 12sp text view with a fixed placeholder
            // message and no listeners.
            TextView textView = new TextView(getContext());
            textView.setTextSize(12);
            textView.setText("暂不支持的类型");

            addView(textView);
        }
    }

    /**
     * isLeft selects the incoming (left) or outgoing (right) base layout; system notices always
     * pass true. Reinflation happens only when the side changes. For example, binding two left
     * messages in a row inflates once and then only updates the avatar, date and name.
     */
    private void beforeBindData(boolean isLeft, Uri icon, String name, String datetime) {
        int layoutRes = isLeft ? R.layout.item_chat_left_base : R.layout.item_chat_right_base;

        if (mLayoutId != layoutRes) {
            mLayoutId = layoutRes;
            // A freshly inflated icon_sdv is blank. Clearing mIcon forces the check below to push
            // the URI into it even when it equals the previous one.
            mIcon = null;

            removeAllViews();
            LayoutInflater.from(getContext()).inflate(layoutRes, this, true);
        }

        // Skipping an unchanged avatar avoids restarting the image load in SimpleDraweeView on
        // every rebind of a recycled row.
        if (mIcon != icon) {
            mIcon = icon;

            SimpleDraweeView icon_sdv = (SimpleDraweeView) findViewById(R.id.icon_sdv);
            icon_sdv.setImageURI(icon);
        }

        // Date and name are written on every call, because they differ per message even when
        // layout and avatar are reused.
        TextView date_tv = (TextView) findViewById(R.id.date_tv);
        date_tv.setText(datetime);

        TextView name_tv = (TextView) findViewById(R.id.name_tv);
        name_tv.setText(name);
    }

    private void bindData(final OwnerChange message) {
        // System notices always show on the left, with the shared system icon and the localized
        // "system message" label as sender.
        beforeBindData(true, ICON_SYSTEM_MSG, getContext().getString(R.string.system_message), message.getTime());

        RelativeLayout content_rl = (RelativeLayout) findViewById(R.id.content_rl);
        // content_rl lives in the base layout, which may be reused. Clearing it first stops the
        // previous message's body from stacking under the new one.
        content_rl.removeAllViews();
        // Because a root is passed, View.inflate attaches the layout and returns content_rl
        // itself, not the inflated child. The long-click listener below is therefore set on the
        // container.
        View contentView = View.inflate(getContext(), R.layout.item_chat_pipi_notice_3, content_rl);

        ImageView icon = (ImageView) findViewById(R.id.icon);
        icon.setImageResource(R.drawable.icon_push_changeowner);

        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(R.string.push_ownerchange_title);
        title_tv.setTextColor(Color.rgb(0, 217, 216));

        TextView desc_tv = (TextView) findViewById(R.id.desc_tv);
        String pattern = getContext().getString(R.string.push_ownerchange_desc);
        // The pattern takes the terminal name as its only argument.
        desc_tv.setText(String.format(pattern, terminalName));


        contentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so no ordinary click is performed after
                // it. The false flag is passed through to MessageEventHandler.showPopWindow as
                // showAdd.
                showPopWindow(v, false, message);
                return true;
            }
        });
    }

    private void bindData(final AuthPhone message) {
        beforeBindData(true, ICON_SYSTEM_MSG, getContext().getString(R.string.system_message), message.getTime());

        RelativeLayout content_rl = (RelativeLayout) findViewById(R.id.content_rl);
        content_rl.removeAllViews();

        final View contentView;

        // Once a request is processed it is shown read-only: getIsauth chooses between the granted
        // variant (teal) and the refused variant (orange).
        if (message.getIsProcessed()) {
            contentView = View.inflate(getContext(), R.layout.item_chat_pipi_notice_3, content_rl);

            ImageView icon = (ImageView) findViewById(R.id.icon);
            TextView title_tv = (TextView) findViewById(R.id.title_tv);
            TextView desc_tv = (TextView) findViewById(R.id.desc_tv);

            if (message.getIsauth()) {
                icon.setImageResource(R.drawable.icon_push_authphone_2);

                title_tv.setText(R.string.push_push_authphone_title_2);
                title_tv.setTextColor(Color.rgb(0, 217, 216));

                String pattern = getContext().getString(R.string.push_push_authphone_desc_2);
                // The arguments go in the order phone number, then terminal name, and must match
                // the placeholder order in the string resource.
                desc_tv.setText(String.format(pattern, message.getPhone(), terminalName));
            } else {
                icon.setImageResource(R.drawable.icon_push_authphone_3);

                title_tv.setText(R.string.push_push_authphone_title_3);
                title_tv.setTextColor(Color.rgb(255, 163, 0));

                String pattern = getContext().getString(R.string.push_push_authphone_desc_3);
                desc_tv.setText(String.format(pattern, message.getPhone(), terminalName));
            }
        } else {
            // An unprocessed request uses notice_2, the only layout here with pass and refuse
            // actions.
            contentView = View.inflate(getContext(), R.layout.item_chat_pipi_notice_2, content_rl);

            ImageView icon = (ImageView) findViewById(R.id.icon);
            TextView title_tv = (TextView) findViewById(R.id.title_tv);
            TextView desc_tv = (TextView) findViewById(R.id.desc_tv);

            icon.setImageResource(R.drawable.icon_push_authphone_1);

            title_tv.setText(R.string.push_push_authphone_title_1);
            title_tv.setTextColor(Color.rgb(255, 163, 105));

            String pattern = getContext().getString(R.string.push_push_authphone_desc_1);
            desc_tv.setText(String.format(pattern, message.getPhone(), terminalName));

            // One listener instance, bound to this message, serves both buttons. The two clicks
            // reach MessageEventHandler with the same message object.
            MessageEventHandler.AuthPhoneClickListener clickListener = new MessageEventHandler.AuthPhoneClickListener(message);

            findViewById(R.id.pass_tv).setOnClickListener(clickListener);
            findViewById(R.id.refuse_tv).setOnClickListener(clickListener);
        }

        // contentView is content_rl in both branches, since each inflate call passes it as root.
        contentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPopWindow(v, false, message);
                return true;
            }
        });
    }

    /**
     * Every binding routes its long press through here so the popup logic stays in
     * MessageEventHandler.
     */
    private void showPopWindow(View anchor, boolean showAdd, Object obj) {
        MessageEventHandler.showPopWindow(anchor, showAdd, obj);
    }

    private void bindData(final AuthPass message) {
        beforeBindData(true, ICON_SYSTEM_MSG, getContext().getString(R.string.system_message), message.getTime());

        RelativeLayout content_rl = (RelativeLayout) findViewById(R.id.content_rl);
        content_rl.removeAllViews();
        View contentView = View.inflate(getContext(), R.layout.item_chat_pipi_notice_3, content_rl);

        ImageView icon = (ImageView) findViewById(R.id.icon);
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        TextView desc_tv = (TextView) findViewById(R.id.desc_tv);

        icon.setImageResource(R.drawable.icon_push_authpass);

        title_tv.setText(R.string.push_authpass_pass_title);
        title_tv.setTextColor(Color.rgb(0, 217, 216));

        String pattern = getContext().getString(R.string.push_authpass_pass_desc);

        // Unlike the other notices, the description is built by concatenation, so the terminal
        // name is appended right after the resource text rather than placed by a format specifier.
        desc_tv.setText(pattern + terminalName);

        contentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPopWindow(v, false, message);
                return true;
            }
        });
    }

    private void bindData(final PushFencing message) {
        beforeBindData(true, ICON_SYSTEM_MSG, getContext().getString(R.string.system_message), message.getTime());

        RelativeLayout content_rl = (RelativeLayout) findViewById(R.id.content_rl);
        content_rl.removeAllViews();
        // Uses the plain notice layout, which, like the SOS and detached notices, gets a tap
        // handler that opens the detail screen.
        final View view = View.inflate(getContext(), R.layout.item_chat_pipi_notice, content_rl);

        ImageView icon = (ImageView) findViewById(R.id.icon);
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        TextView desc_tv = (TextView) findViewById(R.id.desc_tv);

        // A notice value of 1 means entering the fence. Any other value, including 0 or unexpected
        // codes, is shown as leaving.
        if (message.getNotice() == 1) {
            icon.setImageResource(R.drawable.icon_push_fencing_in);

            title_tv.setText(R.string.puth_fencing_in_title);
            title_tv.setTextColor(Color.rgb(0, 168, 255));

            String pattern = getContext().getString(R.string.puth_fencing_in_desc);
            // The pattern takes the terminal name first and the fence name second.
            desc_tv.setText(String.format(pattern, terminalName, message.getFencingname()));

            // The rendered description is captured at bind time, so the detail screen shows
            // exactly the text in this row.
            final String finalText = desc_tv.getText().toString();

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), MessageDetailActivity_.class);
                    intent.putExtra("terminal", terminal);
                    intent.putExtra("time", message.getTime());
                    // The stored coordinates are scaled by a million. Dividing by 1e6 yields
                    // degrees as a double; for example, 31230416 becomes 31.230416.
                    intent.putExtra("lat", message.getGaodelat() / 1e6);
                    intent.putExtra("lng", message.getGaodelng() / 1e6);

                    // Only fence notices pass fencingid; the SOS and detached handlers leave it
                    // out.
                    intent.putExtra("fencingid",message.getFencingid());

                    // title and icon are sent as resource ids (ints), not resolved text or
                    // drawables, so the detail activity must resolve them itself.
                    intent.putExtra("title", R.string.puth_fencing_in_title);
                    intent.putExtra("icon", R.drawable.icon_push_fencing_in);
                    intent.putExtra("text", finalText);

                    getContext().startActivity(intent);
                }
            });
        } else {
            // Same as the entering branch, with the leaving icon, title, colour and description
            // resource. The detail Intent receives those ids.
            icon.setImageResource(R.drawable.icon_push_fencing_out);

            title_tv.setText(R.string.puth_fencing_out_title);
            title_tv.setTextColor(Color.rgb(255, 104, 47));

            String pattern = getContext().getString(R.string.puth_fencing_out_desc);
            desc_tv.setText(String.format(pattern, terminalName, message.getFencingname()));

            final String finalText = desc_tv.getText().toString();

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), MessageDetailActivity_.class);
                    intent.putExtra("terminal", terminal);
                    intent.putExtra("time", message.getTime());
                    intent.putExtra("lat", message.getGaodelat() / 1e6);
                    intent.putExtra("lng", message.getGaodelng() / 1e6);
                    intent.putExtra("fencingid",message.getFencingid());

                    intent.putExtra("title", R.string.puth_fencing_out_title);
                    intent.putExtra("icon", R.drawable.icon_push_fencing_out);
                    intent.putExtra("text", finalText);

                    getContext().startActivity(intent);
                }
            });
        }

        // Set outside the branches so a long press shows the popup whichever direction was bound.
        view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPopWindow(v, false, message);
                return true;
            }
        });
    }

    private void bindData(final SosMsg message) {
        beforeBindData(true, ICON_SYSTEM_MSG, getContext().getString(R.string.system_message), message.getTime());

        RelativeLayout content_rl = (RelativeLayout) findViewById(R.id.content_rl);
        content_rl.removeAllViews();
        // Same layout as the fence notice; a tap opens the detail screen with the location carried
        // by the SOS message.
        final View view = View.inflate(getContext(), R.layout.item_chat_pipi_notice, content_rl);

        ImageView icon = (ImageView) findViewById(R.id.icon);
        icon.setImageResource(R.drawable.icon_push_sos);

        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(R.string.push_sos_title);
        // SOS and detached notices share this red title colour.
        title_tv.setTextColor(Color.rgb(255, 58, 105));

        TextView desc_tv = (TextView) findViewById(R.id.desc_tv);
        String pattern = getContext().getString(R.string.push_sos_desc);
        desc_tv.setText(String.format(pattern, terminalName));

        final String finalText = desc_tv.getText().toString();

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MessageDetailActivity_.class);
                // The extras are the same as for fence notices minus fencingid: terminal, time,
                // coordinates in degrees, title and icon ids, and the captured text.
                intent.putExtra("terminal", terminal);
                intent.putExtra("time", message.getTime());
                intent.putExtra("lat", message.getGaodelat() / 1e6);
                intent.putExtra("lng", message.getGaodelng() / 1e6);

                intent.putExtra("title", R.string.push_sos_title);
                intent.putExtra("icon", R.drawable.icon_push_sos);
                intent.putExtra("text", finalText);

                getContext().startActivity(intent);
            }
        });

        view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPopWindow(v, false, message);
                return true;
            }
        });
    }

    private void bindData(final IsDetached message) {
        beforeBindData(true, ICON_SYSTEM_MSG, getContext().getString(R.string.system_message), message.getTime());

        RelativeLayout content_rl = (RelativeLayout) findViewById(R.id.content_rl);
        content_rl.removeAllViews();
        // Built like the SOS notice: a tappable body that sends the message location to
        // MessageDetailActivity_.
        final View view = View.inflate(getContext(), R.layout.item_chat_pipi_notice, content_rl);

        ImageView icon = (ImageView) findViewById(R.id.icon);
        icon.setImageResource(R.drawable.icon_push_detached);

        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(R.string.push_detached_title);
        title_tv.setTextColor(Color.rgb(255, 58, 105));

        TextView desc_tv = (TextView) findViewById(R.id.desc_tv);
        String pattern = getContext().getString(R.string.push_detached_desc);
        desc_tv.setText(String.format(pattern, terminalName));

        final String finalText = desc_tv.getText().toString();

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MessageDetailActivity_.class);
                // The terminal and message are captured by the listener, so the values used are
                // those at bind time, read when the tap happens.
                intent.putExtra("terminal", terminal);
                intent.putExtra("time", message.getTime());
                intent.putExtra("lat", message.getGaodelat() / 1e6);
                intent.putExtra("lng", message.getGaodelng() / 1e6);

                intent.putExtra("title", R.string.push_detached_title);
                intent.putExtra("icon", R.drawable.icon_push_detached);
                intent.putExtra("text", finalText);

                getContext().startActivity(intent);
            }
        });

        view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPopWindow(v, false, message);
                return true;
            }
        });
    }

    private void bindData(final IsChager message) {
        beforeBindData(true, ICON_SYSTEM_MSG, getContext().getString(R.string.system_message), message.getTime());

        RelativeLayout content_rl = (RelativeLayout) findViewById(R.id.content_rl);
        content_rl.removeAllViews();
        // Charging and low-battery notices use notice_3 and have no tap action; only the
        // long-press popup is attached.
        View contentView = View.inflate(getContext(), R.layout.item_chat_pipi_notice_3, content_rl);

        ImageView icon = (ImageView) findViewById(R.id.icon);
        icon.setImageResource(R.drawable.icon_push_chager);

        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(R.string.push_chager_title);
        // This orange is also used for the low-battery notice and the refused phone request.
        title_tv.setTextColor(Color.rgb(255, 163, 0));

        TextView desc_tv = (TextView) findViewById(R.id.desc_tv);
        String pattern = getContext().getString(R.string.push_chager_desc);
        desc_tv.setText(String.format(pattern, terminalName));


        contentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPopWindow(v, false, message);
                return true;
            }
        });
    }

    private void bindData(final IsLowbat message) {
        beforeBindData(true, ICON_SYSTEM_MSG, getContext().getString(R.string.system_message), message.getTime());

        RelativeLayout content_rl = (RelativeLayout) findViewById(R.id.content_rl);
        content_rl.removeAllViews();
        // The body has the same structure as the charging notice; only the icon, title and
        // description resources differ.
        View contentView = View.inflate(getContext(), R.layout.item_chat_pipi_notice_3, content_rl);

        ImageView icon = (ImageView) findViewById(R.id.icon);
        icon.setImageResource(R.drawable.icon_push_lowbat);

        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(R.string.push_lowbat_title);
        title_tv.setTextColor(Color.rgb(255, 163, 0));

        TextView desc_tv = (TextView) findViewById(R.id.desc_tv);
        String pattern = getContext().getString(R.string.push_lowbat_desc);
        desc_tv.setText(String.format(pattern, terminalName));


        contentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPopWindow(v, false, message);
                return true;
            }
        });
    }

    private void bindData(GroupChatMessage chatMessage) {
        // Group messages carry the time as epoch milliseconds, converted here with the shared
        // formatter. The sender side, avatar and name come from the message.
        beforeBindData(chatMessage.isLeft, chatMessage.icon, chatMessage.name, dateFormat.format(new Date(chatMessage.getTime())));

        RelativeLayout content_rl = (RelativeLayout) findViewById(R.id.content_rl);
        content_rl.removeAllViews();

        // Status 0 shows the loading body with its progress bar.
        if (chatMessage.getStatus() == 0) {
            View.inflate(getContext(), chatMessage.isLeft ? R.layout.item_chat_loading_left : R.layout.item_chat_loading_right, content_rl);
        } else if (chatMessage.getStatus() == 1) {
            // Status 1 reuses the loading layout but hides the progress bar with INVISIBLE, which
            // keeps its space, and shows a retry button wired to MessageEventHandler.
            View.inflate(getContext(), chatMessage.isLeft ? R.layout.item_chat_loading_left : R.layout.item_chat_loading_right, content_rl);

            findViewById(R.id.loading_pb).setVisibility(View.INVISIBLE);

            View retry_tv = findViewById(R.id.retry_tv);
            retry_tv.setVisibility(View.VISIBLE);
            // The retry listener is given the message itself, so the handler knows which message
            // to act on.
            retry_tv.setOnClickListener(new MessageEventHandler.ImageClickListenerWrapper(chatMessage));
        } else {
            // Message types: 0 voice, 1 image, 2 text
            switch (chatMessage.getType()) {
                case 1:
                    // inflate is View's static helper, reached through inheritance. Like
                    // View.inflate above, it attaches the layout to content_rl.
                    inflate(getContext(), chatMessage.isLeft ? R.layout.item_chat_left_image : R.layout.item_chat_right_image, content_rl);

                    ImageMessageView image_view = (ImageMessageView) findViewById(R.id.image_view);
                    // Group images always pass false as the second flag. ChatMessage derives that
                    // flag from getExtraInfo.
                    image_view.setData(chatMessage.getContent(), false);
                    image_view.setListener(new MessageEventHandler.ImageListenerWrapper(chatMessage, chatMessage.getContent()));
                    break;
                case 2:
                    inflate(getContext(), chatMessage.isLeft ? R.layout.item_chat_left_text : R.layout.item_chat_right_text, content_rl);

                    TextMessageView text_view = (TextMessageView) findViewById(R.id.text_view);
                    text_view.setData(chatMessage.getContent());
                    text_view.setListener(new MessageEventHandler.TextListenerWrapper(chatMessage));
                    break;
                case 0:
                    inflate(getContext(), chatMessage.isLeft ? R.layout.item_chat_left_voice : R.layout.item_chat_right_voice, content_rl);

                    VoiceMessageView voice_view = (VoiceMessageView) findViewById(R.id.voice_view);
                    // getExtraInfo and getIsProcessed go to the voice view unchanged; any meaning
                    // they carry is decided there.
                    voice_view.setData(chatMessage.getExtraInfo(), chatMessage.getIsProcessed());
                    voice_view.setListener(new MessageEventHandler.VoiceListenerWrapper(chatMessage));
                    break;
            }
        }
    }

    /**
     * Same flow as the group version, except the time is already a string and the image flag is
     * derived from extra info.
     */
    private void bindData(ChatMessage chatMessage) {
        int loadingLeftLayout = R.layout.item_chat_loading_left;
        int loadingRightLayout = R.layout.item_chat_loading_right;
        // The time string is shown as-is, with no formatting.
        beforeBindData(chatMessage.isLeft, chatMessage.icon, chatMessage.name, chatMessage.getTime());

        RelativeLayout content_rl = (RelativeLayout) findViewById(R.id.content_rl);
        content_rl.removeAllViews();

        // Status codes match the group version: 0 loading, 1 failed with retry, anything else
        // renders content.
        if (chatMessage.getStatus() == 0) {
            View.inflate(getContext(), chatMessage.isLeft ? loadingLeftLayout : loadingRightLayout, content_rl);
        } else if (chatMessage.getStatus() == 1) {
            View.inflate(getContext(), chatMessage.isLeft ? loadingLeftLayout : loadingRightLayout, content_rl);

            findViewById(R.id.loading_pb).setVisibility(View.INVISIBLE);

            View retry_tv = findViewById(R.id.retry_tv);
            retry_tv.setVisibility(View.VISIBLE);
            retry_tv.setOnClickListener(new MessageEventHandler.ImageClickListenerWrapper(chatMessage));
        } else {
            int leftImageLayout = R.layout.item_chat_left_image;
            int rightImageLayout = R.layout.item_chat_right_image;
            // Message types: 0 voice, 1 image, 2 text
            switch (chatMessage.getType()) {
                case 1:
                    inflate(getContext(), chatMessage.isLeft ? leftImageLayout : rightImageLayout, content_rl);
                    ImageMessageView image_view = (ImageMessageView) findViewById(R.id.image_view);
                    // The image view's second flag is true only when getExtraInfo equals 2; every
                    // other value, including 0, passes false.
                    image_view.setData(chatMessage.getContent(), chatMessage.getExtraInfo() == 2);
                    image_view.setListener(new MessageEventHandler.ImageListenerWrapper(chatMessage, chatMessage.getContent()));
                    break;
                case 2:
                    inflate(getContext(), chatMessage.isLeft ? R.layout.item_chat_left_text : R.layout.item_chat_right_text, content_rl);
                    TextMessageView text_view = (TextMessageView) findViewById(R.id.text_view);
                    text_view.setData(chatMessage.getContent());
                    // The text listener receives the whole message, not just its content.
                    text_view.setListener(new MessageEventHandler.TextListenerWrapper(chatMessage));
                    break;
                case 0:
                    inflate(getContext(), chatMessage.isLeft ? R.layout.item_chat_left_voice : R.layout.item_chat_right_voice, content_rl);
                    VoiceMessageView voice_view = (VoiceMessageView) findViewById(R.id.voice_view);
                    // getExtraInfo is passed to the voice view here too, so for voice and image
                    // messages the same field is read in different ways.
                    voice_view.setData(chatMessage.getExtraInfo(), chatMessage.getIsProcessed());
                    voice_view.setListener(new MessageEventHandler.VoiceListenerWrapper(chatMessage));
                    break;
            }
        }
    }
}
