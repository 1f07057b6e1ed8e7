/*
 * Models a selectable tag chip: its text, image and related tag ids, plus the colors it is drawn
 * with. It works out the border, background and text colors and the title to show from three
 * inputs: tagStyle, colorMode and isSelected. Both constructors fill the color palette from
 * application resources and fixed hex values, so App.instance() must be available; the JSON
 * constructor then reads the content fields. The IMAGE style routes the color queries through the
 * WithImage variants.
 */
package com.albelix.shopFront.modal;

import android.graphics.Color;

import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel(Parcel.Serialization.FIELD)
public class TagGroupListItem
{
    /**
     * Fits in a byte only because it is below 128; Color.argb receives it widened to int.
     */
    private final static byte DEFAULT_BG_COLOR_ALPHA = 38; // 15%
    public boolean isSelected = false;
    public String title;
    public String subTitle;
    public String id;
    public String image;
    /**
     * Starts empty rather than null, so the JSON constructor can append to it directly.
     */
    public List<String> relativeTagIds = new ArrayList<>();
    public TagColorMode colorMode = TagColorMode.DEFAULT;
    public TagStyle tagStyle = TagStyle.PLAIN;
    
    public int primaryColor;
    public int defaultColor;
    public int multiColor;
    public int blackColor;
    public int whiteColor;
    public int transperentColor;
    
    public int linkTextColor;
    public int linkBorderColor;
    public int linkBgColor;
   
    public TagGroupListItem() {
        primaryColor = App.instance().getResources().getColor(R.color.light_blue);
        defaultColor = App.instance().getResources().getColor(R.color.light_gray);
        multiColor = App.instance().getResources().getColor(R.color.white);
        blackColor = App.instance().getResources().getColor(R.color.black);
        whiteColor = App.instance().getResources().getColor(R.color.white);
        transperentColor = App.instance().getResources().getColor(android.R.color.transparent);
    
        linkTextColor = Color.parseColor("#007AFF");
        linkBorderColor = Color.parseColor("#E2E2E2");
        linkBgColor = Color.parseColor("#EEEEF2");
    }

    public TagGroupListItem(JSONObject jsonObject) {

        primaryColor = App.instance().getResources().getColor(R.color.light_blue);
        defaultColor = App.instance().getResources().getColor(R.color.light_gray);
        multiColor = App.instance().getResources().getColor(R.color.white);
        blackColor = App.instance().getResources().getColor(R.color.black);
        whiteColor = App.instance().getResources().getColor(R.color.white);
        transperentColor = App.instance().getResources().getColor(android.R.color.transparent);

        linkTextColor = Color.parseColor("#007AFF");
        linkBorderColor = Color.parseColor("#E2E2E2");
        linkBgColor = Color.parseColor("#EEEEF2");
        
        try {
            this.id =  jsonObject.getString("id");
        } catch (JSONException ignored) {}

        try {
            this.title = jsonObject.getString("title");
        } catch (JSONException ignored) {}

        try {
            this.subTitle = jsonObject.getString("subTitle");
        } catch (JSONException ignored) {}

        try
        {
            JSONObject imageObject = jsonObject.getJSONObject("image");
            this.image = imageObject.getString("high");
        } catch (JSONException ignored) {}

        // Read after image, so a thumbnail.high value replaces image.high when both are present.
        try
        {
            JSONObject imageObject = jsonObject.getJSONObject("thumbnail");
            this.image = imageObject.getString("high");
        } catch (JSONException ignored) {}

        // IDs are appended one by one; if an element fails to parse, the ones read before it are
        // kept.
        try
        {
            JSONArray itemsArray = jsonObject.getJSONArray("relativeTagIds");
            
            for (int i = 0, size = itemsArray.length(); i < size; i++)
            {
                String tagId = itemsArray.getString(i);

                this.relativeTagIds.add(tagId);
            }
        } catch (JSONException ignored) {}

    }
    
