/*
 * Renders the account screen's rows, which the fragment builds and owns. Each row's type value is
 * both its RecyclerView view type and the key that picks a layout and holder. onCreateViewHolder
 * and onBindViewHolder switch on the same constants. Holders copy text from the row's profile or
 * account into their views. The no-master-identity chip and the staff row's remove chip report
 * taps to OnActionClickListener with one of the two PROFILE_ACTION_TYPE codes. The list is the
 * caller's own object, so the fragment refills it and then calls reloadData to redraw.
 */
package com.albelix.accounts;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.albelix.factorgym.R;

import java.util.ArrayList;

public class AccountsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These two codes are what holders pass to onActionClick: 1 comes from the no-master-identity
     * chip, 2 from the staff row's remove chip.
     */
    public static final int PROFILE_ACTION_TYPE_MASTER_LOIN = 1;
    public static final int PROFILE_ACTION_TYPE_STAFF_LOGIN = 2;
    /**
     * The constructor stores the caller's list itself, not a copy, so positions here follow
     * whatever the fragment puts into that list.
     */
    private ArrayList<AccountsListFragment.AccountListItem> rows = new ArrayList<>();
    private Context context;

    private OnActionClickListener actionClickListener;


    public AccountsListAdapter(Context context,
                               OnActionClickListener actionClickListener,
                               ArrayList<AccountsListFragment.AccountListItem> rows) {
        super();
        this.context = context;
        this.actionClickListener = actionClickListener;
        this.rows = rows;
    }

    /**
     * Returns null instead of throwing when the position is outside the list or the list is null.
     */
    public AccountsListFragment.AccountListItem getItem(int index) {
        try {
            return rows.get(index);
        }catch (Exception e) {
            return null;
        }
    }

    /**
     * Notifies only the removed position, so RecyclerView animates a single removal; an
     * out-of-range index is ignored and nothing is notified.
     */
    public void remove(int index) {
        try {
            rows.remove(index);
            if (index == 0) {
                notifyItemRemoved(index);
            } else {
                notifyItemRemoved(index);
            }
        }catch (IndexOutOfBoundsException e)
        {

        }
    }

    /**
     * notifyDataSetChanged carries no positions, so every visible row is rebound from the new
     * list.
     */
    public void reloadData(ArrayList<AccountsListFragment.AccountListItem> rows) {
        try {
            this.rows = rows;
            notifyDataSetChanged();
        }catch (IndexOutOfBoundsException e)
        {

        }
    }

    /**
     * The row's type constant is used directly as the view type, so the create and bind switches
     * below must cover the same AccountListItem values.
     */
    @Override
    public int getItemViewType(int position) {
        AccountsListFragment.AccountListItem row = getItem(position);
        return row.type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // ACCOUNT and STAFF_LOGIN share the account layout and differ only in the listener:
        // ACCOUNT gets null, so its remove chip does nothing. NO_ACCOUNT reuses MasterIdViewHolder
        // only to hold its placeholder layout.
        switch (viewType){
            case AccountsListFragment.AccountListItem.ACCOUNT:
                return new AccountViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.profile_account_item,
                                parent,
                                false), null);

            case AccountsListFragment.AccountListItem.NO_ACCOUNT:
                return new MasterIdViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.profile_no_accounts,
                                        parent,
                                        false));

            case AccountsListFragment.AccountListItem.NO_MASTER_IDENTITY:
                return new NoMasterIdHeaderHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.profile_no_master_id, parent, false), actionClickListener);

            case AccountsListFragment.AccountListItem.SETTINGS:
                return new SettingsHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.profile_settinngs,
                                        parent,
                                        false));

            case AccountsListFragment.AccountListItem.MASTER_IDENTITY:
                return new MasterIdViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.profile_master_identity, parent, false));

            case AccountsListFragment.AccountListItem.SECTION_HEADER:
                return new SectionHeaderHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.profile_section_header,
                                        parent,
                                        false));

            case AccountsListFragment.AccountListItem.STAFF_LOGIN:

                return new AccountViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.profile_account_item,
                                parent,
                                false), actionClickListener);

        }
        // Any other type, such as a row left at the default 0, has no layout and ends here.
        throw new IllegalStateException("Unexpected value: " + viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        AccountsListFragment.AccountListItem row = getItem(position);
        // NO_ACCOUNT has no case, so its placeholder layout is shown as inflated, without binding.
        switch (holder.getItemViewType()) {

            case AccountsListFragment.AccountListItem.STAFF_LOGIN:

                ((AccountViewHolder) holder).bindRow(row);
                break;
            case AccountsListFragment.AccountListItem.ACCOUNT:

                ((AccountViewHolder) holder).bindRow(row);
                break;
            case AccountsListFragment.AccountListItem.SECTION_HEADER:
                ((SectionHeaderHolder) holder).bindRow(row);
                break;

            case AccountsListFragment.AccountListItem.NO_MASTER_IDENTITY:
                ((NoMasterIdHeaderHolder) holder).bindRow(row);
                break;
            case AccountsListFragment.AccountListItem.SETTINGS:
                ((SettingsHolder) holder).bindRow(row);
                break;
            case AccountsListFragment.AccountListItem.MASTER_IDENTITY:
                ((MasterIdViewHolder) holder).bindRow(row);
                break;
            default:
        }
    }

    /**
     * Maps an uppercase ASCII letter to one of 26 colors by its offset from 'A' (65). For example,
     * 'C' is 67, so it takes index 2, the third entry. Lowercase letters, digits and any other
     * character get the fallback 0xFF000000.
     */
    public static int getColorForString(Character c){
        Integer[] colors={ 0xFF5A8770,
                0xFFB2B7BB,
                0xFF6FA9AB,
                0xFFF5AF29,
                0xFF0088B9,
                0xFFF18636,
                0xFFD93A37,
                0xFFA6B12E,
                0xFF5C9BBC,
                0xFFF5888D,
                0xFF9A89B5,
                0xFF407887,
                0xFF9A89B5,
                0xFF5A8770,
                0xFFD33F33,
                0xFFA2B01F,
                0xFFF0B126,
                0xFF0087BF,
                0xFFF18636,
                0xFF0087BF,
                0xFFB2B7BB,
                0xFF72ACAE,
                0xFF9C8AB4,
                0xFF5A8770,
                0xFFEEB424,
                0xFF407887};
        if( c >= 'A' && c <= 'Z')
            return colors[c.charValue()-65];
        return 0xFF000000;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        try {
            return rows.size();
        } catch (NullPointerException e) {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so a row's id changes whenever rows before it are added or
        // removed.
        return position;
    }

    /**
     * Implemented by AccountsListFragment; type is one of the PROFILE_ACTION_TYPE codes.
     */
    interface OnActionClickListener{
        void onActionClick(int type);
    }

    static class NoMasterIdHeaderHolder extends RecyclerView.ViewHolder{
        Chip addMasterId;

        private OnActionClickListener actionClickListener;


        NoMasterIdHeaderHolder(@NonNull View itemView, OnActionClickListener actionClickListener) {
            super(itemView);
            addMasterId = itemView.findViewById(R.id.add_master_id);
            this.actionClickListener = actionClickListener;
        }

        /**
         * The click listener is attached on each bind because holders are recycled; with a null
         * listener a tap only logs.
         */
        public void bindRow(AccountsListFragment.AccountListItem item) {
            addMasterId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionClickListener != null)
                        actionClickListener.onActionClick(PROFILE_ACTION_TYPE_MASTER_LOIN);
                    Log.d("WWWWWWWW", "onClick");
                }
            });
        }
    }

    static class SettingsHolder extends RecyclerView.ViewHolder {
        TextView title;

        SettingsHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }

        public void bindRow(AccountsListFragment.AccountListItem item) {
            title.setText(item.title);
        }
    }
    static class SectionHeaderHolder extends RecyclerView.ViewHolder {
        TextView title;

        SectionHeaderHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }

        public void bindRow(AccountsListFragment.AccountListItem item) {
            title.setText(item.title);
        }
    }

    static class MasterIdViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView subTitle;
        ImageView imageView;
        TextView initialText;

        MasterIdViewHolder(@NonNull View itemView) {

            super(itemView);
            title = itemView.findViewById(R.id.title);
            subTitle = itemView.findViewById(R.id.sub_title);
            initialText = itemView.findViewById(R.id.initial);
            imageView = itemView.findViewById(R.id.image_view);

        }

        public void bindRow(AccountsListFragment.AccountListItem item) {
            // An image URL takes priority: when one is present, only the image view is made
            // visible. Otherwise, with non-null initials, the initials are drawn over a filled
            // oval colored by their first letter; empty initials keep the default 0xFF0000FF and
            // are still shown. Title and subtitle always come from the master identity, and the
            // subtitle is forced left-to-right. Nothing is bound when the row has no profile.
            if (item.profile!=null) {
                if (item.profile.getMasterIdentity().getImageUrl()!=null){
                    imageView.setVisibility(View.VISIBLE);
                }else if (item.profile!=null) {
                    if (item.profile.getMasterIdentity().getInitials()!=null) {
                        String init = item.profile.getMasterIdentity().getInitials();
                        int color = 0xFF0000FF;
                        if(init.length()>0) {
                            color = getColorForString(init.charAt(0));
                        }
                        GradientDrawable gdDefault = new GradientDrawable();
                        gdDefault.setShape(GradientDrawable.OVAL);
                        gdDefault.setColor(color);
                        gdDefault.setCornerRadius(30.0f);
                        gdDefault.setStroke(0, color);
                        initialText.setBackground(gdDefault);
                        initialText.setText(init);
                        initialText.setVisibility(View.VISIBLE);
                    }
                }
                title.setText(item.profile.getMasterIdentity().getPrimary());
                subTitle.setText(item.profile.getMasterIdentity().getSecondary());
                subTitle.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }
    }

    static class AccountViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView subTitle;
        TextView heading;
        Chip removeAccount;

        private OnActionClickListener actionClickListener;

        AccountViewHolder(@NonNull View itemView, OnActionClickListener actionClickListener) {

            super(itemView);
            title = itemView.findViewById(R.id.title);
            subTitle = itemView.findViewById(R.id.sub_title);
            heading = itemView.findViewById(R.id.heading);

            removeAccount = itemView.findViewById(R.id.remove_account);
            this.actionClickListener = actionClickListener;
        }

        /**
         * The text views keep their previous contents when the row has no account. The remove chip
         * is visible only on STAFF_LOGIN rows. Its listener is reattached on each bind and reports
         * PROFILE_ACTION_TYPE_STAFF_LOGIN, or does nothing in ACCOUNT holders, which are built
         * with a null listener.
         */
        public void bindRow(AccountsListFragment.AccountListItem item) {
            if (item.account != null) {
                heading.setText(item.account.getHeader());
                title.setText(item.account.getPrimary());
                subTitle.setText(item.account.getSecondary());
            }

            if (item.type == AccountsListFragment.AccountListItem.STAFF_LOGIN) {
                removeAccount.setVisibility(View.VISIBLE);
            }else {

                removeAccount.setVisibility(View.GONE);
            }

            removeAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionClickListener != null)
                        actionClickListener.onActionClick(PROFILE_ACTION_TYPE_STAFF_LOGIN);
                }
            });
        }
    }
}
