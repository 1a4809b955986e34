/*
 * Turns Contact items into phone-book rows through SimpleAdapter. createViewHolder inflates
 * item_phone_book, and bindViewHolder fills the row through ViewHolder.bindData. bindViewHolder
 * also sets a click handler that hands the row's Contact to whatever listener setListener last
 * stored.
 */
package com.obdevex.kids.ui.phonebook;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.entities.Contact;
import com.obdevex.kids.view.SimpleAdapter;

/**
 * Rows of the phone book: relation and number; a tap goes to Listener.onClick.
 */
public class Phonebook_Adapter extends SimpleAdapter<Contact, Phonebook_Adapter.ViewHolder> {
    /**
     * Null until setListener is called; a tap before then is dropped by the null check in the
     * click handler.
     */
    private Listener listener;

    public Phonebook_Adapter(LayoutInflater inflater) {
        super(inflater);
    }

    public interface Listener {
        void onDelete(Contact data);

        void onClick(Contact data);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_phone_book, parent, false));
    }

    @Override
    protected void bindViewHolder(final Contact item, ViewHolder viewHolder, int position) {
        viewHolder.bindData(item);
        // A fresh click listener is set on every bind, so a recycled row view reports the Contact
        // it currently shows, captured through the final item.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(item);
                }
            }
        });
    }

    /**
     * Also binds the admin row of the screen, which holds the same ids.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView relation_tv;
        TextView number_tv;

        public ViewHolder(View itemView) {
            super(itemView);
            // Both views are looked up once per holder, so each later bind only sets text.
            relation_tv = (TextView) itemView.findViewById(R.id.relation_tv);
            number_tv = (TextView) itemView.findViewById(R.id.number_tv);
        }

        public void bindData(Contact contact) {
            // Text is copied straight from the Contact fields with no formatting.
            relation_tv.setText(contact.relation);
            number_tv.setText(contact.phonenumber);
        }
    }
}
