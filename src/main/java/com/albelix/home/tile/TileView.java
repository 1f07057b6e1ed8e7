/*
 * Builds a tile view entirely in code from a HomeTile. It positions itself with margins inside a
 * RelativeLayout parent, paints a rounded colour background, layers an optional cropped image
 * loaded with Glide, and adds an optional label strip pinned to the bottom.
 */
package com.albelix.home.tile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albelix.home.HomeTile;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.model.Label;
import com.bumptech.glide.Glide;

/**
 * Draws one tile at its frame: rounded background colour, the tile image and its label at the bottom.
 */
public class TileView extends FrameLayout {

    public TileView(Context context, HomeTile tile, int viewWidth) {
        super(context);
        // RelativeLayout params with x and y as left and top margins place the tile at a fixed
        // spot, so the parent must be a RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tile.getWidth(), tile.getHeight());
        params.leftMargin = tile.x;
        params.topMargin = tile.y;
        setLayoutParams(params);

        GradientDrawable background = new GradientDrawable();
        background.setColor(tile.bgColor);
        background.setCornerRadius(tile.cornerRadius);
        setBackground(background);
        // Clips children to the background outline so the image and the label follow the rounded
        // corners.
        setClipToOutline(true);

        // A null or empty URL skips the image, leaving only the background colour.
        if (tile.imageUrl != null && tile.imageUrl.length() > 0) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            Glide.with(context).load(tile.imageUrl).into(imageView);
        }

        Label label = tile.label;
        if (label != null && label.show) {
            TextView textView = new TextView(context);
            textView.setText(label.text);
            textView.setTextColor(label.textColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, label.fontSize);
            textView.setTypeface(App.instance().getFont(label.font));
            // The label alpha is a fraction scaled to 0–255, e.g. 0.5 becomes 127 after
            // truncation; the RGB comes from bgColor, whose own alpha is discarded.
            textView.setBackgroundColor(Color.argb((int) (label.bgColorA * 255), Color.red(label.bgColor), Color.green(label.bgColor), Color.blue(label.bgColor)));
            // Any alignment other than LEFT or RIGHT, including null, centres the text
            // horizontally.
            int align = label.textAlign == Label.Align.LEFT ? Gravity.LEFT : label.textAlign == Label.Align.RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
            textView.setGravity(align | Gravity.CENTER_VERTICAL);
            textView.setPadding(8, 0, 8, 0);
            // A positive label height is used in pixels; zero or negative lets the strip wrap its
            // text.
            addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, label.height > 0 ? label.height : LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }
}