    /**
     * The copy gets fresh palette colors from the no-arg constructor rather than this item's
     * colors. It shares this item's relativeTagIds list, so an id added through one shows in the
     * other.
     */
    public TagGroupListItem copy()
    {
        TagGroupListItem tagGroupListItem = new TagGroupListItem();
        
        tagGroupListItem.id = this.id;
        tagGroupListItem.title = this.title;
        tagGroupListItem.image = this.image;
        tagGroupListItem.subTitle = this.subTitle;
        tagGroupListItem.relativeTagIds = this.relativeTagIds;
        tagGroupListItem.isSelected = this.isSelected;
        tagGroupListItem.colorMode = this.colorMode;
        tagGroupListItem.tagStyle = this.tagStyle;
        
        return tagGroupListItem;
    }

    /**
     * Selected non-image tags get a check mark and a space in front, e.g. "✓ Yoga"; a null title
     * gives "".
     */
    public String titleText()
    {
        if (title != null)
        {
            if (tagStyle == TagStyle.IMAGE) {
                return title;
            }

            if (isSelected) {
                return "\u2713 " + title;
            }
            else {
                return title;
            }
        }
       
        return "";
    }

    /**
     * colorMode must be non-null, since a switch on a null enum throws NullPointerException. The
     * return after the switch is reached only by a mode with no case here.
     */
    public int borderColor()
    {
        if (tagStyle == TagStyle.IMAGE) {
            return bgColorWithImage();
        }
        // DEFAULT and LINK borders turn primary when selected, FILLED is always primary, and MULTI
        // is always multiColor.
        switch (colorMode)
        {
            case DEFAULT:
                return isSelected? primaryColor : defaultColor;
            case LINK:
                return isSelected? primaryColor : linkBorderColor;
            case FILLED:
                return primaryColor;
            case MULTI:
                return multiColor;
        }
        
        return defaultColor;
    }

    public int bgColor()
    {
        if (tagStyle == TagStyle.IMAGE) {
            return bgColorWithImage();
        }
        // Only LINK has a visible background when unselected. Selected MULTI uses multiColor at
        // alpha 38, about 15 percent opacity.
        switch (colorMode)
        {
            case DEFAULT:
                return transperentColor;
            case LINK:
                return isSelected? primaryColor : linkBgColor;
            case FILLED:
                return isSelected? primaryColor : transperentColor;
            case MULTI:
                return isSelected? setColorAlpha(multiColor, DEFAULT_BG_COLOR_ALPHA) : transperentColor;
        }

        return transperentColor;
    }

    public int textColor()
    {        
        if (tagStyle == TagStyle.IMAGE) {
            return textColorWithImage();
        }
        // Selected LINK and FILLED tags switch to white text, while DEFAULT only tints the text
        // primary.
        switch (colorMode)
        {
            case DEFAULT:
                return isSelected? primaryColor : blackColor;
            case LINK:
                return isSelected? whiteColor : linkTextColor;
            case FILLED:
                return isSelected? whiteColor : primaryColor;
            case MULTI:
                return multiColor;
        }

        return blackColor;
    }

    /**
     * Any selected image tag uses white text regardless of colorMode.
     */
    public int textColorWithImage()
    {       
        if (isSelected) {
            return whiteColor;
        }
        switch (colorMode)
        {
            case DEFAULT:
            case LINK:
            case FILLED:
                return blackColor;
            case MULTI:
                return  multiColor;
        }
       
        return blackColor;
    }

    /**
     * Text sizes are fixed: 13 for plain tags and 15 for image tags.
     */
    public int textFont()
    {
        return 13;
    }

    public int textFontWithImage()
    {
        return 15;
    }

    /**
     * Unselected image tags use defaultColor. Selected ones use primaryColor, or multiColor at the
     * reduced alpha for MULTI.
     */
    public int bgColorWithImage()
    {      
        if (isSelected) {
            switch (colorMode)
            {
                case DEFAULT:
                case LINK:
                case FILLED:
                    return isSelected? primaryColor : defaultColor;
                case MULTI:
                    return isSelected? setColorAlpha(multiColor, DEFAULT_BG_COLOR_ALPHA) : multiColor;
            }
        }

        return defaultColor;
    }

    /**
     * Keeps the red, green and blue channels and replaces only alpha.
     */
    private static int setColorAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
