/*
 * Holds the settings of a booking-style module and fills them from the module's JSON, after the
 * shared fields that Module.readIO reads. Most keys land in fields of this object, and a field
 * keeps its default when its key is absent or mistyped. The API, OAuth and access-token URLs and
 * the two native keys go into the shared Config instance instead, so reading a module also changes
 * app-wide settings. Filter blocks are kept as JSON text, and the grouping is parsed into
 * GSActivityModule.ListGrouping.
 */
package com.albelix.module;

import com.albelix.config.Config;
import com.albelix.utils.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class LegendModule extends Module {
    /**
     * Null until a "filters" object is read; after that it holds that object's JSON text, not
     * parsed JSON.
     */
    private String filters = null;
    /**
     * Starts as an empty string, unlike filters, so callers get "" rather than null when no
     * "favouriteTemplate" is sent.
     */
    private String favouriteFilters = "";
    /**
     * Both day counts default to 5 and change only when the JSON has an integer under the matching
     * key.
     */
    private int pastMidnightDays = 5;
    private int untilMidnightDays = 5;
    private Boolean showWaitListDetail = true;
    private String bannerImage;
    private String barcodeFormat;
    private Boolean showBasket = true;
    private Boolean showDebt = false;
    /**
     * Null on objects built by the no-arg or type constructor; readIO sets it whenever it gets a
     * non-null object.
     */
    public GSActivityModule.ListGrouping defaultGrouping;
    private Boolean isWebPayment = false;
    /**
     * Filled from the "isActivityModuleEnabled" key, not from a key of its own name.
     */
    private boolean isActivityLicenesedForMyBookings = false;
    public String layoutType = "LIST";
    public Boolean showStrikes = false;
    private Boolean hideDuration = false;

    public enum ListGrouping {
        SITES("SITES"),
        TYPES("TYPES");

        private String text;

        ListGrouping(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }


    /**
     * Field initializers run before this body, so any key missing from the JSON leaves the default
     * shown above.
     */
    public LegendModule(JSONObject jsonObject) throws IOException, JSONException {
        readIO(jsonObject);
    }

    /**
     * Parceler needs a public no-arg constructor to rebuild the object before it restores the
     * fields.
     */
    public LegendModule() {

    }

    public LegendModule(ModuleType type) {
        super(type);
    }

    /**
     * Declared final, so subclasses cannot replace this parse. Each key sits in its own try, so a
     * missing or mistyped key skips only its own setter.
     */
    @Override
    public final void readIO(JSONObject jsonObject) throws IOException, JSONException {
        // Base fields such as id, name, type and templates are read first, so they are set even if
        // none of the keys below are present.
        super.readIO(jsonObject);

        if (jsonObject != null) {

            // Written to the shared Config, not to this module, so any code that reads the Legend
            // base URL from Config sees this value.
            try {
                Config.getInstance().setLegendBaseUrl(jsonObject.getString("apiUrl"));
            } catch (JSONException e) {

            }

            try {
                setLayoutType(jsonObject.getString("layoutType"));
            } catch (JSONException e) {

            }
            try {
                // getBoolean throws for an absent key, so showStrikes keeps its prior value, which
                // is false on a new object.
                setShowStrikes(jsonObject.getBoolean("showStrikes"));
            } catch (Exception e) {
            }
            try {
                // The key is "showDebts" while the field is showDebt.
                setShowDebt(jsonObject.getBoolean("showDebts"));
            } catch (Exception e) {
            }

            try {
                setWebPayment(jsonObject.getBoolean("isWebPayment"));
            } catch (JSONException e) {

            }

            try {
                // Unlike the other flags, optBoolean returns false for a missing or non-boolean
                // key. Every read therefore resets hideDuration to false unless the JSON says
                // true.
                setHideDuration(jsonObject.optBoolean("hideDuration"));
            } catch (Exception e) {

            }

            try {
                Config.getInstance().setLegendOAuthUrl(jsonObject.getString("oAuthUrl"));
            } catch (JSONException e) {

            }

            try {
                Config.getInstance().setLegendAccessTokenUrl(jsonObject.getString("oAuthAccessTokenUrl"));
            } catch (JSONException e) {

            }


            try {
                // The raw value goes through Utils.getThakkolFrom and the result is stored in
                // Config as the client key; an absent key leaves the Config value untouched.
                String thakkol = jsonObject.getString("nativeClientId");
                if (thakkol != null) {
                    Config.getInstance().setLegendClientkey(Utils.getThakkolFrom(thakkol));
                }
            } catch (JSONException e) {

            }

            try {
                // Same handling as the client key above, stored as the secret key.
                String thakkol = jsonObject.getString("nativeSecretKey");
                if (thakkol != null) {
                    Config.getInstance().setLegendSecretKey(Utils.getThakkolFrom(thakkol));
                }

            } catch (JSONException e) {
            }

            try {
                // Stored as the object's JSON text. When "filters" is absent or is not an object,
                // getJSONObject throws and filters stays null.
                this.setFilters(jsonObject.getJSONObject("filters").toString());
            } catch (JSONException | NullPointerException e) {

            }

            try {
                this.setFavouriteFilters(jsonObject.getJSONObject("favouriteTemplate").toString());
            } catch (JSONException | NullPointerException e) {

            }

            try {
                this.setBarcodeFormat(jsonObject.getString("codeFormat"));
            } catch (JSONException | NullPointerException e) {
            }

            try {
                this.setActivityLicenesedForMyBookings(jsonObject.getBoolean("isActivityModuleEnabled"));
            } catch (JSONException | NullPointerException e) {
            }

            try {
                // The banner comes from the "image" key.
                this.setBannerImage(jsonObject.getString("image"));
            } catch (JSONException | NullPointerException e) {
            }

            try {
                // A value that is not an integer throws JSONException and leaves the default of 5.
                this.setPastMidnightDays(jsonObject.getInt("pastMidnightDays"));
            } catch (JSONException e) {

            }

            try {
                this.setUntilMidnightDays(jsonObject.getInt("untilMidnightDays"));
            } catch (JSONException e) {

            }

            try {
                this.setShowWaitListDetail(jsonObject.getBoolean("showWaitListDetails"));
            } catch (JSONException e) {

            }
            try {
                this.setShowBasket(jsonObject.getBoolean("showBasket"));
            } catch (JSONException e) {

            }
            try {
                // A missing key yields "SITES". A name with no matching constant, such as "sites"
                // in lower case, makes valueOf throw and falls back to SITES, so this step does
                // not leave defaultGrouping null.
                String filter = jsonObject.optString("defaultGrouping", "SITES");
                defaultGrouping = GSActivityModule.ListGrouping.valueOf(filter);
            } catch (IllegalArgumentException e) {
                defaultGrouping = GSActivityModule.ListGrouping.SITES;
            }
        }

    }

    public void setWebPayment(Boolean webPayment) {
        isWebPayment = webPayment;
    }

    public Boolean getIsWebPayment() {
        return isWebPayment;
    }

    public void setLayoutType(String layoutType) {
        this.layoutType = layoutType;
    }

    public String getLayoutType() {
        return layoutType;
    }

    public String getFilters() {
        return this.filters;
    }

    public void setFilters(String filters) {
        this.filters = filters;
    }

    public void setFavouriteFilters(String favouriteFilters) {
        this.favouriteFilters = favouriteFilters;
    }

    public String getFavouriteFilters() {
        return this.favouriteFilters;
    }

    public void setPastMidnightDays(int pastMidnightDays) {
        this.pastMidnightDays = pastMidnightDays;
    }

    public int getPastMidnightDays() {
        return this.pastMidnightDays;
    }

    public void setUntilMidnightDays(int untilMidnightDays) {
        this.untilMidnightDays = untilMidnightDays;
    }

    public int getUntilMidnightDays() {
        return this.untilMidnightDays;
    }

    public void setShowWaitListDetail(Boolean showWaitListDetail) {
        this.showWaitListDetail = showWaitListDetail;
    }

    public Boolean getShowWaitListDetail() {
        return this.showWaitListDetail;
    }

    public void setShowStrikes(Boolean showStrikes) {
        this.showStrikes = showStrikes;
    }

    public Boolean getShowStrikes() {
        return this.showStrikes;
    }

    public void setBannerImage(String BannerImage) {
        this.bannerImage = BannerImage;
    }

    public String getBannerImage() {
        return this.bannerImage;
    }

    public void setBarcodeFormat(String barcodeFormat) {
        this.barcodeFormat = barcodeFormat;
    }

    public void setShowBasket(Boolean showBasket) {
        this.showBasket = showBasket;
    }

    public Boolean getShowBasket() {
        return this.showBasket;
    }

    public GSActivityModule.ListGrouping getDefaultGrouping() {
        return defaultGrouping;
    }

    public void setDefaultGrouping(GSActivityModule.ListGrouping defaultGrouping) {
        this.defaultGrouping = defaultGrouping;
    }

    public void setShowDebt(Boolean showDebt) {
        this.showDebt = showDebt;
    }

    public Boolean getShowDebt() {
        return this.showDebt;
    }

    public void setActivityLicenesedForMyBookings(boolean activityLicenesedForMyBookings) {
        isActivityLicenesedForMyBookings = activityLicenesedForMyBookings;
    }

    public boolean isActivityLicenesedForMyBookings() {
        return isActivityLicenesedForMyBookings;
    }

    public void setHideDuration(Boolean hideDuration) {
        this.hideDuration = hideDuration;
    }

    public Boolean getHideDuration() {
        return this.hideDuration;
    }

}
