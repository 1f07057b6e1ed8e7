/*
 * Feeds Comment objects into a RecyclerView, one row per comment, with a single view type. The
 * adapter keeps a reference to the caller's list rather than a copy, so add and remove change that
 * list too. Every row uses the same layout; the isFullscreen flag only picks the row background,
 * chosen once when a holder is created and again each time it is bound. Rows show the author name,
 * the text and the relative time.
 */
package com.albelix.videoPlayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.factorgym.R;

import java.util.ArrayList;

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Replaced by the list passed to the constructor or setData; any later change to that list
     * shows up here.
     */
    private ArrayList<Comment> rows = new ArrayList<Comment>();
    final static int NORMAL_MSG = 0;
    public boolean isFullscreen = false;

    public CommentsAdapter(Context context, ArrayList<Comment> rows,boolean isFullscreen) {
        this.context = context;
        this.isFullscreen = isFullscreen;
        this.rows = rows;
    }

    @Override
    public long getItemId(int i) {
        // Ids are the positions themselves, so an item's id changes when rows before it are added
        // or removed.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        return NORMAL_MSG;
    }

    /**
     * Returns null for a position outside the list instead of throwing.
     */
    public Comment getItem(int i) {
        try {
            return rows.get(i);
        } catch (Exception e) {
            return null;
        }

    }
    /**
     * Swaps in a new list reference and redraws every row.
     */
    public void setData(ArrayList<Comment> rows){
        this.rows = rows;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view;
        // Both branches inflate the same layout; the fullscreen difference is applied in the
        // ViewHolder.
        if (isFullscreen) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.their_comment, parent, false);

            return new ViewHolder(view);
        }
        else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.their_comment, parent, false);

            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Comment msg = getItem(position);
        ((ViewHolder)holder).bindRow(msg);
    }

    /**
     * Throws IndexOutOfBoundsException for a bad position before any notification is sent.
     */
    public void remove(int pos){
        this.rows.remove(pos);
        notifyItemRemoved(pos);

    }

    @Override
    public int getItemCount() {
        // Reports 0 when the list reference is null, for example after setData(null).
        try {
            return this.rows.size();
        } catch ( NullPointerException e) {
            return 0;
        }
    }

    /**
     * Appends to the end and redraws all rows rather than notifying a single insertion.
     */
    public void add(Comment message) {
        this.rows.add(message);
        notifyDataSetChanged();
    }

    /**
     * Non-static so it can read the adapter's isFullscreen flag when created and when bound.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Comment row;

        public TextView name;
        public TextView messageBody;
        public TextView date;
        public LinearLayout bg;

        ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            messageBody = (TextView) view.findViewById(R.id.message_body);
            date = (TextView) view.findViewById(R.id.date);
            bg = (LinearLayout)view.findViewById(R.id.comment_bg);
            if (isFullscreen) {
                bg.setBackgroundResource(R.drawable.comment_transparent);
            }
            else {
                bg.setBackgroundResource(R.drawable.their_comment);
            }
        }

        /**
         * Any exception while filling the views, including a null row, is printed and the views
         * keep whatever they held before; the background is set again here so a change to
         * isFullscreen reaches recycled holders.
         */
        public void bindRow(Comment msg) {
            row = msg;
            try {
                name.setText(row.userName);
                messageBody.setText(row.getText());
                date.setText(row.getMessageTimeToDisplay());
                if (isFullscreen) {
                    bg.setBackgroundResource(R.drawable.comment_transparent);
                }
                else {
                    bg.setBackgroundResource(R.drawable.their_comment);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onClick(View v) {

        }
    }

}
