/*
 * Stores one member's login data and identity from an external fitness provider in the default
 * Realm database. The provider-specific readFrom methods copy fields from a JSON response into the
 * object, and save then builds the primary key from memberId and providerId and inserts or updates
 * the row. Realm ignores the provider enum field, so the persisted apiUserProviderVal string
 * carries the provider, and setApiUserProvider and getApiUserProvider keep the two in step. Static
 * helpers find or delete stored users by provider code or numeric provider id, and deleting users
 * of the BL provider also resets BLConfig.
 */
package com.albelix.modal;

import com.albelix.blClass.model.BLConfig;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiUser extends RealmObject {

    /**
     * Numeric provider codes as held in providerId; fromInt scans every constant and falls back to
     * NONE for an unknown code, so fromInt(9) gives NONE.
     */
    public enum ApiUserProviderType {
        NONE(0),
        GLADSTONE(1),
        INTRATECH(2),
        BRIGHTLIME(3),
        LEGEND(4),
        EASYSOLUTION(5);

        public final int value;
        private ApiUserProviderType(int value) {
            this.value = value;
        }

        public static ApiUserProviderType fromInt(int i) {
            for (ApiUserProviderType b : ApiUserProviderType.values()) {
                if (b.getValue() == i) { return b;}
            }
            return NONE;
        }
        public int getValue() {return value; }
    }

    /**
     * Short codes persisted in apiUserProviderVal; toString returns the code rather than the
     * constant name, so GLADSTONE prints "gs", and equalsName compares with it case-sensitively.
     */
    public enum ApiUserProvider {
        MF("mf"), BL("bl"), LEGEND("legend"), GLADSTONE("gs");
        private final String name;

        private ApiUserProvider(String s) {
            name = s;
        }

        public boolean equalsName(String otherName){
            return name.equals(otherName);
        }

        public String toString(){
            return this.name;
        }

    }

    @PrimaryKey
    private String id;
    /**
     * Realm does not persist this field, so an object read from the database keeps the MF default
     * here until getApiUserProvider rebuilds it from apiUserProviderVal.
     */
    @Ignore
    private ApiUserProvider apiUserProvider = ApiUserProvider.MF;
    /**
     * The queries below filter on this field by its name, so renaming it breaks them.
     */
    public String apiUserProviderVal;
    private String memberId; // Member id at the provider
    private String firstName;
    private String lastName=null;;
    private String userName;
    private String email;
    private String address;
    private String token;
    private Integer providerId; // ApiUserProviderType
    private String password;
    private String accessToken;
    private String refreshToken;
    private String metaData; // Blob String


    /**
     * Sets the stored code to "mf" to match the default of the ignored enum field.
     */
    public ApiUser(){
        this.apiUserProviderVal = ApiUserProvider.MF.toString();
    }

    public void save(){
        // For example, member "123" with providerId 2 gives the key "123-2", so saving the same
        // member for the same provider replaces the earlier row; a null providerId yields
        // "123-null".
        this.id = String.format("%s-%d", this.memberId, this.providerId);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // The managed copy goes to the database while this object stays unmanaged, so setter calls
        // made on it afterwards are stored only when save runs again.
        ApiUser apiUser = realm.copyToRealmOrUpdate(this);
        realm.commitTransaction();
    }

    /**
     * Each key is read in its own try, so a missing key skips only that field and leaves its old
     * value; the provider is set to BL in every case.
     */
    public void readFromBlApi(JSONObject jsonObject){
        try {
            this.setToken(jsonObject.getString("Token"));
        } catch (JSONException e) {}

        try {
            this.setMemberId(jsonObject.getString("UserId"));
        } catch (JSONException e) {}

        try {
            // getJSONObject throws when "Identity" is absent, so the catch handles that case; if
            // FirstName is present but LastName is missing, the first name is kept and the last
            // name stays unchanged.
            JSONObject idObj = jsonObject.getJSONObject("Identity");
            if(idObj != null){
                this.setFirstName(idObj.getString("FirstName"));
                this.setLastName(idObj.getString("LastName"));
            }
        } catch (JSONException e) {}

        this.setApiUserProvider(ApiUserProvider.BL);
    }

    public void readFromLegendApi(JSONObject jsonObject){
        try {
            this.setUserName(jsonObject.getString("username"));
        } catch (JSONException e) {}

        try {
            this.setMemberId(jsonObject.getString("ContactIdentifier"));
        } catch (JSONException e) {}

        this.setApiUserProvider(ApiUserProvider.LEGEND);
    }

    public void readFromGSApi(JSONObject jsonObject){
        try {
            this.setAccessToken(jsonObject.getString("tokenValue"));
        } catch (JSONException e) {}

        try {
            this.setFirstName(jsonObject.getString("firstNames"));
            // optString does not throw for a missing "lastName", so only a missing "firstNames"
            // skips both names.
            this.setLastName(jsonObject.optString("lastName"));
        } catch (JSONException e) {}

        try {
            this.setMemberId(jsonObject.getString("id"));
        } catch (JSONException e) {}

    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Integer getProviderId() {
        return providerId;
    }

    public void setProviderId(Integer providerId) {
        this.providerId = providerId;
    }

    /**
     * If no short code matches, valueOf treats the stored string as a constant name such as "BL";
     * any other string throws IllegalArgumentException.
     */
    public ApiUserProvider getApiUserProvider() {
        // The stored value is the provider's short name, not the enum constant name
        for (ApiUserProvider provider : ApiUserProvider.values()) {
            if (provider.equalsName(this.apiUserProviderVal)) {
                this.apiUserProvider = provider;
                return apiUserProvider;
            }
        }
        this.apiUserProvider = ApiUserProvider.valueOf(ApiUserProvider.class, this.apiUserProviderVal);
        return apiUserProvider;
    }

    /**
     * Both fields are updated together so the persisted code always matches the enum; a null
     * argument throws on toString.
     */
    public void setApiUserProvider(ApiUserProvider apiUserProvider) {
        this.apiUserProvider = apiUserProvider;
        this.apiUserProviderVal = this.apiUserProvider.toString();
    }

    /**
     * Returns the first stored user with that provider code, or null if there is none.
     */
    public static ApiUser getUserByProvider(ApiUserProvider apiUserProvider){
        Realm realm = Realm.getDefaultInstance();
        ApiUser apiUser = realm.where(ApiUser.class).equalTo("apiUserProviderVal", apiUserProvider.toString()).findFirst();
        return apiUser;
    }

    /**
     * Matches the numeric providerId instead, for example 2 for INTRATECH.
     */
    public static ApiUser getUserByProvider(Integer providerId){
        Realm realm = Realm.getDefaultInstance();
        ApiUser apiUser = realm.where(ApiUser.class).equalTo("providerId", providerId).findFirst();
        return apiUser;
    }

    public static void removeUserByProvider(ApiUserProvider apiUserProvider){
        Realm realm = Realm.getDefaultInstance();
        // The deletion runs in a single transaction; BLConfig is reset for BL whether or not any
        // rows matched.
        final RealmResults<ApiUser> users = realm.where(ApiUser.class).equalTo("apiUserProviderVal", apiUserProvider.toString()).findAll();
        if(users != null) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    for(ApiUser user : users){
                        user.deleteFromRealm();
                    }
                }
            });
        }

        if(apiUserProvider == ApiUserProvider.BL) {
            BLConfig.getInstance().reset();
        }
    }

    /**
     * Deletes every row with that providerId in one transaction, then looks in the results for a
     * BL user to decide whether to reset BLConfig.
     */
    public static void removeUserByProvider(int providerId){
        Realm realm = Realm.getDefaultInstance();
        final RealmResults<ApiUser> users = realm.where(ApiUser.class).equalTo("providerId", providerId).findAll();
        if(users != null) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    for(ApiUser user : users){
                        user.deleteFromRealm();
                    }
                }
            });
            final ApiUser apiUser = users.size()>0?users.first():null;
            if(apiUser != null && apiUser.getApiUserProvider() == ApiUserProvider.BL) {
                BLConfig.getInstance().reset();
            }
        }
    }

    /**
     * True when any user is stored, whatever its provider.
     */
    public static boolean hasAnyUserCredentials(){
        Realm realm = Realm.getDefaultInstance();
        ApiUser apiUser = realm.where(ApiUser.class).findFirst();
        return apiUser != null;
    }

    /**
     * Starts from the localized "me" string; empty names count as missing, so first "Jo" alone
     * gives "Jo", last "Ray" alone gives "Ray", and both give "Jo Ray".
     */
    public String getFullName(){
        String fullName = App.instance().getResources().getString(R.string.me);
        if(firstName != null && !firstName.isEmpty()){
            fullName = firstName;
            if(lastName != null && !lastName.isEmpty()){
                fullName += " " + lastName;
            }
        }else if(lastName != null && !lastName.isEmpty()){
            fullName = lastName;
        }
        return fullName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public String getRefreshToken() { return this.refreshToken; }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public String getMetaData() {
        return metaData;
    }

}
