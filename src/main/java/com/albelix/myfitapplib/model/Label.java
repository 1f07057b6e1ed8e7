/*
 * Holds a label's display settings (visibility, text, background and text colours, alignment,
 * font, size and height), filled either from a JSON object whose keys all carry the "lbl" prefix
 * or from an Android Parcel. writeToParcel and readFromParcel must walk the fields in the same
 * order and use the same alignment encoding, because a Parcel stores values by position with no
 * keys. The Creator lets Android rebuild a Label from a Parcel through the Parcel constructor.
 */
package com.albelix.myfitapplib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Label implements JSONReadable, Parcelable {

    public enum Align {
        LEFT,
        RIGHT,
        CENTER
    }

    public boolean show;
    public String text;
    public int bgColor;
    public float bgColorA;
    public int textColor;
    public Align textAlign;
    public String font;
    public float fontSize;
    public int height;
    
    public Label(JSONObject o) throws IOException, JSONException {
        readIO(o);
    }

    public Label(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public final void readIO(JSONObject o) throws IOException, JSONException {
        show = o.getBoolean("lblShow");
        text = o.getString("lblText");
        bgColor = JSONTools.convertColor(o.getString("lblBgColor"));
        bgColorA = (float) o.getDouble("lblBgColorA");
        textColor = JSONTools.convertColor(o.getString("lblTextColor"));
        // Matching is exact and case-sensitive: only "left" and "right" are recognised, and
        // anything else, such as "Left" or "justify", becomes CENTER.
        String ali = o.getString("lblTextAlign");
        if (ali.equals("left")) {
            textAlign = Align.LEFT;
        } else if (ali.equals("right")) {
            textAlign = Align.RIGHT;
        } else {
            textAlign = Align.CENTER;
        }
        font = o.getString("lblFont");
        fontSize = (float) o.getDouble("lblFontSize");
        height = o.getInt("lblHeight");
    }

    public final void readFromParcel(Parcel in) {
        show = in.readByte() > 0;
        text = in.readString();
        bgColor = in.readInt();
        bgColorA = in.readFloat();
        textColor = in.readInt();

        // Alignment travels as an int: 0 is LEFT, 1 is RIGHT, and any other value, including the 2
        // that writeToParcel writes for CENTER, gives CENTER.
        switch (in.readInt()) {
            case 0: textAlign = Align.LEFT; break;
            case 1: textAlign = Align.RIGHT; break;
            default: textAlign = Align.CENTER; break;
        }

        font = in.readString();
        fontSize = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (show ? 1 : 0));
        dest.writeString(text);
        dest.writeInt(bgColor);
        dest.writeFloat(bgColorA);
        dest.writeInt(textColor);

        int talIndex;
        switch (textAlign) {
            case LEFT: talIndex = 0; break;
            case RIGHT: talIndex = 1; break;
            default: talIndex = 2; break;
        }

        dest.writeInt(talIndex);
        dest.writeString(font);
        dest.writeFloat(fontSize);
    }

    public static final Creator<Label> CREATOR = new Creator<Label>() {
        @Override
        public Label createFromParcel(Parcel in) {
            return new Label(in);
        }

        @Override
        public Label[] newArray(int size) {
            return new Label[size];
        }
    };
}
