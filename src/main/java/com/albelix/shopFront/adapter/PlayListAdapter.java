/*
 * Builds the main shop-front feed: each PlayListSection becomes one RecyclerView row whose layout
 * getItemViewType chooses. The four layouts are a header with an optional view-all link, a paged
 * banner, a two-column grid row, and a horizontally scrolling strip. onCreateViewHolder and
 * onBindViewHolder must agree on the codes 0 to 3, and the bind step recomputes the code for each
 * position. Strips and banners get fresh nested adapters (PlayListCollectionCellAdapter,
 * PlayListBannerCollectionCellAdapter) on every bind, fed with this adapter's context and screen
 * width. Link taps add the shop-front module from the hosting ShopFrontTabActivity to each routed
 * intent.
 */
package com.albelix.shopFront.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.albelix.factorgym.R;
import com.albelix.module.ShopFrontModule;
import com.albelix.shopFront.ShopFrontTabActivity;
import com.albelix.shopFront.modal.PlayListCaptionType;
import com.albelix.shopFront.modal.PlayListLayoutAdapterType;
import com.albelix.shopFront.modal.PlayListSection;
import com.albelix.utils.UniversalLinkRouter;

import java.util.ArrayList;

import org.parceler.Parcels;

public class PlayListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<PlayListSection> rows = new ArrayList<PlayListSection>();
    /**
     * Set once in the constructor and handed to grid and strip cells for their width calculations.
     */
    private int screenWidth = 0;

    public PlayListAdapter(Context context, ArrayList<PlayListSection> rows, int screenWidth) {
        this.context = context;
        this.rows = rows;
        this.screenWidth = screenWidth;
    }

    public PlayListSection getItem(int index) {
        try {
            return this.rows.get(index);
        }
        catch (Exception e) {
            return null;
        }
    }

    public void setData(ArrayList<PlayListSection> rows) {
        this.rows = rows;
        notifyDataSetChanged();
    }

    /**
     * The order of checks matters: a header section gets 0 even when its style is a grid type;
     * grid styles give 2, banner style 1, and any other style 3.
     */
    @Override
    public int getItemViewType(int position) {
        PlayListSection row = getItem(position);
        if(row.isHeaderSection) {
            return 0;
        } else if(row.style.type == PlayListLayoutAdapterType.video_grid_large || row.style.type ==  PlayListLayoutAdapterType.tag_strip_grid ) {
            return 2;
        } else if(!row.isHeaderSection && row.style.type ==  PlayListLayoutAdapterType.video_banner_large) {
            return 1;
        }
        return 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v;
        // Codes map to layouts: 0 header, 1 banner, 2 grid row, anything else a strip.
        if(viewType == 0) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mf_playlist_header_cell, parent, false);
            return new HeaderViewHolder(v);

        } else if(viewType == 1) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mf_playlist_banner_widget_cell, parent, false);
            return new PlayListAdapter.BannerViewHolder(v);
        } else if(viewType == 2) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mf_playlist_widget_grid_cell, parent, false);
            return new GridViewHolder(v);
        }

        v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mf_playlist_widget_cell, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PlayListSection row = this.getItem(position);
        // The type is recomputed here so the cast below matches the holder onCreateViewHolder
        // built for the same code.
        int viewType = getItemViewType(position);
        if(viewType == 0) {
            ((HeaderViewHolder) holder).bindRow(row);
        } else if(viewType == 1) {
            ((PlayListAdapter.BannerViewHolder) holder).bindRow(row);
        } else if(viewType == 2) {
            ((GridViewHolder) holder).bindRow(row,screenWidth);
        } else {
            ((ViewHolder) holder).bindRow(row, position);
        }
    }


    /**
     * Notifies only the removed slot; an out-of-range position throws before any notify.
     */
    public void remove(int position) {
        rows.remove(position);
        notifyItemRemoved(position);
    }
    @Override
    public int getItemCount() {
        // A null list counts as zero sections.
        try {
            return this.rows.size();
        }
        catch (NullPointerException e) {
            return 0;
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private PlayListSection row;
        LinearLayout container;
        TextView title;
        TextView viewAll;

        HeaderViewHolder(View v) {
            super(v);
            container = (LinearLayout) v.findViewById(R.id.container);
            title = (TextView) v.findViewById(androidx.media.R.id.title);
            viewAll = (TextView) v.findViewById(R.id.view_all);
        }

        public void bindRow(PlayListSection row) {
            this.row = row;
            // Top and bottom margins are a fixed 35 pixels, while the sides use the section
            // margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int spacing = row.getSpacing(container.getContext());
            int dividerMargin = 35;
            int topMargin = 35;
            params.setMargins(row.getMargin(container.getContext()), topMargin, row.getMargin(container.getContext()), dividerMargin);
            container.setLayoutParams(params);
            // The view-all link shows only when both its label and its url are set.
            if (row.header.viewAllLabel != null && row.header.viewAllUrl != null) {
                viewAll.setVisibility(View.VISIBLE);
                viewAll.setText(row.header.viewAllLabel);
            } else {
                viewAll.setVisibility(View.GONE);
            }
            // The listener is attached even when the link is GONE, but a GONE view takes no taps.
            viewAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<Intent> intentArrayList = UniversalLinkRouter.getActivities(v.getContext(),row.header.viewAllUrl);
                    if (intentArrayList.size()== 0){
                        return ;
                    }
                    Intent []intentArr =new Intent[intentArrayList.size()] ;
                    int index =0;
                    for (Intent intent:intentArrayList)
                    {
                        // The click's context is cast to ShopFrontTabActivity, so the feed must
                        // live in that activity.
                        intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(ShopFrontModule.class, ((ShopFrontTabActivity) v.getContext()).getshopFrontModule()));
                        intentArr[index] = intent;
                        index++;
                    }

                    v.getContext().startActivities(intentArr);
                }
            });

            try {
                title.setText(row.header.title);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
     }
    class ViewHolder extends RecyclerView.ViewHolder   {
        private PlayListSection row;
        RecyclerView recyclerView;
        LinearLayout divider;
        ViewHolder(View v) {
            super(v);
            recyclerView = (RecyclerView) v.findViewById(R.id.recycle_view);
            divider = (LinearLayout) v.findViewById(R.id.bottom_border);

        }

        /**
         * The divider is reset to GONE and then shown only when the caption is not OVERLAY, the
         * section is not the last in the feed, and the section's own type (not its style type) is
         * not video_banner_large; with 5 sections, position 4 gives 5 == 4+1, so no divider.
         */
        public void bindRow(PlayListSection row, int position) {
            this.row = row;
            divider.setVisibility(View.GONE);
             if(((row.style.captionType != PlayListCaptionType.OVERLAY &&
                    getItemCount() != (position+1) &&
                    row.type != PlayListLayoutAdapterType.video_banner_large))) {

                 divider.setVisibility(View.VISIBLE);
                 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                 int spacing = row.getSpacing(divider.getContext());
                 int dividerMargin = 0;
                 int topMargin = spacing;
                 // Text strips get 10 extra pixels above the divider; with spacing 12 the top
                 // margin becomes 22.
                 if(row.style.type == PlayListLayoutAdapterType.tag_strip_list_text) {
                     topMargin += 10;
                 }
                 params.setMargins(row.getMargin(divider.getContext()), topMargin, row.getMargin(divider.getContext()), dividerMargin);
                 divider.setLayoutParams(params);
             }

            // Only the last section's strip gets a bottom margin of one spacing, leaving a gap at
            // the end of the feed.
            if(recyclerView!= null && getItemCount() == (position+1)){

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0,0,0,row.getSpacing(recyclerView.getContext()));

                recyclerView.setLayoutParams(params);
            }
            try {
            setPlayListItemRecyclerView(recyclerView,this.row);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * A new horizontal layout manager and a new adapter are made on every bind, so a strip's
     * scroll position is not kept when its row is rebound; checkLayoutParams accepts every child's
     * params as they are.
     */
    public void setPlayListItemRecyclerView(RecyclerView recyclerView  ,PlayListSection row) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context,RecyclerView.HORIZONTAL, false){
            @Override
            public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
                if (row.style.captionType == PlayListCaptionType.INLINE) {
                }
                return true;
            }

        };
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(new PlayListCollectionCellAdapter(this.context, row,screenWidth));

    }
    class BannerViewHolder extends RecyclerView.ViewHolder   {
           private PlayListSection row;
           ViewPager2 pagerView;
            TabLayout tabLayout ;

        BannerViewHolder(View v) {
            super(v);
            pagerView = (ViewPager2) v.findViewById(R.id.pager);
            tabLayout = (TabLayout) v.findViewById(R.id.tab_layout);

        }

        /**
         * The pager must get its adapter before the mediator attaches, because
         * TabLayoutMediator.attach throws when the pager has no adapter; the mediator makes one
         * unlabelled tab per page.
         */
        public void bindRow(PlayListSection row) {
            this.row = row;

            try {
              setPlayListBannerItemPagerView(pagerView, this.row);


                TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, pagerView,
                        new TabLayoutMediator.TabConfigurationStrategy() {
                            @Override public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                            }
                        }
                );
                mediator.attach();

           } catch(Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Pager width is the system display width times the section type's cell-width factor, and
     * height comes from the section for that width; with 1080 pixels and a factor of 0.9 the width
     * is 972.
     */
    public void setPlayListBannerItemPagerView(ViewPager2 pagerView  ,PlayListSection row) {
        ViewGroup.LayoutParams pagerParams = pagerView.getLayoutParams();
        Resources systemResources = Resources.getSystem();
        DisplayMetrics displayMetrics = null;

        displayMetrics = systemResources.getDisplayMetrics();
        pagerParams.width = (int)(displayMetrics.widthPixels * row.type.getCellWidth());
        int cellHeight = row.getImageHeight(context, pagerParams.width);
        pagerParams.height = cellHeight;
        pagerView.requestLayout();

        //Widget defines the cell width
        pagerView.setAdapter(new PlayListBannerCollectionCellAdapter(this.context,row.rows.get(0).items,row.style));
    }

    /**
     * Ids are just positions, so an id does not follow its section when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

}
