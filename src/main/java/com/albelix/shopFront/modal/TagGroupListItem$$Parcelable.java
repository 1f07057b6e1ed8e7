/*
 * Writes a TagGroupListItem into an Android Parcel and rebuilds it. It uses Parceler's
 * IdentityCollection so that an item met twice in one operation is stored once and read back as
 * the same instance. The parcel holds no field names, so write and read must handle the fields in
 * the same order with the same encodings; adding or reordering a field means changing both
 * together. CREATOR is the hook Android uses to rebuild the wrapper from a parcel.
 */
package com.albelix.shopFront.modal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TagGroupListItem$$Parcelable
    implements Parcelable, ParcelWrapper<com.albelix.shopFront.modal.TagGroupListItem>
{

    /**
     * Each createFromParcel starts a fresh IdentityCollection, so shared instances are tracked
     * only within one parcel.
     */
    public static final Parcelable.Creator<com.albelix.shopFront.modal.TagGroupListItem$$Parcelable> CREATOR = new Creator<com.albelix.shopFront.modal.TagGroupListItem$$Parcelable>() {


        @SuppressWarnings({
            "unchecked"
        })
        public com.albelix.shopFront.modal.TagGroupListItem$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new com.albelix.shopFront.modal.TagGroupListItem$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public com.albelix.shopFront.modal.TagGroupListItem$$Parcelable[] newArray(int size) {
            return new com.albelix.shopFront.modal.TagGroupListItem$$Parcelable[size] ;
        }

    }
    ;
    private com.albelix.shopFront.modal.TagGroupListItem tagGroupListItem$$0;

    public TagGroupListItem$$Parcelable(com.albelix.shopFront.modal.TagGroupListItem item) {
        tagGroupListItem$$0 = item;
    }

    public int describeContents() {
        // Zero means the item carries no file descriptors.
        return  0;
    }

    public void writeToParcel(android.os.Parcel parcel, int flags) {
        write(tagGroupListItem$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * The first int is always an identity key. An item already written in this operation is
     * followed by nothing more; a new item gets the key returned by put, followed by its fields.
     */
    public static void write(com.albelix.shopFront.modal.TagGroupListItem item, android.os.Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap .getKey(item);
        if (identity != -1) {
            parcel .writeInt(identity);
        } else {
            parcel .writeInt(identityMap .put(item));
            parcel .writeInt(item.transperentColor);
            parcel .writeString(item.image);
            parcel .writeInt(item.multiColor);
            parcel .writeInt(item.whiteColor);
            parcel .writeInt(item.linkBgColor);
            // Enums travel as their constant names, and null travels as a null string.
            parcel .writeString(item.tagStyle == null ? null : item.tagStyle.name());
            parcel .writeInt(item.primaryColor);
            parcel .writeString(item.colorMode == null ? null : item.colorMode.name());
            parcel .writeInt(item.linkBorderColor);
            parcel .writeString(item.title);
            // A size of -1 marks a null list, so an empty list (size 0) reads back as empty rather
            // than null.
            if (item.relativeTagIds == null) {
                parcel .writeInt(-1);
            } else {
                parcel .writeInt(item .relativeTagIds.size());
                java.util.Iterator<java.lang.String > iterator = item .relativeTagIds.iterator();
                while (iterator .hasNext()) {
                    parcel .writeString(iterator .next());
                }
            }
            parcel .writeInt(item.defaultColor);
            parcel .writeString(item.subTitle);
            parcel .writeInt(item.blackColor);
            // The boolean is written as 1 or 0.
            parcel .writeInt(item.isSelected ? 1 : 0);
            parcel .writeString(item.id);
            parcel .writeInt(item.linkTextColor);
        }
    }

    public com.albelix.shopFront.modal.TagGroupListItem getParcel() {
        return tagGroupListItem$$0;
    }

    /**
     * Reads an identity key first. A known key returns the instance already built, unless that key
     * is only reserved, which means the item is still being read and would recurse into itself.
     */
    public static com.albelix.shopFront.modal.TagGroupListItem read(android.os.Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt();
        if (identityMap .containsKey(identity)) {
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((com.albelix.shopFront.modal.TagGroupListItem) identityMap .get(identity));
        } else {
            // The slot is reserved and filled with the new item before its fields are read, so the
            // known-key check above can find it.
            int reservation = identityMap .reserve();
            // The no-arg constructor loads resource colors, which the values read below then
            // overwrite.
            com.albelix.shopFront.modal.TagGroupListItem item = new com.albelix.shopFront.modal.TagGroupListItem();
            identityMap .put(reservation, item);
            int transperentColor = parcel .readInt();
            item.transperentColor = transperentColor;
            java.lang.String image = parcel .readString();
            item.image = image;
            int multiColor = parcel .readInt();
            item.multiColor = multiColor;
            int whiteColor = parcel .readInt();
            item.whiteColor = whiteColor;
            int linkBgColor = parcel .readInt();
            item.linkBgColor = linkBgColor;
            java.lang.String tagStyle = parcel .readString();
            // Enum.valueOf throws IllegalArgumentException for a name that is not a TagStyle
            // constant.
            item.tagStyle = tagStyle == null ? null : ((TagStyle) Enum.valueOf(TagStyle.class, tagStyle));
            int primaryColor = parcel .readInt();
            item.primaryColor = primaryColor;
            java.lang.String colorMode = parcel .readString();
            item.colorMode = colorMode == null ? null : ((TagColorMode) Enum.valueOf(TagColorMode.class, colorMode));
            int linkBorderColor = parcel .readInt();
            item.linkBorderColor = linkBorderColor;
            java.lang.String title = parcel .readString();
            item.title = title;
            java.util.ArrayList<java.lang.String> relativeTagIds;
            // A negative size restores null; otherwise the list is rebuilt as a new ArrayList.
            int size = parcel .readInt();
            if (size < 0) {
                relativeTagIds = null;
            } else {
                relativeTagIds = new java.util.ArrayList<java.lang.String>(size);
                for (int i = 0; i < size; i++) {
                    java.lang.String tagId = parcel .readString();
                    relativeTagIds .add(tagId);
                }
            }
            item.relativeTagIds = relativeTagIds;
            int defaultColor = parcel .readInt();
            item.defaultColor = defaultColor;
            java.lang.String subTitle = parcel .readString();
            item.subTitle = subTitle;
            int blackColor = parcel .readInt();
            item.blackColor = blackColor;
            item.isSelected = parcel .readInt()==1;
            java.lang.String id = parcel .readString();
            item.id = id;
            int linkTextColor = parcel .readInt();
            item.linkTextColor = linkTextColor;
            // Registers the item under the key read from the parcel as well as under the reserved
            // slot.
            identityMap .put(identity, item);
            return item;
        }
    }

}
