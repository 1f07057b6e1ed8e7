/*
 * Shows one location's details as a RecyclerView list in which position 0 is a button row (call,
 * website, save to favourites) bound to the whole Location, and each later position is a detail
 * cell built from a RowInfo the constructor creates for the address, phone, website and email.
 * onCreateViewHolder picks the holder class from getItemViewType. onBindViewHolder hands position
 * 0 the Location and position n the row n-1, and gives each cell a click listener that starts
 * navigation, dialing, email or the browser. The button row and the cells share openDial and
 * openBrowser, which read the adapter's location field. The theme's selectable background,
 * resolved once in the constructor, is set on the cells and on the buttons.
 */
package com.albelix.locationFinder.listAdapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.factorgym.R;
import com.albelix.locationFinder.Location;
import com.albelix.locationFinder.requests.LocationsDataSource;
import com.albelix.utils.MFStyle;

import java.util.ArrayList;
import java.util.Locale;

public class LocationDetailAdapter extends RecyclerView.Adapter<LocationDetailAdapter.ViewHolder> {

    private Context context;
    /**
     * Scratch holder for resolving the theme attribute; mBackground keeps only its resource id,
     * used as the touch-feedback background of clickable rows and buttons.
     */
    private final TypedValue mTypedValue = new TypedValue();
    private int mBackground;
    private Location location = null;
    /**
     * Detail cells in the order navigation, call, website, email; they appear at adapter positions
     * 1 to n because position 0 is the button row.
     */
    private ArrayList<RowInfo> rows = new ArrayList<RowInfo>();


    /**
     * The base bindView overloads do nothing, so onBindViewHolder can call either one on any
     * holder; ViewHolderButtons overrides the Location form and ViewHolderCells the RowInfo form.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        /**
         * Set by ViewHolderCells.bindView; the cell click listener reads its type, so a cell must
         * be bound before it is clicked.
         */
        public RowInfo row;

        ViewHolder(View view) {
            super(view);
            mView = view;
        }

        public void bindView(RowInfo row) {
        }

