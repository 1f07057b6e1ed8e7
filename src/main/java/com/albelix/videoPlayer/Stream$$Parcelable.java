/*
 * Copies a Stream into an Android Parcel and rebuilds it from one, writing and reading every field
 * in one fixed order. write() first emits an identity key; an object already recorded in the
 * IdentityCollection is written as that key alone, so a shared instance is stored once. read()
 * mirrors this by returning the cached Stream for a known key, or by creating a new Stream and
 * filling it field by field. Private fields are reached by name through InjectionUtil.getField and
 * setField, while the public duration, reactions and items are read and assigned directly. The
 * identity map is passed into TagGroupListItem$$Parcelable as well, so identities are shared
 * across the whole object graph in one parcel.
 */
package com.albelix.videoPlayer;

import android.os.Parcel;
import android.os.Parcelable;

import com.albelix.shopFront.modal.TagGroupListItem;
import com.albelix.shopFront.modal.TagGroupListItem$$Parcelable;

import java.util.ArrayList;
import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Stream$$Parcelable
    implements Parcelable, ParcelWrapper<Stream>
{

    /**
     * The wrapped Stream, handed back unchanged by getParcel and written out by writeToParcel.
     */
    private Stream stream$$0;
    /**
     * Android rebuilds a Parcelable through a public static CREATOR field, so this field must keep
     * its name and stay static.
     */
    public final static Parcelable.Creator<Stream$$Parcelable> CREATOR = new Creator<Stream$$Parcelable>() {


        @Override
        public Stream$$Parcelable createFromParcel(Parcel parcel$$3) {
            // Each top-level read starts a fresh IdentityCollection, so identity keys only refer
            // to objects inside this one parcel. This matches the fresh collection that
            // writeToParcel creates.
            return new Stream$$Parcelable(read(parcel$$3, new IdentityCollection()));
        }

        @Override
        public Stream$$Parcelable[] newArray(int size) {
            // Returns an array of nulls of the requested size, as the Parcelable contract expects.
            return new Stream$$Parcelable[size] ;
        }

    };

    public Stream$$Parcelable(Stream stream$$2) {
        stream$$0 = stream$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        // A new identity map for every top-level write pairs with the new map that
        // createFromParcel uses on the reading side.
        write(stream$$0, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * Writes the stream's fields in a fixed order, and read() must consume them in the same order.
     * A nullable Boolean is written as -1, or as 1 followed by 1 or 0. An enum is written as its
     * constant name, and the items list as its size or -1 followed by each element.
     */
    public static void write(Stream stream$$1, Parcel parcel$$1, int flags, IdentityCollection identityMap$$0) {
        // The branch below treats -1 as the result for an object not yet in the map. A Stream seen
        // earlier in this parcel is written as its key only, and read() resolves that key from its
        // own map.
        int identity$$0 = identityMap$$0 .getKey(stream$$1);
        if (identity$$0 != (-1)) {
            parcel$$1 .writeInt(identity$$0);
        } else {
            // The object is registered before its fields are written, so a nested item that refers
            // back to it writes only this key instead of recursing.
            parcel$$1 .writeInt(identityMap$$0 .put(stream$$1));
            // Three states come from at most two ints: true gives 1,1, false gives 1,0 and null
            // gives -1 alone. The reader looks at the first int to decide whether a second one
            // follows.
            if ((InjectionUtil.getField(Boolean.class, Stream.class, stream$$1, "commentsEnabled")) == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(1);
                Boolean field$$19 = InjectionUtil.getField(Boolean.class, Stream.class, stream$$1, "commentsEnabled");
                parcel$$1 .writeInt((field$$19 ?1 : 0));
            }
            if ((InjectionUtil.getField(Boolean.class, Stream.class, stream$$1, "reactionsEnabled")) == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(1);
                Boolean field$$20 = InjectionUtil.getField(Boolean.class, Stream.class, stream$$1, "reactionsEnabled");
                parcel$$1 .writeInt((field$$20 ?1 : 0));
            }
            // Strings go straight through writeString, which accepts null, and readString gives
            // the null back.
            parcel$$1 .writeString(((String) InjectionUtil.getField(String.class, Stream.class, stream$$1, "description")));
            parcel$$1 .writeString(((String) InjectionUtil.getField(String.class, Stream.class, stream$$1, "title")));
            parcel$$1 .writeString(((String) InjectionUtil.getField(String.class, Stream.class, stream$$1, "posterImage")));
            // The Date is written as a Java-serialized object, so the reader must use
            // readSerializable at the same position.
            parcel$$1 .writeSerializable(((Date) InjectionUtil.getField(Date.class, Stream.class, stream$$1, "plannedStart")));
            {
                // The enum travels as its constant name, with null for no value. Renaming a
                // constant means an older name no longer matches in valueOf on read.
                VideoStreamType field$$21 = InjectionUtil.getField(VideoStreamType.class, Stream.class, stream$$1, "type");
                String name$$1 = (field$$21 == null)?(null):(((VideoStreamType) InjectionUtil.getField(VideoStreamType.class, Stream.class, stream$$1, "type")).name());
                parcel$$1 .writeString(name$$1);
            }
            // duration is public, so it is read directly instead of through InjectionUtil.
            parcel$$1 .writeString(((String) stream$$1 .duration));
            // Primitive int fields are fetched with Integer.TYPE and unboxed for writeInt. They
            // cannot be null, so no marker int is written.
            parcel$$1 .writeInt(InjectionUtil.getField(Integer.TYPE, Stream.class, stream$$1, "frameRate"));
            parcel$$1 .writeInt(InjectionUtil.getField(Integer.TYPE, Stream.class, stream$$1, "kbpsAudio"));
            parcel$$1 .writeString(((String) InjectionUtil.getField(String.class, Stream.class, stream$$1, "subTitle")));
            parcel$$1 .writeString(((String) InjectionUtil.getField(String.class, Stream.class, stream$$1, "videoUrl")));
            parcel$$1 .writeInt(((int) InjectionUtil.getField(Integer.TYPE, Stream.class, stream$$1, "viewersCount")));
            if ((InjectionUtil.getField(Boolean.class, Stream.class, stream$$1, "previewIsBillable")) == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(1);
                Boolean field$$22 = InjectionUtil.getField(Boolean.class, Stream.class, stream$$1, "previewIsBillable");
                parcel$$1 .writeInt((field$$22 ?1 : 0));
            }
            parcel$$1 .writeString(((String) InjectionUtil.getField(String.class, Stream.class, stream$$1, "id")));
            parcel$$1 .writeInt(((int) InjectionUtil.getField(Integer.TYPE, Stream.class, stream$$1, "height")));
            parcel$$1 .writeString(((String) InjectionUtil.getField(String.class, Stream.class, stream$$1, "licence")));
            if ((InjectionUtil.getField(Boolean.class, Stream.class, stream$$1, "previewEnabled")) == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(1);
                Boolean field$$23 = InjectionUtil.getField(Boolean.class, Stream.class, stream$$1, "previewEnabled");
                parcel$$1 .writeInt((field$$23 ?1 : 0));
            }
            parcel$$1 .writeInt(InjectionUtil.getField(Integer.TYPE, Stream.class, stream$$1, "commentsEndTimeExtension"));
            parcel$$1 .writeInt(InjectionUtil.getField(Integer.TYPE, Stream.class, stream$$1, "kbpsVideo"));
            parcel$$1 .writeString(((String) InjectionUtil.getField(String.class, Stream.class, stream$$1, "ingestURL")));
            parcel$$1 .writeString(((String) InjectionUtil.getField(String.class, Stream.class, stream$$1, "name")));
            parcel$$1 .writeInt(((int) InjectionUtil.getField(Integer.TYPE, Stream.class, stream$$1, "width")));
            // The reactions list is written through Java serialization as a whole, which relies on
            // the list and every StreamReaction in it being serializable.
            parcel$$1 .writeSerializable(((ArrayList) stream$$1 .reactions));
            parcel$$1 .writeString(((String) InjectionUtil.getField(String.class, Stream.class, stream$$1, "previewVideoUrl")));
            // A null list is written as -1. Otherwise the size comes first, then each item is
            // written with the same identity map, so an item already written elsewhere in this
            // parcel becomes just its key.
            if ((((ArrayList<TagGroupListItem> ) stream$$1 .items)) == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(((ArrayList<TagGroupListItem> ) stream$$1 .items).size());
                for (TagGroupListItem tagGroupListItem$$8 : ((ArrayList<TagGroupListItem> ) stream$$1 .items)) {
                    TagGroupListItem$$Parcelable.write(tagGroupListItem$$8, parcel$$1, flags, identityMap$$0);
                }
            }
            {
                // status is the last field written, so read() must also finish with it.
                VideoStreamStatus field$$25 = InjectionUtil.getField(VideoStreamStatus.class, Stream.class, stream$$1, "status");
                String name$$3 = (field$$25 == null)?(null):(((VideoStreamStatus) InjectionUtil.getField(VideoStreamStatus.class, Stream.class, stream$$1, "status")).name());
                parcel$$1 .writeString(name$$3);
            }
        }
    }

    @Override
    public Stream getParcel() {
        // Returns the wrapped instance itself; no copy is made here.
        return stream$$0;
    }

    @Override
    public int describeContents() {
        // Zero means the written content holds no file descriptors.
        return  0;
    }

    /**
     * Reads the identity key, then either returns an instance already rebuilt from this parcel or
     * constructs a new one from the fields that follow.
     */
    public static Stream read(Parcel parcel$$4, IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$4 .readInt();
        if (identityMap$$1 .containsKey(identity$$1)) {
            // A reserved key means that Stream is still being built further up the call chain, so
            // no finished instance exists to return and reading stops with an exception.
            if (identityMap$$1 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            // Returning the cached object keeps shared references shared: two places that wrote
            // the same Stream read back as one instance.
            return ((Stream) identityMap$$1 .get(identity$$1));
        } else {
            // A slot is reserved and the empty Stream is registered before any field is read, so
            // nested reads that use the same map can see it. The no-arg constructor's defaults are
            // then replaced by the parcel values.
            int key$$10 = identityMap$$1 .reserve();
            Stream stream$$3 = new Stream();
            identityMap$$1 .put(key$$10, stream$$3);
            {
                Boolean field$$0;
                Boolean field$$1;
                Boolean field$$2;
                Boolean field$$3;
                VideoStreamType field$$4;
                VideoStreamStatus field$$5;
                // Read order must mirror write()
                {
                    // A negative marker means null. Otherwise the next int is the value, where 1
                    // gives true and any other number gives false.
                    int int$$0 = parcel$$4 .readInt();
                    if (int$$0 < 0) {
                        field$$0 = null;
                    } else {
                        field$$0 = (parcel$$4 .readInt()==1?true:false);
                    }
                }
                InjectionUtil.setField(Stream.class, stream$$3, "commentsEnabled", field$$0);
                {
                    int int$$1 = parcel$$4 .readInt();
                    if (int$$1 < 0) {
                        field$$1 = null;
                    } else {
                        field$$1 = (parcel$$4 .readInt()==1?true:false);
                    }
                }
                InjectionUtil.setField(Stream.class, stream$$3, "reactionsEnabled", field$$1);
                InjectionUtil.setField(Stream.class, stream$$3, "description", ((String) parcel$$4 .readString()));
                InjectionUtil.setField(Stream.class, stream$$3, "title", ((String) parcel$$4 .readString()));
                InjectionUtil.setField(Stream.class, stream$$3, "posterImage", ((String) parcel$$4 .readString()));
                InjectionUtil.setField(Stream.class, stream$$3, "plannedStart", ((Date) parcel$$4 .readSerializable()));
                String name$$0 = parcel$$4 .readString();
                if (name$$0 == null) {
                    field$$4 = ((VideoStreamType) null);
                } else {
                    // valueOf throws IllegalArgumentException if the stored name matches no
                    // VideoStreamType constant.
                    field$$4 = VideoStreamType.valueOf(name$$0);
                }
                InjectionUtil.setField(Stream.class, stream$$3, "type", field$$4);
                stream$$3 .duration = ((String) parcel$$4 .readString());
                InjectionUtil.setField(Stream.class, stream$$3, "frameRate", ((int) parcel$$4 .readInt()));
                InjectionUtil.setField(Stream.class, stream$$3, "kbpsAudio", ((int) parcel$$4 .readInt()));
                InjectionUtil.setField(Stream.class, stream$$3, "subTitle", ((String) parcel$$4 .readString()));
                InjectionUtil.setField(Stream.class, stream$$3, "videoUrl", ((String) parcel$$4 .readString()));
                InjectionUtil.setField(Stream.class, stream$$3, "viewersCount", ((int) parcel$$4 .readInt()));
                {
                    int int$$2 = parcel$$4 .readInt();
                    if (int$$2 < 0) {
                        field$$2 = null;
                    } else {
                        field$$2 = (parcel$$4 .readInt()==1?true:false);
                    }
                }
                InjectionUtil.setField(Stream.class, stream$$3, "previewIsBillable", field$$2);
                InjectionUtil.setField(Stream.class, stream$$3, "id", ((String) parcel$$4 .readString()));
                InjectionUtil.setField(Stream.class, stream$$3, "height", ((int) parcel$$4 .readInt()));
                InjectionUtil.setField(Stream.class, stream$$3, "licence", ((String) parcel$$4 .readString()));
                {
                    int int$$3 = parcel$$4 .readInt();
                    if (int$$3 < 0) {
                        field$$3 = null;
                    } else {
                        field$$3 = (parcel$$4 .readInt()==1?true:false);
                    }
                }
                InjectionUtil.setField(Stream.class, stream$$3, "previewEnabled", field$$3);
                InjectionUtil.setField(Stream.class, stream$$3, "commentsEndTimeExtension", ((int) parcel$$4 .readInt()));
                InjectionUtil.setField(Stream.class, stream$$3, "kbpsVideo", ((int) parcel$$4 .readInt()));
                InjectionUtil.setField(Stream.class, stream$$3, "ingestURL", ((String) parcel$$4 .readString()));
                InjectionUtil.setField(Stream.class, stream$$3, "name", ((String) parcel$$4 .readString()));
                InjectionUtil.setField(Stream.class, stream$$3, "width", ((int) parcel$$4 .readInt()));
                // The deserialized list replaces the empty list made by the constructor; the raw
                // ArrayList cast is unchecked.
                stream$$3 .reactions = ((ArrayList) parcel$$4 .readSerializable());
                InjectionUtil.setField(Stream.class, stream$$3, "previewVideoUrl", ((String) parcel$$4 .readString()));
                {
                    int int$$4 = parcel$$4 .readInt();
                    ArrayList<TagGroupListItem> list$$0;
                    if (int$$4 < 0) {
                        list$$0 = null;
                    } else {
                        // The list is sized from the written count, and each element is rebuilt
                        // through TagGroupListItem$$Parcelable with the shared identity map.
                        list$$0 = new ArrayList<TagGroupListItem>(int$$4);
                        for (int int$$5 = 0; int$$5 < int$$4; int$$5 ++) {
                            list$$0 .add(TagGroupListItem$$Parcelable.read(parcel$$4, identityMap$$1));
                        }
                    }
                    // A -1 count leaves items null here, replacing the empty list the constructor
                    // created.
                    stream$$3 .items = list$$0;
                }
                String name$$2 = parcel$$4 .readString();
                if (name$$2 == null) {
                    field$$5 = ((VideoStreamStatus) null);
                } else {
                    field$$5 = VideoStreamStatus.valueOf(name$$2);
                }
                InjectionUtil.setField(Stream.class, stream$$3, "status", field$$5);
                // The finished Stream is recorded under the key read from the parcel, so later
                // references to that key in the same parcel return this instance.
                identityMap$$1 .put(identity$$1, stream$$3);
                return stream$$3;
            }
        }
    }

}
