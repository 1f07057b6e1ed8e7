/*
 * Models an app module: its id, name, numeric type, club, help link, login settings, price and
 * density flags, and a share template, each read from JSON by readIO without failing on absent
 * keys. getModule reads the numeric type, maps it through ModuleType.fromInt and passes the whole
 * object to the matching subclass constructor. LegendModule and WebModule run this readIO before
 * reading their own keys. readLayoutOptions is a shared helper that parses layout choices into any
 * enum. ModuleType maps the server's numbers to constants and sends unknown numbers to WEB_VIEW.
 */
package com.albelix.module;

import com.albelix.home.LocationFinderModule;
import com.albelix.myfitapplib.model.JSONReadable;
import com.albelix.myfitapplib.model.Template;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class Module implements JSONReadable {
    public static final String PARCEL_KEY = "Module_PARCEL_KEY";
    public Long id;
    public String name;
    public ModuleType type;
    public String param1;

    public Integer clubId;
    public Template facebookTemplate;
    /**
     * Defaults to true; readIO here does not change it, only setModulePartOfApp does.
     */
    protected boolean modulePartOfApp = true;
    private String helpUrl;
    private LoginSettings loginSettings;
    private Boolean hidePriceIfZero = false;
    private Boolean showActivityDensity = true;
    /**
     * 0 means no provider, and getProviderIdAsString turns 0 into null.
     */
    private int identityProviderId;
    private Boolean licenceCheckEnabled = false;

    public void setLicenceCheckEnabled(Boolean licenceCheckEnabled) {
        this.licenceCheckEnabled = licenceCheckEnabled;
    }

    public Boolean isLicenceCheckEnabled() {
        return this.licenceCheckEnabled;
    }

    public Module() {
    }

    public Module(ModuleType type) {
        this.type = type;
    }

    public Module(JSONObject jsonObject) throws IOException, JSONException {
        readIO(jsonObject);
    }

    @Override
    public void readIO(JSONObject jsonObject) throws IOException, JSONException {
        // Each key is read in its own try, so a missing or mistyped key skips only that field.
        // jsonObject must be non-null, because this first call dereferences it outside any null
        // check.
        try {
            setId(jsonObject.getLong("id"));
        } catch (JSONException e) {

        }
        try {
            setName(jsonObject.getString("name"));
        } catch (JSONException e) {

        }
        try {
            // Unknown numbers do not fail, because fromInt maps them to WEB_VIEW; for example, 99
            // becomes WEB_VIEW.
            setType(ModuleType.fromInt(jsonObject.getInt("type")));
        } catch (JSONException e) {

        }
        try {
            setIdentityProviderId(jsonObject.getInt("identityProviderId"));
        } catch (JSONException e) {

        }
        try {
            // optString gives "" for a missing key, so param1 becomes "" instead of staying null.
            // setParam1 ignores the literal text "null".
            setParam1(jsonObject.optString("param1"));
        } catch (Exception e) {
        }

        try {
            setLicenceCheckEnabled(jsonObject.getBoolean("licenseCheck"));
        } catch (Exception e) {
        }

        try {
            // Only the first template whose type is "1" is kept. Later ones, and templates of any
            // other type, are dropped.
            JSONArray templates = jsonObject.getJSONArray("templates");
            for (int i = 0; i < templates.length(); i++) {
                Template t = new Template(templates.getJSONObject(i));
                if (t.type.equals("1")) {
                    this.facebookTemplate = t;
                    break;
                }
            }

        } catch (JSONException e) {

        }
        // Whether or not templates were sent, a share template of type "1" is in place after this
        // step, so later code can use facebookTemplate without a null check.
        if (this.facebookTemplate==null){
            this.facebookTemplate=new Template();
            this.facebookTemplate.name="Share on facebook";
            this.facebookTemplate.type="1";
        }

        try {
            // clubId is an Integer, so it stays null when the key is absent.
            this.setClubId(jsonObject.getInt("clubId"));
        }catch (Exception e) {
        }

        try {
            // isNull is true both for an absent key and for a JSON null. In both cases helpUrl
            // keeps its previous value instead of taking the text "null".
            if(!jsonObject.isNull("helpUrl")) {
                this.setHelpUrl(jsonObject.optString("helpUrl"));

            }
        }catch (Exception e){

        }

        try {
            // A missing "loginSettings" object, or one that is not an object, leaves the field
            // null.
            this.loginSettings=new LoginSettings(jsonObject.getJSONObject("loginSettings"));
        }catch (JSONException e){

        }

        try{
            this.setHidePriceIfZero(jsonObject.getBoolean("hidePriceIfZero"));
        }catch (JSONException e){

        }
        try {
            // The key is "showDensityActivity". The field defaults to true, while hidePriceIfZero
            // defaults to false.
            this.setShowActivityDensity(jsonObject.getBoolean("showDensityActivity"));

        }catch (JSONException e){

        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ModuleType getType() {
        return type;
    }

    public void setType(ModuleType type) {
        this.type = type;
    }

    public String getParam1() {
        return param1;
    }

    public void setParam1(String param1) {
        // Text equal to "null" is skipped and leaves param1 unchanged. A null argument is still
        // stored, because the comparison runs on the literal.
        if (!"null".equals(param1)) this.param1 = param1;
    }

    public Integer getClubId() {
        return clubId;
    }

    public void setClubId(Integer clubId) {
        this.clubId = clubId;
    }

    public int getIdentityProviderId() {
        return identityProviderId;
    }

    public void setIdentityProviderId(int identityProviderId) {
        this.identityProviderId = identityProviderId;
    }

    /**
     * Picks the subclass from the "type" number and returns it fully read. Returns null when
     * "type" is missing or a constructor throws JSONException or IOException. Numbers that fromInt
     * does not know become WEB_VIEW and so a WebModule. Known types without a case here, such as
     * COURSE_LIST or EGYM, get a plain Module.
     */
    public static Module getModule(JSONObject jsonObject) {
        try {
            ModuleType moduleType = ModuleType.fromInt(jsonObject.getInt("type"));


            switch (moduleType) {
                case GS_ACTIVITY:
                    return new GSActivityModule(jsonObject);
                case LOCATION_FINDER:
                    return new LocationFinderModule(jsonObject);
                case WEB_VIEW:
                    return new WebModule(jsonObject);
                case INFO_LIST:
                    return new InfoModule(jsonObject);
                case EVENT_TYPE:
                    return new EventTypeModule(jsonObject);
                case NEWS_LIST:
                    return new NewsModule(jsonObject);
                case ESWEB:
                    return new ESWebModule(jsonObject);
                case CHECK_IN:
                    return new CheckInModule(jsonObject);
                case QR_CODE_SCANNER:
                    return new QRCodeScanner(jsonObject);
                // Several type numbers share one class; the type field that readIO sets still
                // records which one was sent.
                case BL_CLASS:
                case BL_MY_BOOKINGS:
                case BL_MY_FAVOURITE:
                    return new BLModule(jsonObject);
                case MF_CLASS:
                case MF_MY_BOOKINGS:
                case MF_SCHEDULE_ITEM_FAVOURITE:
                    return new MFBookingModule(jsonObject);
                case LEGEND_CLASS:
                case LEGEND_MY_BOOKINGS:
                case LEGEND_FAVOURITE:
                case LEGEND_ACTIVITY:
                case LEGEND_MEMBERSHIP:
                    return new LegendModule(jsonObject);
                case REWARDS:
                    return new RewardsModule(jsonObject);
                case NATIVE_APP:
                    return new NativeAppModule(jsonObject);
                case CUSTOMER_CLEVER:
                    return new CustomerCleverModule(jsonObject);
                case MEMBER_CARD:
                    return new MembershipCardModule(jsonObject);
                case SHOP_FRONT:
                    return new ShopFrontModule(jsonObject);
                case SCREEN_MODULE:
                    return new ScreenModule(jsonObject);
                case CLUB_SWITCH:
                    return new ClubSwitchModule(jsonObject);
                default:
                    return new Module(jsonObject);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after a caught exception, so callers must handle null.
        return null;
    }

    public boolean isModulePartOfApp() {
        return modulePartOfApp;
    }

    public void setModulePartOfApp(boolean modulePartOfApp) {
        this.modulePartOfApp = modulePartOfApp;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    public LoginSettings getLoginSettings() {
        return loginSettings;
    }

    public void setLoginSettings(LoginSettings loginSettings) {
        this.loginSettings = loginSettings;
    }

    public Boolean getHidePriceIfZero() {
        return hidePriceIfZero;
    }

    public void setHidePriceIfZero(Boolean hidePriceIfZero) {
        this.hidePriceIfZero = hidePriceIfZero;
    }

    /**
     * For example, id 12 gives "12", and the default 0 gives null.
     */
    public String getProviderIdAsString() {
        if (this.identityProviderId != 0)
            return Integer.toString(this.identityProviderId);
        return null;
    }

    public void setShowActivityDensity(Boolean isShowDensity) {
        this.showActivityDensity = isShowDensity;
    }

    public Boolean getShowActivityDensity() {
        return this.showActivityDensity;
    }

    /**
     * Reads the list layouts a module offers ("supportedLayoutOptions"; all of them when it names none) into
     * supported, and returns its "defaultLayout" (current when unknown), which supported then holds too.
     */
    protected static <E extends Enum<E>> E readLayoutOptions(JSONObject jsonObject, Class<E> type, ArrayList<E> supported, E current) {
        // Entries are appended to the caller's list, which is not cleared first.
        JSONArray layoutArray = jsonObject.optJSONArray("supportedLayoutOptions");
        if (layoutArray == null) {
            supported.addAll(Arrays.asList(type.getEnumConstants()));
        }
        for (int i = 0; layoutArray != null && i < layoutArray.length(); i++) {
            try {
                // Names with no matching constant are skipped rather than failing the whole read.
                supported.add(Enum.valueOf(type, layoutArray.optString(i)));
            } catch (IllegalArgumentException e) {
            }
        }
        E defaultLayout = current;
        try {
            // Without "defaultLayout" the name "LIST_VIEW" is tried. If the enum has no constant
            // with the resulting name, current is returned.
            defaultLayout = Enum.valueOf(type, jsonObject.optString("defaultLayout", "LIST_VIEW"));
        } catch (IllegalArgumentException e) {
        }
        // Example: supportedLayoutOptions ["GRID_VIEW"] with no defaultLayout gives supported
        // [LIST_VIEW, GRID_VIEW] and returns LIST_VIEW, provided both constants exist.
        if (!supported.contains(defaultLayout)) {
            supported.add(0, defaultLayout);
        }
        return defaultLayout;
    }

    /**
     * Constants are matched by their server number, not by declaration order or ordinal. The
     * numbers are not contiguous, and EVENT_TYPE (36) sits among the 20s.
     */
    public enum ModuleType {
        COURSE_LIST(1),

        NEWS_LIST(2),

        INFO_LIST(3),

        EZ_LIST(4),

        GS_LIST(7),

        WEB_VIEW(5),

        GS_ACTIVITY(10),

        LOCATION_FINDER(13),

        CHECK_IN(14),
        EGYM(15),
        ESWEB(16),
        QR_CODE_SCANNER(17),

        MY_WELLNESS(19),
        MY_ZONE(20),

        BL_CLASS(22),
        BL_MY_BOOKINGS(23),
        BL_MY_FAVOURITE(24),

        MF_CLASS(25),
        EVENT_TYPE(36),
        MF_MY_BOOKINGS(26),
        MF_SCHEDULE_ITEM_FAVOURITE(27),

        LEGEND_CLASS(28),
        LEGEND_MY_BOOKINGS(29),
        LEGEND_FAVOURITE(30),

        NATIVE_APP(31),

        LEGEND_MEMBERSHIP(33),
        LEGEND_ACTIVITY(38),

        CUSTOMER_CLEVER(40),

        REWARDS(42),

        MEMBER_CARD(44),
        SHOP_FRONT(47),

        SCREEN_MODULE(51),
        CLUB_SWITCH(53),

        PERSONAL_COMM(1001),
        ACCESS_CONTROL(1002);

        private final int value;

        ModuleType(int value) {
            this.value = value;
        }

        /**
         * Scans every constant in turn. A number that is not listed, such as 6 or 99, yields
         * WEB_VIEW rather than null or an exception.
         */
        public static ModuleType fromInt(int type) {
            for (ModuleType t : ModuleType.values()) {
                if (t.getValue() == type) {
                    return t;
                }
            }
            return WEB_VIEW;
        }

        public int getValue() {
            return value;
        }
    }
}
