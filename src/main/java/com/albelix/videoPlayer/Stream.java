/*
 * Models a video stream with its playback and ingest URLs, video settings, preview, comment and
 * reaction settings, viewer count, schedule and tags. The JSON constructor first applies the same
 * defaults as the no-arg constructor, then reads each key in its own try block, so a missing or
 * mistyped key leaves that default in place. Tags from "tags" and "sharedTags" are merged into one
 * list, each item given a display mode and a colour. Helper methods format the viewer count, the
 * duration, the planned start time and a combined subtitle line. Stream$$Parcelable copies these
 * fields into and out of a Parcel by their names.
 */
package com.albelix.videoPlayer;

import com.albelix.shopFront.modal.TagColorMode;
import com.albelix.shopFront.modal.TagGroupListItem;
import com.albelix.shopFront.modal.TagGroupSection;
import com.albelix.shopFront.modal.TagStyle;
import com.albelix.utils.DateUtils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * With field serialization, Stream$$Parcelable reads and writes these fields by name strings, so
 * renaming, adding or retyping a field needs the same change there. Reading uses the no-arg
 * constructor.
 */
@Parcel(Parcel.Serialization.FIELD)
public class Stream  {
    private String id;
    private String videoUrl;
    private String title;
    private String name;
    private String ingestURL;
    private String subTitle;
    private String posterImage;
    private String previewVideoUrl;
    private Boolean previewEnabled;
    private Boolean previewIsBillable;
    private int width;
    private int height;
    private int viewersCount;
    private int kbpsVideo;
    private int kbpsAudio;
    private int frameRate;

    private Date plannedStart;
    private VideoStreamStatus status;
    private String licence;
    private VideoStreamType type;
    private int commentsEndTimeExtension;
    private Boolean commentsEnabled;
    private Boolean reactionsEnabled;
    /**
     * This list is serialized in parcels as a whole. The JSON constructor fills it only when
     * reactions are enabled.
     */
    public ArrayList<StreamReaction> reactions;
    /**
     * Holds a preformatted string such as "02:05", not a number. It stays null when the JSON has
     * no usable duration.
     */
    public String duration;
    /**
     * Holds plain tags, marked FILLED, followed by shared tags, marked LINK.
     */
    public ArrayList<TagGroupListItem> items;
    private String description;


    /**
     * The defaults are 1280x720 at 25 fps, 1200 kbps video, 128 kbps audio, status NONE, type VOD,
     * a comments extension of 600 and empty lists. The Boolean flags start as false rather than
     * null.
     */
    public Stream(){
        this.kbpsVideo = 1200;
        this.kbpsAudio = 128;
        this.frameRate = 25;
        this.width = 1280;
        this.height = 720;
        this.viewersCount = 0;
        this.previewEnabled = false;
        this.previewIsBillable = false;
        this.reactions = new ArrayList<>();
        this.commentsEnabled = false;
        this.reactionsEnabled = false;
        this.commentsEndTimeExtension = 600;
        this.status = VideoStreamStatus.NONE;
        this.type = VideoStreamType.VOD;
        this.items = new ArrayList<>();

    }

