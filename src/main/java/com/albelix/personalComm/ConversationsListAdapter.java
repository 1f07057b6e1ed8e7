/*
 * A RecyclerView adapter for the conversation list. setData takes the caller's list, sorts it
 * newest-first by last-message date, and redraws. Each ViewHolder binds a conversation's name,
 * unread badge, preview text, time, avatar and mute icon, falling back to empty or hidden views
 * when a value is missing. Tapping a row opens MessageListActivity with a SourceInfo and the
 * conversation parcelled into the intent.
 */
package com.albelix.personalComm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;
import com.albelix.utils.PCConversation;
import com.albelix.utils.SourceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.parceler.Parcels;

public class ConversationsListAdapter extends RecyclerView.Adapter<ConversationsListAdapter.ViewHolder> {

    private Context context;
    private ArrayList<PCConversation> rows = new ArrayList<PCConversation>();
    public ConversationsListAdapter(Context context){
        this.context = context ;
    }

    /**
     * Copies the list to an array on each call. An out-of-range position returns null instead of
     * throwing.
     */
    public PCConversation getItem(int position) {
        try{
            return (PCConversation)(rows.toArray())[position];
        }
        catch(Exception e) {
            return null;
        }
    }
    private void sortRowListByDate(){
        // Conversations without a last-message date are treated as epoch zero, so they sort after
        // every dated one. Between two dated rows, the later date comes first.
        Collections.sort(rows, new Comparator<PCConversation>(){
            public int compare(PCConversation s1, PCConversation s2) {
                // ## Descending order
                Date s1DateObj = (s1.realmGet$lastMessageAtDate() != null)?
                        s1.realmGet$lastMessageAtDate(): new Date(0);

                Date s2DateObj = (s2.realmGet$lastMessageAtDate() != null)?
                        s2.realmGet$lastMessageAtDate(): new Date(0);

                return s2DateObj.compareTo(s1DateObj);

            }
        });
    }
    public void setData(ArrayList<PCConversation> rows) {
        // Keeps the caller's list itself, not a copy, so the sort below also reorders the caller's
        // list.
        this.rows = rows;
        // Sorting.
        sortRowListByDate();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mf_conversation_list_item, parent, false));

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null item from getItem still binds: each block in bindConversation catches the
        // NullPointerException and clears its view.
        PCConversation item  = this.getItem(position);
        holder.bindConversation(item);
    }

    @Override
    public int getItemCount() {
        return this.rows.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private PCConversation row;
        LinearLayout outerLayout;
        TextView title;
        TextView desc ;
        TextView time;
        LinearLayout countOuterView;
        TextView count;
        ImageView image;
        ImageView muteImage;

        ViewHolder(View itemView) {
            super(itemView);

            outerLayout = (LinearLayout) itemView.findViewById(R.id.mf_conversation_list_item);
            title =   (TextView) itemView.findViewById(R.id.mf_conversation_list_item_title);
            desc =  (TextView)  itemView.findViewById(R.id.mf_conversation_list_item_Desc);
            time =  (TextView)  itemView.findViewById(R.id.mf_conversation_list_item_time);
            countOuterView =  (LinearLayout)  itemView.findViewById(R.id.mf_conversation_list_item_outer_view);
            count =  (TextView)   itemView.findViewById(R.id.mf_conversation_list_item_count);
            image = (ImageView) itemView.findViewById(R.id.mf_conversation_list_item_image);
            muteImage = (ImageView) itemView.findViewById(R.id.mf_conversation_list_item_mute_image);
            // Clicks are taken on the inner layout, not on the whole item view.
            outerLayout.setOnClickListener(this);
        }

       public void bindConversation(PCConversation row) {
            this.row = row;
            try {
                title.setText(row.realmGet$name());
            }catch (NullPointerException nu)
            {
                title.setText("");
            }


           try {
               // A null count throws when unboxed and lands in the catch, which hides the badge. A
               // count of 3, for example, shows "3" and tints the time with the accent colour.
               Integer unreadCount = row.realmGet$unreadCount();
               if (unreadCount > 0) {
                   count.setText(unreadCount.toString());
                   countOuterView.setVisibility(View.VISIBLE);
                   time.setTextColor(App.instance().getResources().getColor(R.color.ios_tint));
               } else {
                   count.setText("");
                   time.setTextColor(App.instance().getResources().getColor(R.color.h2));
                   // INVISIBLE rather than GONE keeps the badge's space, so rows line up whether
                   // or not they have a count.
                   countOuterView.setVisibility(View.INVISIBLE);
               }
           } catch (NullPointerException nu) {
               count.setText("");
               time.setTextColor(App.instance().getResources().getColor(R.color.h2));
               countOuterView.setVisibility(View.INVISIBLE);
           }

            try {
              // if message is found then utilize message else use channel details
                desc.setTypeface(App.instance().getFont("fontawesome-webfont"));
                String msgDesc = row.realmGet$lastMessage();
                // An empty or missing last message falls back to the description. If both are
                // null, replaceAll throws and the preview is set to empty text.
                if (msgDesc == null|| msgDesc.length()<=0) {
                    msgDesc =  row.realmGet$description();
                }

                // Replaces every <<Image>> and <<File>> marker in the preview with a character
                // from the font set above.
                String lastMessageText = msgDesc.replaceAll("<<Image>>", "\uf030");
               lastMessageText = lastMessageText.replaceAll("<<File>>", "\uf016");
               desc.setText(lastMessageText);
            }catch (NullPointerException nu)
            {
               desc.setText("");
            }
            try {
                    String lastMessageTime = row.getLastMessageTimeToDisplay();
                    time.setText(lastMessageTime);
                }catch (NullPointerException nu)
                {
                    time.setText("");
                }
            try {
                Uri avatarURI = Uri.parse(row.realmGet$displayPictureUrl());
                Glide.with(context).load(avatarURI)
                        .placeholder(R.drawable.circle)
                        .apply(RequestOptions.circleCropTransform()).into(image);
            }catch (NullPointerException nu)
            {
                Glide.with(context).clear(image);
                image.setImageResource(R.drawable.circle);
            }
           try{
               // The mute icon is shown when notifications are off and hidden when they are on.
               muteImage.setVisibility(row.realmGet$notificationStatus() == true ? View.INVISIBLE : View.VISIBLE);
           }
           catch (NullPointerException e){

           }


        }

        @Override
        public void onClick(View v) {

                // The conversation id goes into the SourceInfo, and the whole conversation is sent
                // in the intent as well.
                SourceInfo sourceInfo = new SourceInfo(4, row.realmGet$conversationId());

                Intent intent = new Intent(v.getContext(), MessageListActivity.class);

                intent.putExtra("SourceInfo_PARCEL_KEY", Parcels.wrap(SourceInfo.class,sourceInfo));
                // This key is the one ConversationInfoActivity unwraps, so both screens read the
                // conversation under the same name.
                intent.putExtra("PCConversation_PARCEL_KEY", Parcels.wrap(PCConversation.class,row));
                v.getContext().startActivity(intent);

            }


    }
}
