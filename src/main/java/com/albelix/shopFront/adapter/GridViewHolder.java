/*
 * Renders one row of a two-column grid section: the first item of the section's first row fills
 * the left cell and an optional second item fills the right cell. Cell width, image size, outer
 * margin and spacing all come from the section's methods, measured against the screen width passed
 * in. The caption type decides whether titles sit over the image, under it, or are hidden. Each
 * cell gets its own click listener that routes the item url into intents, adds the shop-front
 * module from the hosting ShopFrontTabActivity and starts them. A divider under the row appears
 * only after the last row of a tag-strip or large video grid section.
 */
package com.albelix.shopFront.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.albelix.factorgym.R;
import com.albelix.module.ShopFrontModule;
import com.albelix.shopFront.ShopFrontTabActivity;
import com.albelix.shopFront.modal.PlayListCaptionType;
import com.albelix.shopFront.modal.PlayListItem;
import com.albelix.shopFront.modal.PlayListLayoutAdapterType;
import com.albelix.shopFront.modal.PlayListRow;
import com.albelix.shopFront.modal.PlayListSection;
import com.albelix.utils.UniversalLinkRouter;

import java.util.ArrayList;

import org.parceler.Parcels;

class GridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    LinearLayout gridOne ;
    LinearLayout gridTwo ;
    LinearLayout divider;
    private ArrayList<PlayListItem> itemsOfSize2 = new ArrayList<PlayListItem>();
    GridViewHolder(View v) {
        super(v);
        gridOne =  (LinearLayout) v.findViewById(R.id.grid1);
        gridTwo =  (LinearLayout) v.findViewById(R.id.grid2);
        divider = (LinearLayout) v.findViewById(R.id.bottom_border);
    }

    /**
     * Reads only row.rows.get(0) and its first two items, so the section needs at least one row
     * holding at least one item or get throws.
     */
    public void bindRow(PlayListSection row ,int sreenWidth ) {
        // grid
            PlayListRow row1 = row.rows.get(0);
            renderRow(gridOne ,row1.items.get(0),row,sreenWidth);

            // With a single item the right cell stays INVISIBLE, keeping its slot so the lone item
            // sits in the left column.
            if (row1.items.size() > 1) {
                PlayListItem item2 = row1.items.get(1);
                renderRow(gridTwo, item2, row, sreenWidth);
                gridTwo.setVisibility(View.VISIBLE);
            } else {
                gridTwo.setVisibility(View.INVISIBLE);
            }
            // Hidden first because holders are recycled; a holder that showed a divider for an
            // earlier section must not keep it.
            divider.setVisibility(View.GONE);
            if ((row.style.type == PlayListLayoutAdapterType.tag_strip_grid || row.style.type == PlayListLayoutAdapterType.video_grid_large) && row.isLastRowInGridSection) {

                LinearLayout.LayoutParams paramsDvider = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int spacing = row.getSpacing(divider.getContext());
                int dividerMargin = 0;
                int topMargin = spacing;
                // Sides use the section margin, top uses one spacing, bottom is zero; with margin
                // 24 and spacing 16 this gives (24, 16, 24, 0).
                paramsDvider.setMargins(row.getMargin(divider.getContext()), topMargin, row.getMargin(divider.getContext()), dividerMargin);
                divider.setLayoutParams(paramsDvider);
                divider.setVisibility(View.VISIBLE);

            }


    }

    /**
     * Here gridOne is whichever cell is being filled, row1 is the item and row is the section it
     * belongs to.
     */
    private void renderRow(LinearLayout gridOne ,PlayListItem row1 ,PlayListSection row ,int sreenWidth){
        LinearLayout overlayContainer =  (LinearLayout) gridOne.findViewById(R.id.overlay_block);
        TextView inlineTitle =  (TextView) gridOne.findViewById(R.id.inline_title);
        TextView overLayTitle =  (TextView) gridOne.findViewById(R.id.overlay_title);
        TextView inlineSubTitle =  (TextView) gridOne.findViewById(R.id.inline_subtitle);
        TextView overlaySubTitle =  (TextView) gridOne.findViewById(R.id.overlay_subtitle);
        TextView duration =  (TextView) gridOne.findViewById(R.id.overlay_duration);
        ImageView imageView = (ImageView) gridOne.findViewById(androidx.mediarouter.R.id.image);

            int gridItemCellWidth     = row.getCellWidth(sreenWidth, imageView.getContext());

        LinearLayout.LayoutParams params  =  new LinearLayout.LayoutParams(gridItemCellWidth, ViewGroup.LayoutParams.WRAP_CONTENT);


            int margins = row.getSpacing(imageView.getContext());//1 block margin
            // The left cell takes the section margin outside and half the spacing inside, and the
            // right cell mirrors it, so the gap between them is one spacing; with margin 24 and
            // spacing 16: left (24,0,8,16), right (8,0,24,16), gap 16.
            if(gridOne.getId() == R.id.grid1) {
                params.setMargins(row.getMargin(imageView.getContext()), 0, margins/2, margins);
            }else{
                params.setMargins(margins/2, 0, row.getMargin(imageView.getContext()), margins);
            }

            gridOne.setLayoutParams(params);
            int imageWidth      = row.getImageWidth(imageView.getContext(), gridItemCellWidth);
            int imageHeight     = row.getImageHeight(imageView.getContext(), gridItemCellWidth);
            // The image's parent must be a FrameLayout, since its size is set through
            // FrameLayout.LayoutParams.
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(imageWidth, imageHeight);
            imageView.setLayoutParams(imageParams);

        try {
            // Overlay captions hide both inline texts and show the overlay subtitle only when it
            // is non-empty.
            if(row.style.captionType == PlayListCaptionType.OVERLAY) {
                overLayTitle.setText(row1.title);
                inlineTitle.setVisibility(View.GONE);
                inlineSubTitle.setVisibility(View.GONE);
                if (row1.subTitle != null && row1.subTitle.length() > 0) {
                    overlaySubTitle.setText(row1.subTitle);
                    overlaySubTitle.setVisibility(View.VISIBLE);
                } else {
                    overlaySubTitle.setVisibility(View.GONE);
                }
            } else if(row.style.captionType == PlayListCaptionType.INLINE) {
                inlineTitle.setText(row1.title);
                if(row1.subTitle != null && !row1.subTitle.isEmpty()) {
                    inlineSubTitle.setVisibility(View.VISIBLE);
                } else  {
                    inlineSubTitle.setVisibility(View.GONE);
                }
                inlineSubTitle.setText(row1.subTitle);

                inlineTitle.setVisibility(View.VISIBLE);
                overlayContainer.setVisibility(View.GONE);
            }else {
                inlineSubTitle.setVisibility(View.GONE);
                inlineTitle.setVisibility(View.GONE);
                overlayContainer.setVisibility(View.GONE);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        try {
            // Duration shows only when present and the caption is not OVERLAY.
            if(row1.duration != null && row.style.captionType != PlayListCaptionType.OVERLAY  ) {
                duration.setVisibility(View.VISIBLE);
                duration.setText(row1.duration);
            } else  {
                duration.setVisibility(View.GONE);
            }

            Uri imageUri = row1.image != null ? Uri.parse(row1.image) : null;
            Glide.with(imageView.getContext()).load(imageUri).into(imageView);
        } catch(Exception e) {
            e.printStackTrace();
        }
        // A new listener replaces the old one on every bind, capturing this item, so a recycled
        // cell opens the item it now shows.
        gridOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Intent> intentArrayList = UniversalLinkRouter.getActivities(v.getContext(),row1.url);
                if (intentArrayList.size()== 0){
                    return ;
                }
                Intent []intentArr =new Intent[intentArrayList.size()] ;
                int index =0;
                for (Intent intent:intentArrayList)
                {
                    // The click's context is cast to ShopFrontTabActivity, so these cells must
                    // live in that activity.
                    intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(ShopFrontModule.class, ((ShopFrontTabActivity) v.getContext()).getshopFrontModule()));
                    intentArr[index] = intent;
                    index++;
                }

                v.getContext().startActivities(intentArr);
            }
        });



    }
    /**
     * Taps are handled by the per-cell listeners from renderRow; this method is not registered on
     * any view here.
     */
    @Override
    public void onClick(View v) {

    }

}
