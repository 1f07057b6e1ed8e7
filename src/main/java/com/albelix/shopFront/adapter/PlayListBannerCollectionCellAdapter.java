/*
 * Feeds the pages of a banner pager: each PlayListItem becomes a cell showing its title over its
 * image. All cells share one view type and one layout. A tap routes the item's url into intents
 * started as one stack. The context must be a ShopFrontTabActivity, since its shop-front module is
 * added to each launched intent.
 */
package com.albelix.shopFront.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.albelix.factorgym.R;
import com.albelix.module.ShopFrontModule;
import com.albelix.shopFront.ShopFrontTabActivity;
import com.albelix.shopFront.modal.PlayListItem;
import com.albelix.shopFront.modal.PlayListStyle;
import com.albelix.utils.UniversalLinkRouter;

import java.util.ArrayList;

import org.parceler.Parcels;

public class PlayListBannerCollectionCellAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<PlayListItem> rows = new ArrayList<PlayListItem>();
    /**
     * Set to false by the constructor when at least one item has a non-empty subtitle; an empty
     * list leaves it true, and setData does not recompute it.
     */
    private boolean hidesubtitle = true;
    private PlayListStyle style;
    public PlayListBannerCollectionCellAdapter(Context context, ArrayList<PlayListItem> rows ,PlayListStyle style) {
        this.context = context;
        this.rows = rows;
        this.style = style;

        // The constructor walks the list directly, so rows must be non-null here even though
        // getItemCount tolerates null.
        for (int i=0;i < rows.size();i++) {
            if (rows.get(i).subTitle!= null && ! rows.get(i).subTitle.isEmpty()){
               this.hidesubtitle = false;
            }
        }
    }

    /**
     * Returns null instead of throwing when the index is out of range or the list is null.
     */
    public PlayListItem getItem(int index) {
        try {
            return this.rows.get(index);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Keeps the caller's list reference and rebinds every page.
     */
    public void setData(ArrayList<PlayListItem> rows) {
        this.rows = rows;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
       return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)  {
        // create a new view
        View v;
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mf_playlist_banner_collection_cell, parent, false);
            return new ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PlayListItem row = this.getItem(position);

        ((ViewHolder) holder).bindRow(row ,style);

    }


    /**
     * Notifies only the removed page; an out-of-range position throws before any notify.
     */
    public void remove(int position) {
        rows.remove(position);
        notifyItemRemoved(position);
    }
    @Override
    public int getItemCount() {
        // A null list counts as zero pages.
        try {
            return this.rows.size();
        }
        catch (NullPointerException e) {
            return 0;
        }
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private PlayListItem row;
        private PlayListStyle style;
        TextView overlayTitle;
        ImageView imageView;

        ViewHolder(View v) {
            super(v);
            overlayTitle = (TextView) v.findViewById(androidx.media.R.id.title);
            imageView = (ImageView) v.findViewById(androidx.mediarouter.R.id.image);
            v.setOnClickListener(this);
        }

        /**
         * The title is made visible on every bind whatever the style, and any binding exception is
         * printed and leaves the page partly filled.
         */
        public void bindRow(PlayListItem row, PlayListStyle style) {
            this.row = row;
            try {

                    overlayTitle.setText(row.title);
                    overlayTitle.setVisibility(View.VISIBLE);

                // A missing image URL reaches Glide as null instead of being parsed.
                Uri imageUri = row.image != null ? Uri.parse(row.image) : null;
                Glide.with(context).load(imageUri).into(imageView);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
            // Uses the item last bound to this holder, so a recycled page opens the item it now
            // shows; no routed intents means the tap does nothing.
            ArrayList<Intent> intentArrayList = UniversalLinkRouter.getActivities(context, row.url);
            if (intentArrayList.size()== 0){
                return ;
            }
            Intent []intentArr =new Intent[intentArrayList.size()] ;
            int index =0;
            for (Intent intent:intentArrayList)
            {
                // The adapter's context is cast to ShopFrontTabActivity to read the module passed
                // along with each intent.
                intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(ShopFrontModule.class, ((ShopFrontTabActivity) context).getshopFrontModule()));
                intentArr[index] = intent;
                index++;
            }

            context.startActivities(intentArr);
        }
    }
}
