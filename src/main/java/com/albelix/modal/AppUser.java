/*
 * Stores login details from several account providers as Realm objects keyed by providerId, and
 * offers static queries over them scoped by account. The read* methods fill an instance from a
 * provider's JSON login response, skipping any key that cannot be read, and save() then upserts
 * the instance into the default Realm. Queries split users into the "mf" type and every other type
 * ("external"), filtered by accountId taken from Config or the active Club. Each public getter and
 * setter for a stored field goes through its realmGet$/realmSet$ pair.
 */
package com.albelix.modal;

import android.util.Base64;
import android.util.Log;

import com.albelix.blClass.model.BLConfig;
import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.membership.model.Membercard;
import com.albelix.myfitapplib.App;

import io.realm.AppUserRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUser extends RealmObject implements AppUserRealmProxyInterface {

    /**
     * Codes stored in providerType and matched exactly by the queries below, so case matters: "ES"
     * is upper case while the rest are lower case.
     */
    public static final String APP_USER_PROVIDER_TYPE_MF="mf";
    public static final String APP_USER_PROVIDER_TYPE_GS="gs";
    public static final String APP_USER_PROVIDER_TYPE_BL="bl";
    public static final String APP_USER_PROVIDER_TYPE_STAFF="staff";
    public static final String APP_USER_PROVIDER_TYPE_LEGEND="legend";
    public static final String APP_USER_PROVIDER_TYPE_ES="ES";
    public static final String APP_USER_PROVIDER_TYPE_WEB="web";
    /*
    unique id for account provider
     */
    @PrimaryKey
    private String providerId; //account providerId
    /**
     * Links a user to an account; every account-scoped query below filters on this field.
     */
    private String accountId;
    private String providerType;
    private String accessToken;
    private String refreshToken;
    private String userName;
    private String firstName;
    private String lastName;
    private String memberId;
    /**
     * JSON text that getMemberCard parses into a Membercard.
     */
    private String metaData;
    private String password;
    private String locationId;
    private String accessId;
    /**
     * For ES users getESUserGymId Base64-decodes this value to pull out a gym id.
     */
    private String token;
    private String cardId;
    private String email;
    private String address;

    private String mfUserId;

    /**
     * A new instance counts as an "mf" user until a read* method or setProviderType changes the
     * type.
     */
    public AppUser(){
        super();
        // Realm proxies need their object context before any field access
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setProviderType(APP_USER_PROVIDER_TYPE_MF);
    }

    /**
     * Upserts this user by providerId, so a stored user with the same providerId is replaced
     * rather than duplicated. providerType must be non-null here, or equals throws.
     */
    public void save(){
        // Saving an "mf" user first clears the user held by Config.
        if (realmGet$providerType().equals(APP_USER_PROVIDER_TYPE_MF)){
            Log.d("APP_USER", "cleared User");
            Config.getInstance().clearUser();
        }
        Realm realm=Realm.getDefaultInstance();
        realm.beginTransaction();
        // The managed copy is returned separately and this instance stays unmanaged, so later
        // edits to it are not stored until save() runs again.
        AppUser appUser = realm.copyToRealmOrUpdate(this);
        realm.commitTransaction();
    }

    /**
     * Each key is read in its own try block, so a missing key leaves that field unchanged and does
     * not stop the others.
     */
    public void readFromBlApi(JSONObject responseJson){

        try {
            setToken(responseJson.getString("Token"));
        } catch (JSONException e) {

        }
        try {
            setMemberId(responseJson.getString("UserId"));
        } catch (JSONException e) {

        }

        try {
            JSONObject identityJson = responseJson.getJSONObject("Identity");
            if (identityJson!=null) {
                // These three reads share one try block, so the first missing key skips the rest.
                // For example, an Identity without LastName sets firstName but leaves lastName and
                // cardId as they were.
                setFirstName(identityJson.getString("FirstName"));
                setLastName(identityJson.getString("LastName"));
                setCardId(identityJson.getString("Swipe"));
            }
        } catch (JSONException e) {

        }
        // The type becomes "bl" even when no key could be read.
        setProviderType(APP_USER_PROVIDER_TYPE_BL);
    }
    /**
     * Maps "username" to userName and "ContactIdentifier" to memberId, then marks the user as
     * "legend".
     */
    public void readFromLegendApi(JSONObject responseJson){

        try {
            setUserName(responseJson.getString("username"));
        } catch (JSONException e) {

        }
        try {
            setMemberId(responseJson.getString("ContactIdentifier"));
        } catch (JSONException e) {

        }
        setProviderType(APP_USER_PROVIDER_TYPE_LEGEND);
    }
    /**
     * Unlike readFromGS, this does not set providerType, so the instance keeps its current type,
     * which is "mf" for a new instance.
     */
    public void readFromGSApi(JSONObject responseJson){

        try {
            realmSet$accessToken(responseJson.getString("tokenValue"));
        } catch (JSONException e) {

        }
        try {
            // If "firstNames" is missing, getString throws and lastName is not read either.
            // optString gives "" for an absent "lastName" instead of throwing.
            setFirstName(responseJson.getString("firstNames"));
            setLastName(responseJson.optString("lastName"));
        } catch (JSONException e) {

        }

        try {
            realmSet$memberId(responseJson.getString("id"));
        } catch (JSONException e) {

        }
    }

    /**
     * Builds a fresh "gs" user and returns it only if "id" gave a memberId. For example,
     * {"tokenValue":"t"} alone yields null.
     */
    public static AppUser readFromGS(JSONObject responseJson){
        AppUser appUser = new AppUser();
        appUser.setProviderType(APP_USER_PROVIDER_TYPE_GS);
        try {
            appUser.realmSet$accessToken(responseJson.getString("tokenValue"));
        } catch (JSONException e) {
        }
        try {
            appUser.setFirstName(responseJson.getString("firstNames"));
            appUser.setLastName(responseJson.optString("lastName"));
        } catch (JSONException e) {
        }
        try {
            appUser.realmSet$memberId(responseJson.getString("id"));
        } catch (JSONException e) {
        }
        if (appUser.realmGet$memberId()!=null){
            return appUser;
        }
        return null;
    }

    public String getMemberId() {
        return realmGet$memberId();
    }

    public void setMemberId(String memberId) {
        realmSet$memberId(memberId);
    }

    public void setAccountId(String accountId) {
        realmSet$accountId(accountId);
    }

    public String getAccountId() {
        return realmGet$accountId();
    }


    public String getUserName() {
        return realmGet$userName();
    }

    public void setUserName(String userName) {
        realmSet$userName(userName);
    }

    public String getFirstName() {
        return realmGet$firstName();
    }

    public void setFirstName(String firstName) {
        realmSet$firstName(firstName);
    }

    public String getLastName() {
        return realmGet$lastName();
    }

    public void setLastName(String lastName) {
        realmSet$lastName(lastName);
    }

    public String getEmail() {
        return realmGet$email();
    }

    public void setEmail(String email) {
        realmSet$email(email);
    }

    public String getAddress() {
        return realmGet$address();
    }

    public void setAddress(String address) {
        realmSet$address(address);
    }

    public String getToken() {
        return realmGet$token();
    }

    public void setToken(String token) {
        realmSet$token(token);
    }

    public String getProviderId() {
        return realmGet$providerId();
    }

    public void setProviderId(String providerId) {
        realmSet$providerId(providerId);
    }

    public String getMfUserId() {
        return realmGet$mfUserId();
    }

    public void setMfUserId(String mfUserId) {
        realmSet$mfUserId(mfUserId);
    }

    public String getProviderType() {
        return realmGet$providerType();
    }

    public void setProviderType(String providerType) {
        realmSet$providerType(providerType);
    }

    /**
     * Returns the managed object from the default Realm, or null. A null id returns null without
     * querying.
     */
    public static AppUser getUserByProviderId(String id){
        if (id==null) return null;
        Realm realm=Realm.getDefaultInstance();
        return  realm.where(AppUser.class).equalTo("providerId", id).findFirst();
    }

    /**
     * "mf" users are looked up under the providerId "mf-" plus the account id; for account "42"
     * the key is "mf-42".
     */
    public static AppUser getMFUserForAccount(String accountId){

        String providerId = "mf-"+accountId;

        Realm realm=Realm.getDefaultInstance();

        AppUser appUser =  realm.where(AppUser.class).equalTo("providerId",providerId).findFirst();
        return appUser;
    }

    /**
     * Null when Config has no current account or no "mf" user matches it.
     */
    public static AppUser getMFUserForCurrentAccount(){
        AppUser appUser = null;
        String currentAccountId = Config.getCurrentAccountId();

        if (currentAccountId!=null){
            appUser = getMFUserForAccount(currentAccountId);
        }

          return appUser;
    }

    /**
     * Returns null, not an empty list, when there is no current account.
     */
    public static ArrayList<AppUser> getAllExternalUsers(){
        Config config = Config.getInstance();
        String currentAccountId = Config.getCurrentAccountId();

        if (currentAccountId!=null) {
           return  getAllExternalUsersAccounts(currentAccountId);

        }
        return null;
    }

    /**
     * Collects every non-"mf" user of the account as unmanaged copies via copyFromRealm, so
     * callers can hold them outside Realm's live results. Edits to the copies are not stored until
     * they are saved.
     */
    public static ArrayList<AppUser> getAllExternalUsersAccounts(String accountId){
        Realm realm=App.getRealmInstance();

        RealmResults<AppUser> appUserRealmResults = realm.where(AppUser.class).notEqualTo("providerType", AppUser.APP_USER_PROVIDER_TYPE_MF).equalTo("accountId", accountId).findAll();

        ArrayList<AppUser> arrayList = new ArrayList<>();
        // A NullPointerException during the loop is swallowed, and the list then holds the users
        // copied before it.
        try {
            for (AppUser appUser:appUserRealmResults){
                arrayList.add(realm.copyFromRealm(appUser));
            }
        }catch (NullPointerException e){
        }

        return arrayList;
    }

    /**
     * Only the first "gs" user of the account is checked. If that one has a memberId the result is
     * null, even if a later "gs" user lacks one.
     */
    public static AppUser anyGsUserWithoutMemberId( String accountId){
        Realm realm=App.getRealmInstance();
        AppUser appUserRealmResults = realm.where(AppUser.class)
                .equalTo("providerType", APP_USER_PROVIDER_TYPE_GS)
                .equalTo("accountId", accountId)
                .findFirst();
        if (appUserRealmResults!=null) {
            if (appUserRealmResults.realmGet$memberId() == null)
                return appUserRealmResults;
        }
        return null;
    }

    /**
     * Uses the active Club's accountId rather than Config's current account id, and returns a
     * managed object or null.
     */
    public static AppUser getFirstExternalUserForCurrentAccount(){
        Config config = Config.getInstance();
        Club club = config.getActiveClub();

        if (club!=null && club.getAccountId()!=null && club.getAccountId().length()>=0){
            Realm realm=Realm.getDefaultInstance();
            return realm.where(AppUser.class).notEqualTo("providerType", AppUser.APP_USER_PROVIDER_TYPE_MF).equalTo("accountId", club.getAccountId()).findFirst();
        }

        return null;
    }

    /**
     * True when the active Club's account has at least one non-"mf" user. With no club or no
     * accountId the answer is false.
     */
    public static boolean hasAnyExternalUsersForCurrentAccount(){
        Config config = Config.getInstance();
        Club club = config.getActiveClub();

        if (club!=null && club.getAccountId()!=null ){
            Realm realm=App.getRealmInstance();
            RealmResults<AppUser> results = realm.where(AppUser.class).notEqualTo("providerType", AppUser.APP_USER_PROVIDER_TYPE_MF).equalTo("accountId", club.getAccountId()).findAll();
            return results.size()>0;
        }

        return false;
    }

    /**
     * Deletes every stored user with the given providerId in one transaction.
     */
    public static void removeUserByProvider(String providerId){
        Realm realm = Realm.getDefaultInstance();
        final  RealmResults<AppUser> users = realm.where(AppUser.class).equalTo("providerId", providerId).findAll();
        if (users!=null){

            // Realm only allows deletes inside a transaction. executeTransaction commits when
            // execute returns and cancels if it throws.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {

                    for (AppUser appUser:users){
                        appUser.deleteFromRealm();
                    }

                }
            });

            if (users.size()>0) {

                BLConfig.getInstance().reset();

                String pt = users.first().getProviderType();
                if (pt == APP_USER_PROVIDER_TYPE_GS){
                    BLConfig.getInstance().reset();
                }
            }
        }
    }

    /**
     * True when any AppUser is stored at all, whatever its type or account.
     */
    public static boolean hasAnyUserCredentials(){

        Realm realm = Realm.getDefaultInstance();
        AppUser appUser= realm.where(AppUser.class).findFirst();
        return appUser!=null;
    }

    /**
     * Joins the non-empty name parts and otherwise falls back to the "me" string resource. For
     * example, "Ana" and "Lee" give "Ana Lee", a null first name with "Lee" gives "Lee", and two
     * empty parts give the resource text.
     */
    public String getFullName(){

        String name= App.instance().getResources().getString(R.string.me);
        if (realmGet$firstName()!=null && !realmGet$firstName().isEmpty()){
            name = realmGet$firstName();
            if (realmGet$lastName()!=null && !realmGet$lastName().isEmpty()) {
                name = name + " " +realmGet$lastName();
            }
        } else if (realmGet$lastName()!=null && !realmGet$lastName().isEmpty()){
            name = realmGet$lastName();
        }
        return name;
    }

    public String getPassword() {
        return realmGet$password();
    }

    public void setPassword(String password) {
        realmSet$password(password);
    }

    public void setAccessToken(String accessToken) {
        realmSet$accessToken(accessToken);
    }

    public void setRefreshToken(String refreshToken) {
        realmSet$refreshToken(refreshToken);
    }

    public String getAccessToken() {
        return realmGet$accessToken();
    }

    public String getRefreshToken() {
        return realmGet$refreshToken();
    }

    public void setMetaData(String metaData) {
        realmSet$metaData(metaData);
    }

    public String getMetaData() {
        return realmGet$metaData();
    }

    public void setCardId(String cardId) {
        realmSet$cardId(cardId);
    }

    public String getCardId() {
        return realmGet$cardId();
    }

    public String getAccessId() {
        return realmGet$accessId();
    }

    public void setAccessId(String accessId) {
        realmSet$accessId(accessId);
    }

    public String getLocationId() {
        return realmGet$locationId();
    }

    public void setLocationId(String locationId) {
        realmSet$locationId(locationId);
    }

    /**
     * Returns null when metaData is null or is not valid JSON. The parse error is only printed.
     */
    public Membercard getMemberCard(){
        if (getMetaData() != null){
            try {
                JSONObject jsonObject = new JSONObject(getMetaData());
                Membercard membercard = new Membercard(jsonObject);
                return membercard;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The check compares providerId, not providerType, with "ES", and returns "" on a match.
     * Otherwise the token is Base64-decoded as UTF-8 and split on "/", and the second piece is
     * returned. For example, a decoded "a/b/c" gives "b", and a decoded string with no "/" gives
     * "".
     */
    public String getESUserGymId(){
        String id = "";
        if (getProviderId().equals(AppUser.APP_USER_PROVIDER_TYPE_ES)){
            return id;
        }
        try {
            String token = getToken();
            // Base64.decode throws IllegalArgumentException on malformed input, and the catch
            // below does not handle it.
            byte[] data = Base64.decode(token, Base64.DEFAULT);
            String stringUserToken = new String(data, "UTF-8");
            String[] userTokenList = stringUserToken.split("/");
            if (userTokenList.length>1){
                id = userTokenList[1];
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * These accessors read and write the plain fields. Realm's generated proxy subclass overrides
     * them so that managed objects read from and write to the database.
     */
    @Override
    public String realmGet$accessId() {
        return accessId;
    }

    @Override
    public String realmGet$accessToken() {
        return accessToken;
    }

    @Override
    public String realmGet$accountId() {
        return accountId;
    }

    @Override
    public String realmGet$address() {
        return address;
    }

    @Override
    public String realmGet$cardId() {
        return cardId;
    }

    @Override
    public String realmGet$email() {
        return email;
    }

    @Override
    public String realmGet$firstName() {
        return firstName;
    }

    @Override
    public String realmGet$lastName() {
        return lastName;
    }

    @Override
    public String realmGet$locationId() {
        return locationId;
    }

    @Override
    public String realmGet$memberId() {
        return memberId;
    }

    @Override
    public String realmGet$metaData() {
        return metaData;
    }

    @Override
    public String realmGet$mfUserId() {
        return mfUserId;
    }

    @Override
    public String realmGet$password() {
        return password;
    }

    @Override
    public String realmGet$providerId() {
        return providerId;
    }

    @Override
    public String realmGet$providerType() {
        return providerType;
    }

    @Override
    public String realmGet$refreshToken() {
        return refreshToken;
    }

    @Override
    public String realmGet$token() {
        return token;
    }

    @Override
    public String realmGet$userName() {
        return userName;
    }

    @Override
    public void realmSet$accessId(String accessId) {
        this.accessId = accessId;
    }

    @Override
    public void realmSet$accessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public void realmSet$accountId(String accountId) {
        this.accountId = accountId;
    }

    @Override
    public void realmSet$address(String address) {
        this.address = address;
    }

    @Override
    public void realmSet$cardId(String cardId) {
        this.cardId = cardId;
    }

    @Override
    public void realmSet$email(String email) {
        this.email = email;
    }

    @Override
    public void realmSet$firstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public void realmSet$lastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public void realmSet$locationId(String locationId) {
        this.locationId = locationId;
    }

    @Override
    public void realmSet$memberId(String memberId) {
        this.memberId = memberId;
    }

    @Override
    public void realmSet$metaData(String metaData) {
        this.metaData = metaData;
    }

    @Override
    public void realmSet$mfUserId(String mfUserId) {
        this.mfUserId = mfUserId;
    }

    @Override
    public void realmSet$password(String password) {
        this.password = password;
    }

    @Override
    public void realmSet$providerId(String providerId) {
        this.providerId = providerId;
    }

    @Override
    public void realmSet$providerType(String providerType) {
        this.providerType = providerType;
    }

    @Override
    public void realmSet$refreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    @Override
    public void realmSet$token(String token) {
        this.token = token;
    }

    @Override
    public void realmSet$userName(String userName) {
        this.userName = userName;
    }

    /**
     * Numeric provider codes that are separate from the string constants above. Nothing shown here
     * converts between the two.
     */
    public enum AppUserProviderType {
        NONE(0),
        GLADSTONE (1),
        INTRATECH (2),
        BRIGHTLIME (3),
        LEGEND(4),
        EASYSOLUTION(5);

        public final int value;
        private AppUserProviderType(int value) {
            this.value = value;
        }
        /**
         * Linear search over the values, with unmatched numbers falling back to NONE. For example,
         * fromInt(3) gives BRIGHTLIME and fromInt(9) gives NONE.
         */
        public static AppUserProviderType fromInt(int value){
            for (AppUserProviderType e : AppUser.AppUserProviderType.values()) {
                if(e.getValue()==value)
                    return e;
            }
            return NONE;
        }

        public int getValue(){
            return value;
        }
    }
}