    /**
     * Each key is parsed on its own and most failures are swallowed, so partial JSON gives a
     * partly filled object instead of an exception.
     */
    public Stream(JSONObject streamJson){
        this.kbpsVideo = 1200;
        this.kbpsAudio = 128;
        this.frameRate = 25;
        this.width = 1280;
        this.height = 720;
        this.viewersCount = 0;
        this.previewEnabled = false;
        this.previewIsBillable = false;
        this.reactions = new ArrayList<>();
        this.commentsEnabled = false;
        this.reactionsEnabled = false;
        this.commentsEndTimeExtension = 600;
        this.status = VideoStreamStatus.NONE;
        this.type = VideoStreamType.VOD;
        this.items = new ArrayList<>();

        try{
            // getString throws when the key is missing; the exception is swallowed and id stays
            // null.
            this.setId(streamJson.getString("id"));
        }catch (Exception ex){

        }
        try{
            this.setName(streamJson.getString("name"));
        }catch (Exception ex){

        }

        try{
            // isNull is true both for a missing key and for an explicit JSON null, and in either
            // case title keeps null.
            if(!streamJson.isNull("title")) {
                this.setTitle(streamJson.getString("title"));
            }
        }catch (Exception ex){

        }
        try{
            if(!streamJson.isNull("subTitle")) {
                this.setSubTitle(streamJson.getString("subTitle"));
            }
        }catch (Exception ex){

        }
        try{
            if(!streamJson.isNull("description")){
                this.setDescription(streamJson.getString("description"));
            }
        }catch (Exception ex){


        }
        try{
            // The JSON value is divided by 1000 before formatting, so it is read as milliseconds.
            // For example, 3,725,000 becomes 3725 s, which formats as "01:02:05".
            int sec = streamJson.getInt("duration");
            duration = convertSecondsToHMmSs(sec/1000);
        }catch (JSONException ex){

        }


        try{
            if(!streamJson.isNull("licence")) {
                this.setLicence(streamJson.getString("licence"));
            }
        }catch (Exception ex){

        }

        try{
            this.setIngestURL(streamJson.getString("ingestBaseUrl"));
        }catch (Exception ex){

        }
        try{
            // An unknown name makes valueOf throw IllegalArgumentException. It is caught, and
            // status stays NONE.
            this.setStatus(VideoStreamStatus.valueOf(streamJson.getString("status")));
        }catch (Exception ex){

        }
        try{
            this.setType(VideoStreamType.valueOf(streamJson.getString("type")));
        }catch (Exception ex){

        }

        try{
            // When posterImage is an object, its "high" entry is used. When it is a plain string,
            // getJSONObject throws and the fallback below reads the string instead.
            JSONObject posterImageObject = streamJson.getJSONObject("posterImage");
            this.setPosterImage(posterImageObject.getString("high"));
        }catch (Exception ex){

        }
        try{
            // The fallback runs only if the object form produced no URL.
            if(this.posterImage == null)
                this.setPosterImage(streamJson.getString("posterImage"));
        }catch (Exception ex){
        }


        try{
            this.setVideoUrl(streamJson.getString("hlsUrl"));
        }catch (Exception ex){

        }

        try{
            this.setViewersCount(streamJson.getInt("viewersCount"));
        }catch (Exception ex){

        }
        try{

            // A missing key throws JSONException, which is printed, and plannedStart stays null.
            String plannedStartString = streamJson.getString("plannedStart");
            if(plannedStartString != null) {
                plannedStart = DateUtils.getDateFromISO8601_SSS_String(plannedStartString);
            }
        }catch (JSONException ex){

            ex.printStackTrace();
        }

        try{
            // optBoolean gives false for an absent flag and optInt gives 600 for an absent
            // extension. Without a commentConfig object, all three keep the constructor defaults,
            // which are the same values.
            JSONObject commetConfig = streamJson.getJSONObject("commentConfig");
            this.setCommentsEnabled(commetConfig.optBoolean("commentsEnabled"));
            this.setReactionsEnabled(commetConfig.optBoolean("reactionsEnabled"));
            this.setCommentsEndTimeExtension(commetConfig.optInt("commentsEndTimeExtension", 600));
        }catch (Exception ex){

        }
        // This must run after commentConfig has been read, because it sets reactionsEnabled. The
        // flag cannot be null here, so unboxing it is fine.
        if(this.reactionsEnabled) {
            try {
                JSONArray reactions = streamJson.getJSONArray("reactions");
                if (reactions != null) {

                    for (int i = 0; i < reactions.length(); i++) {
                        JSONObject item = reactions.getJSONObject(i);
                        StreamReaction reaction = new StreamReaction(item);
                        // Each reaction's id becomes its position in the array, so the third entry
                        // gets 2.
                        reaction.id = i;
                        this.reactions.add(reaction);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try{
            // The ingestSettings object only has to exist. Width, height, bitrates and frame rate
            // are then read from the top-level JSON, each on its own, so one bad value keeps its
            // default without affecting the others.
            JSONObject ingestSettings = streamJson.getJSONObject("ingestSettings");
            if(ingestSettings !=null) {
                 try{this.setWidth(streamJson.getInt("width"));}catch (Exception ex){}
                try{this.setHeight(streamJson.getInt("height"));}catch (Exception ex){}
                try{this.setKbpsVideo(streamJson.getInt("kbpsVideo"));}catch (Exception ex){}
                try{this.setKbpsAudio(streamJson.getInt("kbpsAudio"));}catch (Exception ex){}
                try {this.setFrameRate(streamJson.getInt("frameRate"));}catch (Exception ex){ }
            }
        }catch (JSONException ex){

        }

        try{
            // The URL is read in its own try block, so a missing hlsUrl still lets the enabled and
            // isBillable flags be read; both flags default to false.
            JSONObject previewVideo = streamJson.getJSONObject("previewConfig");
            if(previewVideo !=null) {
                try {
                    this.setPreviewVideoUrl(previewVideo.getString("hlsUrl"));
                }catch (Exception ex){

                }
                this.setPreviewEnabled(previewVideo.optBoolean("enabled"));
                this.setPreviewIsBillable(previewVideo.optBoolean("isBillable"));
            }
        }catch (JSONException ex){

        }
        this.items = new ArrayList<>();
        try {
            JSONArray tagList = streamJson.getJSONArray("tags");
            int jsonSize = tagList.length();
            // The colour index starts at 1 and wraps around. With four colours, tags 0 to 4 get
            // colours 1, 2, 3, 0 and 1.
            int colorsLen = TagGroupSection.multiColorList.length;
            for (int i = 0; i < jsonSize; i++) {
                JSONObject json = tagList.getJSONObject(i);
                int idx = ((i + 1) % colorsLen);
                try {
                    // Only a NullPointerException from building one item is caught, so that tag is
                    // skipped and the remaining tags are still added.
                    TagGroupListItem item = new TagGroupListItem(json);
                    item.colorMode = TagColorMode.FILLED;
                    item.tagStyle = TagStyle.PLAIN;
                    item.multiColor = TagGroupSection.multiColorList[idx];
                    items.add(item);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }catch (JSONException ex){

        }



        try {
            // Shared tags are appended after the plain ones and marked LINK. Their colour index
            // restarts at 1 for this list.
            JSONArray linkedTagList = streamJson.getJSONArray("sharedTags");
            int linkedJsonSize = linkedTagList.length();
            int colorsLen = TagGroupSection.multiColorList.length;

            for (int i = 0; i < linkedJsonSize; i++) {
                JSONObject json = linkedTagList.getJSONObject(i);
                int idx = ((i + 1) % colorsLen);
                try {
                    TagGroupListItem item = new TagGroupListItem(json);
                    item.colorMode = TagColorMode.LINK;
                    item.tagStyle = TagStyle.PLAIN;
                    item.multiColor = TagGroupSection.multiColorList[idx];
                    items.add(item);

                } catch (NullPointerException e) {

                    e.printStackTrace();
                }
            }
        }catch (JSONException ex){

        }



    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getIngestURL() {
        return ingestURL;
    }

    public void setIngestURL(String ingestURL) {
        this.ingestURL = ingestURL;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setPosterImage(String posterImage) {
        this.posterImage = posterImage;
    }

    public String getPosterImage() {
        return posterImage;
    }


    public String getPreviewVideoUrl() {
        return previewVideoUrl;
    }



    public void setPreviewVideoUrl(String previewVideoUrl) {
        this.previewVideoUrl = previewVideoUrl;
    }

    public Boolean getPreviewEnabled() {
        return previewEnabled;
    }

    public void setPreviewEnabled(Boolean previewEnabled) {
        this.previewEnabled = previewEnabled;
    }

    public Boolean getPreviewIsBillable() {
        return previewIsBillable;
    }

    public void setPreviewIsBillable(Boolean previewIsBillable) {
        this.previewIsBillable = previewIsBillable;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public void setViewersCount(int viewersCount) {
        this.viewersCount = viewersCount;
    }

    public int getViewersCount() {
        return viewersCount;
    }

    /**
     * The number of digits picks the unit. For 1,534, floor(log10) is 3, unitKey is 1 and the
     * result is "1.5k"; 2,500,000 gives "2.5M". Below 1,000 the count is shown whole, and 0 also
     * gets there because log10(0) is negative infinity, which casts to a very negative int.
     */
    public String getFormattedViewersCount() {
        int value = getViewersCount();
        final char[] units = new char[]{' ', 'k', 'M', 'B', 'T', 'P', 'E'};
        int digitGroups = (int) Math.floor(Math.log10(value));
        int unitKey = digitGroups / 3;
        if (digitGroups < 3 || unitKey >= units.length)
            return new DecimalFormat("#,##0").format(value);
        else
            return new DecimalFormat("#0.0").format(value / Math.pow(10.0, (unitKey) * 3)) + units[unitKey];
    }



    public void setKbpsVideo(int kbpsVideo) {
        this.kbpsVideo = kbpsVideo;
    }

    public int getKbpsVideo() {
        return kbpsVideo;
    }

    public void setKbpsAudio(int kbpsAudio) {
        this.kbpsAudio = kbpsAudio;
    }

    public int getKbpsAudio() {
        return kbpsAudio;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setPlannedStart(Date plannedStart) {
        this.plannedStart = plannedStart;
    }

    public Date getPlannedStart() {
        return plannedStart;
    }

    public void setStatus(VideoStreamStatus status) {
        this.status = status;
    }

    public VideoStreamStatus getStatus() {
        return status;
    }

    public void setLicence(String licence) {
        this.licence = licence;
    }

    public String getLicence() {
        return licence;
    }

    public void setType(VideoStreamType type) {
        this.type = type;
    }

    public VideoStreamType getType() {
        return type;
    }

    public void setCommentsEndTimeExtension(int commentsEndTimeExtension) {
        this.commentsEndTimeExtension = commentsEndTimeExtension;
    }

    public int getCommentsEndTimeExtension() {
        return commentsEndTimeExtension;
    }

    public void setCommentsEnabled(Boolean commentsEnabled) {
        this.commentsEnabled = commentsEnabled;
    }

    public void setReactionsEnabled(Boolean reactionsEnabled) {
        this.reactionsEnabled = reactionsEnabled;
    }

    public Boolean getCommentsEnabled() {
        return commentsEnabled;
    }

    public Boolean getReactionsEnabled() {
        return reactionsEnabled;
    }

    /**
     * Returns true for any status other than DONE or LIVE, including null.
     */
    public boolean canStart() {
        return this.status != VideoStreamStatus.DONE && this.status != VideoStreamStatus.LIVE;
    }


    /**
     * Returns true only when a start time is set and is still after the current moment.
     */
    public boolean canStartStream() {
        if(plannedStart !=null && plannedStart.after(new Date()))
            return true;
        else
            return false;
    }

    /**
     * Formats the time with a 12-hour clock and an AM/PM marker, using the default locale and time
     * zone. plannedStart is passed in with no null check.
     */
    public String getPlannedTimeToDisplay() {
        DateFormat formatter = new SimpleDateFormat("E MMMM dd, yyyy hh:mm a");
        String dateString = formatter.format(plannedStart);
        return dateString;
    }


    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Hours wrap at 24, so 90,000 s (25 h) formats as "01:00:00". Under an hour the hours are left
     * out, so 125 s gives "02:05".
     */
    public static String convertSecondsToHMmSs(long seconds) {
        long s = seconds % 60;
        long m = (seconds / 60) % 60;
        long h = (seconds / (60 * 60)) % 24;
       if(h == 0) {
           return String.format("%02d:%02d", m, s);
       }else {
           return String.format("%02d:%02d:%02d", h,m,s);
       }

    }

    /**
     * Joins the duration and subtitle with " | ", for example "02:05 | Live". It returns whichever
     * one exists when only one is present, or an empty string when both are missing.
     */
    public String getSubTextWithDuration() {
        String tmp = "";
        if(duration !=null){
            tmp = duration;
        }
        if(subTitle!=null && !subTitle.isEmpty()) {
            if (tmp.isEmpty()) {
                tmp = subTitle;
            } else {
                tmp += " | " + subTitle;
            }
        }
        return tmp;
    }



}
