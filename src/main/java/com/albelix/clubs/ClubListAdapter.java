/*
 * Binds the stored clubs to swipeable RecyclerView rows. The default club is marked with a tick,
 * and each row shows the club's city and street joined by a comma. Tapping a row makes that club
 * the default and requests an app-installation update. It then logs a CLUB_SELECTED event and
 * either restarts at the splash screen or sends the hosting MainActivity back to home. The trash
 * button removes the club through Clubs.remove and from the adapter's list, and opens club search
 * once the list is empty. The context must be a MainActivity whenever no splash reload is needed,
 * because it is cast to one.
 */
package com.albelix.clubs;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.clubsearch.ClubSearchActivity;
import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.home.MainActivity;
import com.albelix.splash.SplashActivity;
import com.albelix.swipe.SwipeLayout;
import com.albelix.swipe.adapters.RecyclerSwipeAdapter;
import com.albelix.utils.AppSyncDataProvider;
import com.albelix.utils.EventSourceType;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.Utils;

import java.util.ArrayList;

public class ClubListAdapter extends RecyclerSwipeAdapter<ClubListAdapter.ViewHolder> {
    /**
     * The constructor replaces this list with the caller's, and setData replaces it again; both
     * keep the given reference without copying it.
     */
    private ArrayList<Club> clubs = new ArrayList<>();
    private Context context;

    public ClubListAdapter(Context ctx, ArrayList<Club> clubs) {
        this.context = ctx;
        this.clubs = clubs;
    }


    /**
     * Returns null instead of throwing for an out-of-range position or a null list.
     */
    public Club getItem(int position) {
        try {
            return clubs.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Swaps in the new list and redraws every row.
     */
    public void setData(ArrayList<Club> clubs) {
        this.clubs = clubs;
        this.notifyDataSetChanged();
    }


    @Override
    public ClubListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return new ClubListAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.club_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ClubListAdapter.ViewHolder holder, final int position) {
        final Club club = getItem(position);
        // The tick is set to GONE explicitly for non-default rows because recycled holders may
        // still show it from an earlier bind.
        if (club.getId() == Config.getInstance().getDefaultClubId()) {
            holder.tickView.setVisibility(View.VISIBLE);
        } else {
            holder.tickView.setVisibility(View.GONE);
        }
        // A NullPointerException anywhere in the text setup is ignored, and the remaining text
        // steps for that row are skipped.
        try {
            holder.title.setText(club.getName());

            // Null parts are skipped before joining: city "A" and street "B" give "A, B", only
            // city "A" gives "A", and neither gives an empty string.
            ArrayList<String> addressList = new ArrayList<>();
            if (club.getCity() != null) {

                addressList.add(club.getCity());

            }
            if (club.getStreet() != null) {

                addressList.add(club.getStreet());
            }
            String addressString = TextUtils.join(", ", addressList);
            holder.subtitle.setText(addressString);


        } catch (NullPointerException ex) {
        }
        holder.trash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the row at the position this holder was bound with.
                remove(position);
                Log.d("setOnClickListener","setOnClickListener");
            }
        });
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.getCurrentAccountId();
                //save new default club
                notifyDataSetChanged();

                // The default club is stored and the update flag is set before
                // updateAppInstallationIfNeeded runs, so its "if needed" check sees the flag.
                Club.setAsDefaultClub(club);
                Config.updateNeedToUpdateAppInstallation(true);
                AppSyncDataProvider.updateAppInstallationIfNeeded();

                // The event carries the type, a NATURAL source type and a null source id in its
                // header, plus the club name, id and "ClubList" origin in its body. It is saved
                // and then submitted.
                KinesisEventLog kinesisEventLog = new KinesisEventLog();
                kinesisEventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.CLUB_SELECTED.getValue());
                kinesisEventLog.addHeaderParam("sourceTypeId", new Integer(EventSourceType.NATURAL.getValue()));
                kinesisEventLog.addHeaderParam("sourceId",null);
                kinesisEventLog.addBodyParam("clubName",club.getName());
                kinesisEventLog.addBodyParam("clubId",club.getId());
                kinesisEventLog.addBodyParam("clubSelectedFrom","ClubList");

                kinesisEventLog.save();
                kinesisEventLog.submit();

                boolean needToLoadSplash = Utils.needToLoadSplashScreen();


                // When no splash reload is needed, the cast below requires the adapter's context
                // to be a MainActivity.
                if (needToLoadSplash) {
                    Intent i = new Intent(ClubListAdapter.this.context, SplashActivity.class);
                    ClubListAdapter.this.context.startActivity(i);
                } else {
                    ((MainActivity) ClubListAdapter.this.context).goBackToHome();
                }


            }
        });

        // Lets the swipe item manager track the open or closed state of this row by its position.
        mItemManger.bindView(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        try {
            // A null list counts as zero rows.
            return clubs.size();
        } catch (NullPointerException ex) {
            return 0;
        }
    }

    /**
     * The club is removed from Clubs before it leaves the list, because getItem reads it from the
     * list. An out-of-range position is ignored.
     */
    public void remove(int position) {
        try {
            closeItem(position);
            Clubs.remove(getItem(position));
            clubs.remove(position);
            notifyItemRemoved(position);
            // Rebinds every row after the removed one so their click handlers take their new
            // positions.
            notifyItemRangeChanged(position, clubs.size());
            // Closes any swiped-open row so no stale open state carries over to shifted rows.
            mItemManger.closeAllItems();
            // Removing the last club opens club search.
            if (clubs.size() == 0) {
                Intent i = new Intent(context, ClubSearchActivity.class);
                context.startActivity(i);
            }

        } catch (IndexOutOfBoundsException ex) {

        }
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so they change as rows are removed.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id.
        return R.id.swipe;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, subtitle;
        LinearLayout parentView;
        ImageButton trash;
        ImageView tickView;
        /**
         * This initializer runs after super(itemView) completes, so itemView is already set when
         * it executes.
         */
        SwipeLayout swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);

        ViewHolder(View itemView) {
            super(itemView);
            this.title = (TextView) itemView.findViewById(R.id.club_list_item_title);
            this.subtitle = (TextView) itemView.findViewById(R.id.club_list_item_desc);
            this.parentView = (LinearLayout) itemView.findViewById(R.id.item_container);
            this.trash = (ImageButton) itemView.findViewById(R.id.trash);
            this.tickView = (ImageView) itemView.findViewById(R.id.tick_icon);
        }

    }

}