        public void bindView(Location location) {
        }


    }

    public enum CellTypes {
        CELL_BUTTONS,
        CELL_NAVIGATION,
        CELL_CALL,
        CELL_WEBSITE,
        CELL_EMAIL
    }

    class RowInfo {
        int image;
        String title;
        public CellTypes type;

        /**
         * image is a drawable resource id and title is the text shown in the cell.
         */
        public RowInfo(CellTypes type, int image, String title) {
            this.image = image;
            this.title = title;
            this.type = type;
        }
    }


    /**
     * location must be non-null or the constructor throws. The address row needs only a non-null
     * value, while phone, website and email also need more than 2 characters, so a phone "12"
     * gives no call row but "123" does.
     */
    public LocationDetailAdapter(Context context, Location location) {

        this.context = context;
        context.getTheme().resolveAttribute(androidx.appcompat.R.attr.selectableItemBackground, mTypedValue, true);
        mBackground = mTypedValue.resourceId;
        this.location = location;

        // add navigation
        if (location.getFullAddressWithPostCode() != null) {
            rows.add(new RowInfo(CellTypes.CELL_NAVIGATION, R.drawable.ic_directions_car_white_36dp, location.getFullAddressWithPostCode()));
        }

        if (location.getPhone() != null && location.getPhone().length() > 2) {
            rows.add(new RowInfo(CellTypes.CELL_CALL, R.drawable.ic_phone_white_36dp, location.getPhone()));
        }

        if (location.getWebsiteUrl() != null && location.getWebsiteUrl().length() > 2) {
            rows.add(new RowInfo(CellTypes.CELL_WEBSITE, R.drawable.ic_globe, location.getWebsiteUrl()));
        }

        if (location.getEmail() != null && location.getEmail().length() > 2) {
            rows.add(new RowInfo(CellTypes.CELL_EMAIL, R.drawable.ic_email_white_36dp, location.getEmail()));
        }
    }

    @Override
    public int getItemCount() {

        try {
            // One extra for the button row, so a location with no detail rows still yields a count
            // of 1.
            return rows.size() + 1;
        } catch (NullPointerException npe) {
            return 0;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ViewHolder viewHolder;

        // Type 0 (position 0) inflates the button layout; every other type inflates the detail
        // cell layout.
        switch (viewType) {

            case 0:
                viewHolder = new ViewHolderButtons(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.location_finder_detail_view_buttons_cell, parent, false));
                break;
            case 1:
                viewHolder = new ViewHolderCells(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.location_finder_detail_view_cell, parent, false));
                break;
            default:
                viewHolder = new ViewHolderCells(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.location_finder_detail_view_cell, parent, false));
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // set the row data depending on what type the cell is
        if (position == 0) {
            //binding first cell
            holder.bindView(location);

        } else {
            //binding normal cells
            RowInfo row = rows.get(position - 1);
            holder.bindView(row);

            // Only the cells get the background here; ViewHolderButtons sets it on each of its
            // buttons.
            holder.mView.setBackgroundResource(mBackground);

            //setting on click listeners depending on the cell type
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Context context = v.getContext();

                    // The type is read from holder.row at click time, so the action follows
                    // whatever row the holder was last bound to.
                    if (holder.row.type == CellTypes.CELL_NAVIGATION) {

                        try {
                            // The URI uses getAddress, not the full address with postcode shown in
                            // the cell. setPackage limits the intent to the Google Maps app, so
                            // when that app is absent startActivity throws
                            // ActivityNotFoundException, which the catch below absorbs.
                            final Uri gmmIntentUri = Uri.parse("google.navigation:q=" + location.getAddress());

                            // Creating an intent with action as ACTION_VIEW
                            final Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

                            // Make the Intent explicit by setting the Google Maps package
                            mapIntent.setPackage("com.google.android.apps.maps");

                            // Start the Intent
                            context.startActivity(mapIntent);


                        } catch (ActivityNotFoundException ex) {

                            String.format(Locale.ENGLISH, "http://maps.google.com/maps?&daddr=%f,%f (%s)", 12.0f, 2.0f, "Where the party is at");
                        }
                    } else if (holder.row.type == CellTypes.CELL_CALL) {
                        openDial(v.getContext());

                    } else if (holder.row.type == CellTypes.CELL_EMAIL) {
                        // ACTION_SEND with the recipient passed in EXTRA_EMAIL, wrapped in a
                        // chooser so the user picks the sending app.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("vnd.android.cursor.item/email");
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]
                                {location.getEmail()});
                        context.startActivity(Intent.createChooser(intent, null));

                    } else if (holder.row.type == CellTypes.CELL_WEBSITE) {
                        openBrowser(v.getContext());
                    }
                }
            });
        }
    }


    /**
     * Mirrors onBindViewHolder: null for the button row at position 0, otherwise the row at
     * position - 1.
     */
    public RowInfo getItem(int position) {

        if (position == 0) {
            return null;
        } else {
            return rows.get(position - 1);
        }
    }

    /**
     * Opens the location's website with an <code>ACTION_VIEW</code> intent.
     */
    private void openBrowser(Context context) {

        // The website string is parsed as given; if no activity can handle it the exception is
        // swallowed and the tap does nothing.
        Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(location.getWebsiteUrl()));
        try {
            context.startActivity(viewIntent);
        } catch (ActivityNotFoundException ex) {
            // no activity can open this website address
        }
    }

    /**
     * Opens the dialer with the location's phone number using an <code>ACTION_DIAL</code> intent.
     *
     * @param context needed for invoke intent
     */

    private void openDial(Context context) {

        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + location.getPhone()));
        context.startActivity(intent);

    }


    // the first row holds the buttons, all other rows are detail cells
    @Override
    public int getItemViewType(int position) {

        // The values must match the cases in onCreateViewHolder: 0 for the button layout, 1 for
        // the cell layout.
        if (position == 0) {
            return 0;
        } else if (position > 0) {
            return 1;
        }
        return 1;
    }

    // view holder classes, this is what gets called when we show the cells

    public static class ViewHolderCells extends ViewHolder implements View.OnClickListener {

        TextView title;
        ImageView image;

        ViewHolderCells(View view) {
            super(view);
            // These ids must be present in location_finder_detail_view_cell, or the calls below
            // fail when the holder is created.
            title = (TextView) view.findViewById(androidx.media.R.id.title);
            image = (ImageView) view.findViewById(androidx.mediarouter.R.id.image);
            // The tint is applied once when the holder is created, using the accent color from the
            // MFStyle instance.
            image.setColorFilter(MFStyle.getInstance().getAccentColor());
        }

        @Override
        public void bindView(RowInfo row) {

            this.row = row;
            // A NullPointerException here (a null row or a missing view) is swallowed, leaving the
            // cell showing its previous content.
            try {
                image.setImageResource(row.image);
                title.setText(row.title);
            } catch (NullPointerException e) {

            }
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Inner rather than static so it can read mBackground and call the adapter's openDial and
     * openBrowser. It keeps its own location reference, which the save button uses.
     */
    class ViewHolderButtons extends ViewHolder implements View.OnClickListener {

        LinearLayout call;
        LinearLayout website;
        LinearLayout save;

        TextView saveTextView;
        private Location location;

        ViewHolderButtons(View view) {
            super(view);

            // Each of the three buttons gets the selectable background, this holder as its click
            // listener, and the accent color on its icon and label.
            call = (LinearLayout) view.findViewById(R.id.call);
            call.setBackgroundResource(mBackground);
            ImageView ic = (ImageView) view.findViewById(R.id.ic_call);
            ic.setColorFilter(MFStyle.getInstance().getAccentColor());
            TextView tv = (TextView) view.findViewById(R.id.title_call);
            tv.setTextColor(MFStyle.getInstance().getAccentColor());
            call.setOnClickListener(this);

            website = (LinearLayout) view.findViewById(R.id.website);
            website.setBackgroundResource(mBackground);
            website.setOnClickListener(this);
            ic = (ImageView) view.findViewById(R.id.ic_website);
            ic.setColorFilter(MFStyle.getInstance().getAccentColor());
            tv = (TextView) view.findViewById(R.id.title_website);
            tv.setTextColor(MFStyle.getInstance().getAccentColor());

            save = (LinearLayout) view.findViewById(R.id.save);
            save.setBackgroundResource(mBackground);
            save.setOnClickListener(this);
            ic = (ImageView) view.findViewById(R.id.ic_save);
            ic.setColorFilter(MFStyle.getInstance().getAccentColor());
            saveTextView = (TextView) view.findViewById(R.id.title_save);
            saveTextView.setTextColor(MFStyle.getInstance().getAccentColor());
        }

        @Override
        public void bindView(Location location) {

            this.location = location;
            try {

                //hide the call and website buttons when there is no phone number or website

                if (location.getPhone() == null) {
                    call.setVisibility(View.GONE);
                }

                if (location.getWebsiteUrl() == null) {
                    website.setVisibility(View.GONE);
                }

                //show whether this location is already saved in the favourites
                LocationsDataSource locations = new LocationsDataSource(save.getContext());

                if (locations.isFavourite(location)) {

                    save.setSelected(true);
                    saveTextView.setText(R.string.saved);

                } else {
                    saveTextView.setText(R.string.save);
                    save.setSelected(false);
                }

                final String phone = location.getPhone();

                if (phone == null || phone.length() < 2) {
                    call.setVisibility(View.GONE);
                }

            } catch (NullPointerException e) {

            }
        }

        @Override
        public void onClick(View v) {

            // Dispatches on the id of the clicked button.
            if (v.getId() == R.id.call) {
                openDial(v.getContext());

            } else if (v.getId() == R.id.website) {
                openBrowser(v.getContext());

            } else if (v.getId() == R.id.save) {

                // Toggles the favourite: a saved location is deleted and the label reverts to
                // "save", otherwise it is added and shows "saved". The label is looked up inside
                // the clicked view.
                LocationsDataSource locations = new LocationsDataSource(v.getContext());
                TextView tv = (TextView) v.findViewById(R.id.title_save);

                if (locations.isFavourite(location)) {

                    locations.delete(location);
                    v.setSelected(false);
                    tv.setText(R.string.save);

                } else {

                    locations.addToFavourites(location);
                    v.setSelected(true);
                    tv.setText(R.string.saved);

                }
            }
        }
    }
}
