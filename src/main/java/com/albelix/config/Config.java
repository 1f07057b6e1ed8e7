/*
 * Keeps app-wide state in one private preferences file. That state is the app configuration JSON
 * the server delivers, read through typed getters with defaults, plus many ids, tokens, URLs,
 * flags and counters. Each of those is written with commit, so it is on disk when the call
 * returns. getInstance() lazily builds one shared object per App instance, which loads the stored
 * configuration. The JSON constructor stores a new configuration, hands it to that shared object,
 * replaces the beacon regions in Realm, sets a default club when none is chosen and stamps the
 * sync time. The active club and current user are cached in memory and loaded lazily.
 */
package com.albelix.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.albelix.beacon.BeaconRegion;
import com.albelix.factorgym.R;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.model.JSONReadable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import io.reactivex.subjects.PublishSubject;
import io.realm.Realm;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's configuration: what the app-config request delivers, and the state the app keeps between launches.
 * Everything lives in the SharedPreferences file "com.myfitapp.config".
 */
public class Config implements JSONReadable {

    private static final String PREFS = "com.myfitapp.config";
    private static final String APP_CONFIG = "APP_CONFIG_JSON";
    private static final String LAST_SYNC = "APP_CONFIG_LAST_SYNC";
    private static final String PROFILE_LAST_SYNC = "PROFILE_LAST_SYNC";
    /**
     * Both windows are 24 hours in seconds, the unit of the stored sync times, so a stored 0
     * always counts as expired.
     */
    private static final long CONFIG_EXPIRY_SECONDS = 24 * 60 * 60;
    private static final long PROFILE_SYNC_EXPIRY_SECONDS = 24 * 60 * 60;
    /**
     * addConversationNotification keeps at most this many entries, dropping the oldest first.
     */
    private static final int MAX_CONVERSATION_NOTIFICATIONS = 5;

    /**
     * Guarded by the synchronized getInstance, which replaces it when it was made under another
     * App instance.
     */
    private static Config instance;

    /**
     * Set directly or through setActiveClub; getActiveClub fills it from the default club id only
     * while it is null.
     */
    public Club activeClub;
    public boolean isOpnedAppStartLicence = false;
    public String eligibilityGrantSessionId;
    /**
     * A PublishSubject gives each subscriber only the items sent after it subscribed, so earlier
     * events are not replayed.
     */
    public PublishSubject<Boolean> loggedInSuccessfully = PublishSubject.create();
    public PublishSubject<String> searchEnabledObserver = PublishSubject.create();

    private final App app = App.instance();
    /**
     * In-memory copy of the configuration; the flag and URL getters read this, never the
     * preferences.
     */
    private JSONObject appConfig;
    /**
     * Cached until clearUser drops it; the next getCurrentUser loads it again.
     */
    private AppUser currentUser;

    private Config() {
        // A missing or corrupt stored entry gives an empty object, so every getter returns its
        // default.
        appConfig = readAppConfig();
    }

    /** Takes a freshly delivered app configuration into the stored one and records the sync time. */
    public Config(JSONObject jsonObject) throws IOException, JSONException {
        // readIO also writes the shared instance, so both hold the new JSON. If readIO throws, the
        // sync time is not stamped.
        readIO(jsonObject);
        updateConfigLastSync();
    }

    public static synchronized Config getInstance() {
        // Rebuilt when none exists yet or it was made for another App object; synchronized so two
        // threads cannot build two.
        if (instance == null || instance.app != App.instance()) {
            instance = new Config();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return App.instance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public void readIO(JSONObject jsonObject) throws IOException, JSONException {
        // commit writes at once, so the new configuration is on disk before the regions and the
        // club are touched.
        prefs().edit().putString(APP_CONFIG, jsonObject.toString()).commit();
        appConfig = jsonObject;
        // Keeps the shared instance in step; when this object is that instance, the line repeats
        // the one above.
        getInstance().appConfig = jsonObject;
        JSONArray regions = jsonObject.optJSONArray("beaconRegions");
        // A missing key leaves the stored regions alone, while an empty array deletes them all.
        if (regions != null) {
            storeBeaconRegions(regions);
        }
        // an app made for one club names it: it is the club until the user picks another
        JSONObject defaultClub = jsonObject.optJSONObject("defaultClub");
        // Checked against the stored id, so once any default club exists, later configurations
        // never replace it.
        if (defaultClub != null && getDefaultClubId() == 0) {
            Club club = new Club(defaultClub);
            Club.addClub(club);
            Club.setAsDefaultClub(club);
        }
    }

    /** The beacon regions the app watches are the ones the app configuration names. */
    private static void storeBeaconRegions(JSONArray regions) {
        Realm realm = App.getRealmInstance();
        // The delete and the inserts share one transaction, so the old set is swapped for the new
        // one in a single commit.
        realm.beginTransaction();
        realm.delete(BeaconRegion.class);
        for (int i = 0; i < regions.length(); i++) {
            JSONObject item = regions.optJSONObject(i);
            BeaconRegion region = new BeaconRegion();
            region.setName(item.optString("name"));
            region.setUuid(item.optString("uuid"));
            // null rather than 0 when the region gives no major.
            region.setMajor(item.has("major") ? item.optInt("major") : null);
            realm.copyToRealm(region);
        }
        realm.commitTransaction();
    }

    private static JSONObject readAppConfig() {
        try {
            return new JSONObject(prefs().getString(APP_CONFIG, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private String configString(String key) {
        // isNull catches a JSON null, which optString would hand back as the text null; a missing
        // key gives null too.
        return appConfig.isNull(key) ? null : appConfig.optString(key, null);
    }

    // app ids

    public static String getAppId() {
        // A stored id from updateAppId wins over the built-in app_id resource.
        return prefs().getString("APP_ID", App.instance().getString(R.string.app_id));
    }

    public static void updateAppId(String appId) {
        prefs().edit().putString("APP_ID", appId).commit();
    }

    public static String getAppIdentifier() {
        return App.instance().getPackageName();
    }

    public static String getUUID() {
        String uuid = prefs().getString("DEVICE_UUID", null);
        // Made once and then reused; the id lasts until the app's data is cleared.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs().edit().putString("DEVICE_UUID", uuid).commit();
        }
        return uuid;
    }

    public static String getChromeCastAppId() {
        return getInstance().configString("chromeCastAppId");
    }

    // account and installation

    public static String getCurrentAccountId() {
        Club club = getInstance().getActiveClub();
        // Null until a club is active; the account comes from that club.
        return club == null ? null : club.getAccountId();
    }

    public static String getSLAppInstallationId() {
        return prefs().getString("SL_APP_INSTALLATION_ID", null);
    }

    public static void setSLAppInstallationId(String id) {
        prefs().edit().putString("SL_APP_INSTALLATION_ID", id).commit();
    }

    public static boolean needToUpdateAppInstallation() {
        return prefs().getBoolean("NEED_TO_UPDATE_APP_INSTALLATION", false);
    }

    public static void updateNeedToUpdateAppInstallation(boolean need) {
        prefs().edit().putBoolean("NEED_TO_UPDATE_APP_INSTALLATION", need).commit();
    }

    public static boolean hasCreatedMissingConversationsFor(String memberId) {
        // Kept per member id, so each member's flag starts false.
        return prefs().getBoolean("CREATED_MISSING_CONVERSATIONS_" + memberId, false);
    }

    public static void didCreatedMissingConversationsFor(String memberId) {
        prefs().edit().putBoolean("CREATED_MISSING_CONVERSATIONS_" + memberId, true).commit();
    }

    /** The host's id of this installation (the serverless API keeps its own, see getSLAppInstallationId). */
    public String getAppInstallationId() {
        return prefs().getString("APP_INSTALLATION_ID", null);
    }

    public void setAppInstallationId(String id) {
        prefs().edit().putString("APP_INSTALLATION_ID", id).commit();
    }

    // serverless API and tokens

    public static String getSlPrivateUrl() {
        return getInstance().configString("slPrivateUrl");
    }

    public static String getSLPublicToken() {
        return prefs().getString("SL_PUBLIC_TOKEN", null);
    }

    public static void setSLPublicToken(String token) {
        prefs().edit().putString("SL_PUBLIC_TOKEN", token).commit();
    }

    public static void removeSLPublicToken() {
        prefs().edit().remove("SL_PUBLIC_TOKEN").commit();
    }

    public static String getLegendPublicToken(String providerId) {
        // One token per provider, stored under LEGEND_PUBLIC_TOKEN_ plus its id;
        // removeLegendPublicTokens clears every such key by that prefix.
        return prefs().getString("LEGEND_PUBLIC_TOKEN_" + providerId, null);
    }

    public static void setLegendPublicToken(String token, String providerId) {
        prefs().edit().putString("LEGEND_PUBLIC_TOKEN_" + providerId, token).commit();
    }

    public static void removeLegendPublicTokens() {
        // All removals go into one editor and a single commit.
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : prefs().getAll().keySet()) {
            if (key.startsWith("LEGEND_PUBLIC_TOKEN_")) {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    /** The GS payment page; its return address carries a fresh id that the web view accepts once. */
    public static String getGSPaymentUrl(int bookingRef, float useCashless, int usePoints, int topUpId, int providerId) {
        String uuid = UUID.randomUUID().toString();
        // The new id replaces any earlier one first, so only the latest page's return address
        // matches getPaymentReturnUUID.
        getInstance().setPaymentReturnUUID(uuid);
        return getInstance().getGSApi() + "/payment?bookingRef=" + bookingRef + "&useCashless=" + useCashless
                + "&usePoints=" + usePoints + "&topUpId=" + topUpId + "&providerId=" + providerId
                + "&returnUrl=mfa://payment/" + uuid;
    }

    public String getSlApiUrl() {
        return configString("slApiUrl");
    }

    public String getSlClientId() {
        return configString("slClientId");
    }

    public String getSlClientSecret() {
        return configString("slClientSecret");
    }

    public String getSlPublicAuthUrl() {
        return configString("slPublicAuthUrl");
    }

    public String getEsId() {
        return configString("esId");
    }

    public String getIdentityPoolId() {
        return configString("identityPoolId");
    }

    public String getIdentityRegion() {
        return configString("identityRegion");
    }

    public String getAppSyncRegion() {
        return configString("appSyncRegion");
    }

    public String getAppSyncEnvironment() {
        return configString("appSyncEnvironment");
    }

    // club and user

    public Club getActiveClub() {
        // 0 stands for no club, so nothing is looked up. A lookup that finds nothing leaves the
        // cache null, and it is tried again on the next call.
        if (activeClub == null && getDefaultClubId() != 0) {
            activeClub = Club.getById(getDefaultClubId());
        }
        return activeClub;
    }

    public void setActiveClub(Club club) {
        activeClub = club;
    }

    public int getDefaultClubId() {
        return prefs().getInt("DEFAULT_CLUB_ID", 0);
    }

    public void updateDefaultClubId(int clubId) {
        // Only the id is stored; the cached activeClub stays until setActiveClub or a new
        // instance.
        prefs().edit().putInt("DEFAULT_CLUB_ID", clubId).commit();
    }

    public void setAccountId(int accountId) {
        Club club = getActiveClub();
        // Writes back only when the id differs: with "42" stored, setAccountId(42) changes
        // nothing. Without an active club, nothing happens.
        if (club != null && !String.valueOf(accountId).equals(club.getAccountId())) {
            club.setAccountId(String.valueOf(accountId));
            Club.addClub(club);
        }
    }

    public AppUser getCurrentUser() {
        if (currentUser == null) {
            currentUser = AppUser.getMFUserForCurrentAccount();
        }
        return currentUser;
    }

    public void clearUser() {
        currentUser = null;
    }

    // sync state

    public long getLastSync() {
        return prefs().getLong(LAST_SYNC, 0);
    }

    public void updateConfigLastSync() {
        // Seconds since the epoch, matching didExpireConfig.
        prefs().edit().putLong(LAST_SYNC, System.currentTimeMillis() / 1000L).commit();
    }

    public void setBackConfigLastSync() {
        // A stored 0 makes didExpireConfig report expiry on its next call.
        prefs().edit().putLong(LAST_SYNC, 0).commit();
    }

    public boolean didExpireConfig() {
        // Strictly more than a day: synced at 1000 s, this turns true from 87401 s.
        return System.currentTimeMillis() / 1000L - getLastSync() > CONFIG_EXPIRY_SECONDS;
    }

    public boolean isProfileLastSyncExpired() {
        // A profile never synced reads 0 and so counts as expired.
        return System.currentTimeMillis() / 1000L - prefs().getLong(PROFILE_LAST_SYNC, 0) > PROFILE_SYNC_EXPIRY_SECONDS;
    }

    public void updateProfileLastSync() {
        prefs().edit().putLong(PROFILE_LAST_SYNC, System.currentTimeMillis() / 1000L).commit();
    }

    // app-config flags and addresses

    public boolean getEnableLicenceCheckOnAppStart() {
        // Each boolean setting here is false when the configuration lacks it.
        return appConfig.optBoolean("enableLicenceCheckOnAppStart", false);
    }

    public boolean enableFetchUserClubs() {
        return appConfig.optBoolean("enableFetchUserClubs", false);
    }

    public boolean getUserConsentDirty() {
        return appConfig.optBoolean("userConsentDirty", false);
    }

    public boolean getWebViewSendUserAgent() {
        return appConfig.optBoolean("webViewSendUserAgent", false);
    }

    public JSONObject getAppRatingConfig() {
        // null when the configuration has no such object.
        return appConfig.optJSONObject("appRatingConfig");
    }

    public String getAutoSearchTerm() {
        return configString("autoSearchTerm");
    }

    public boolean isEnabledMasterIdentity() {
        return appConfig.optBoolean("enableMasterIdentity", false);
    }

    public ArrayList<String> getGLLProviderGroup() {
        ArrayList<String> providers = new ArrayList<>();
        JSONArray group = appConfig.optJSONArray("gllProviderGroup");
        // The null check sits in the loop condition, so a missing array gives an empty list.
        for (int i = 0; group != null && i < group.length(); i++) {
            providers.add(group.optString(i));
        }
        return providers;
    }

    public String getAtHomeUrl() {
        return configString("atHomeUrl");
    }

    public String getTvAdapterListUrl() {
        return configString("tvAdapterListUrl");
    }

    // personal communication and push

    public void updateEnabledPersonalComm(boolean enabled) {
        prefs().edit().putBoolean("ENABLED_PERSONAL_COMM", enabled).commit();
    }

    public boolean isEnabledPersonalComm() {
        // false until updateEnabledPersonalComm stores true.
        return prefs().getBoolean("ENABLED_PERSONAL_COMM", false);
    }

    public void addConversationNotification(String moduleId, String title, String body) {
        JSONArray list = conversationNotifications();
        JSONArray kept = new JSONArray();
        // Starts where the kept entries plus the new one stay within five. With 7 stored, i runs 3
        // to 6, keeping 4, and the new one makes 5. With 2 stored, all stay.
        for (int i = Math.max(0, list.length() - MAX_CONVERSATION_NOTIFICATIONS + 1); i < list.length(); i++) {
            kept.put(list.opt(i));
        }
        try {
            kept.put(new JSONObject().put("moduleId", moduleId).put("title", title).put("body", body));
        } catch (JSONException e) {
            // Nothing is written then, so the stored list stays as it was.
            return;
        }
        prefs().edit().putString("CONVERSATION_NOTIFICATIONS", kept.toString()).commit();
    }

    public ArrayList<Spannable> getAllConversationNotificationList() {
        ArrayList<Spannable> lines = new ArrayList<>();
        JSONArray list = conversationNotifications();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            String title = item.optString("title");
            SpannableString line = new SpannableString(title + " " + item.optString("body"));
            // Only the title is bold: the span covers 0 to the title's length, and the body
            // follows after one space.
            line.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            lines.add(line);
        }
        return lines;
    }

    public void clearAllConversationNotification() {
        prefs().edit().remove("CONVERSATION_NOTIFICATIONS").commit();
    }

    private JSONArray conversationNotifications() {
        try {
            // Missing or unreadable stored text reads as an empty list, which the next add then
            // overwrites.
            return new JSONArray(prefs().getString("CONVERSATION_NOTIFICATIONS", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public String getEndPointArnForSNS() {
        return prefs().getString("END_POINT_ARN_SNS", null);
    }

    public void setEndPointArnForSNS(String arn) {
        prefs().edit().putString("END_POINT_ARN_SNS", arn).commit();
    }

    public void clearAWSCredsProvider() {
        // Works only on AWSConfig's shared instance; nothing in this file changes.
        com.albelix.aws.AWSConfig.getInstance().clearCredentials();
    }

    // session and language

    public void setSessionGUID() {
        // The new id and its time go out in one commit. Times here are milliseconds, unlike the
        // seconds of the sync stamps.
        prefs().edit().putString("SESSION_GUID", UUID.randomUUID().toString())
                .putLong("SESSION_GUID_TIME", System.currentTimeMillis()).commit();
    }

    public String getSessionGUID() {
        return prefs().getString("SESSION_GUID", null);
    }

    public Long getGUIDSetTime() {
        // 0 when no session id has been set.
        return prefs().getLong("SESSION_GUID_TIME", 0);
    }

    public Long getAppCloseTime() {
        return prefs().getLong("APP_CLOSE_TIME", 0);
    }

    public void setAppCloseTime() {
        // Milliseconds, like the session time.
        prefs().edit().putLong("APP_CLOSE_TIME", System.currentTimeMillis()).commit();
    }

    public String getSelectedLanguage() {
        return prefs().getString("SELECTED_LANGUAGE", null);
    }

    public void setSelectedLanguage(Context context, String language) {
        // Stored first because setLocale reads the language back from preferences.
        prefs().edit().putString("SELECTED_LANGUAGE", language).commit();
        setLocale(context);
    }

    /** Applies the chosen language to the context's resources. */
    public Context setLocale(Context context) {
        String language = getSelectedLanguage();
        // With no chosen language, the context and the default locale stay as they are.
        if (language == null) {
            return context;
        }
        Locale locale = new Locale(language);
        // This changes the default locale for the whole process, not only this context.
        Locale.setDefault(locale);
        // A copy of the current configuration, so only its locale differs.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        // Returns the same context, whose resources were updated in place.
        return context;
    }

    // migrations and pending logins

    public void setMigrateLogoutIssue(boolean value) {
        prefs().edit().putBoolean("MIGRATE_LOGOUT_ISSUE", value).commit();
    }

    public boolean didMigrateLogoutIssue() {
        return prefs().getBoolean("MIGRATE_LOGOUT_ISSUE", false);
    }

    public boolean isMigratedUserFromApiUserToAppUser() {
        return prefs().getBoolean("MIGRATED_API_USER_TO_APP_USER", false);
    }

    public void updateMigratedUserFromApiUserToAppUser(boolean value) {
        prefs().edit().putBoolean("MIGRATED_API_USER_TO_APP_USER", value).commit();
    }

    public boolean isMigrateESUserToAppUser() {
        return prefs().getBoolean("MIGRATED_ES_USER_TO_APP_USER", false);
    }

    public void updateMigrateESUserToAppUser(boolean value) {
        prefs().edit().putBoolean("MIGRATED_ES_USER_TO_APP_USER", value).commit();
    }

    /** True from the second call on: the old Legend login migration runs once. */
    public boolean didTriggerLegendOldLoginUserMigration() {
        boolean did = prefs().getBoolean("LEGEND_OLD_LOGIN_MIGRATION", false);
        if (!did) {
            prefs().edit().putBoolean("LEGEND_OLD_LOGIN_MIGRATION", true).commit();
        }
        return did;
    }

    public void addPendingSLUserLogin(String providerId) {
        ArrayList<String> pending = getAllPendingSLUserLogin();
        // Duplicates are skipped, so each provider id is listed once.
        if (!pending.contains(providerId)) {
            pending.add(providerId);
            savePendingSLUserLogins(pending);
        }
    }

    public void removePendingSLUserLogin(String providerId) {
        ArrayList<String> pending = getAllPendingSLUserLogin();
        // Removes the first match, which is the only one since add skips duplicates. An absent id
        // leaves the list unchanged, but it is still saved.
        pending.remove(providerId);
        savePendingSLUserLogins(pending);
    }

    public boolean hasAnyPendingSLUserLogin() {
        return !getAllPendingSLUserLogin().isEmpty();
    }

    public ArrayList<String> getAllPendingSLUserLogin() {
        String saved = prefs().getString("PENDING_SL_USER_LOGINS", "");
        ArrayList<String> pending = new ArrayList<>();
        // An empty stored string means no entries, since splitting it would give one empty id.
        // Stored text holding ids a and b on two lines gives [a, b].
        if (!saved.isEmpty()) {
            pending.addAll(Arrays.asList(saved.split("\n")));
        }
        return pending;
    }

    private void savePendingSLUserLogins(ArrayList<String> pending) {
        // Joined with newlines; an empty list stores the empty string, which reads back as no
        // entries.
        prefs().edit().putString("PENDING_SL_USER_LOGINS", String.join("\n", pending)).commit();
    }

    // provider settings

    public void setGSApi(String url) {
        // Provider settings are plain stored values, null or false until set, and none of them
        // comes from the app configuration JSON.
        prefs().edit().putString("GS_API", url).commit();
    }

    public String getGSApi() {
        return prefs().getString("GS_API", null);
    }

    public void setGSApiKey(String key) {
        prefs().edit().putString("GS_API_KEY", key).commit();
    }

    public String getGSApiKey() {
        return prefs().getString("GS_API_KEY", null);
    }

    public boolean isGSSyncUserId() {
        return prefs().getBoolean("GS_SYNC_USER_ID", false);
    }

    public void updateSyncGSUserIdStatus(boolean synced) {
        prefs().edit().putBoolean("GS_SYNC_USER_ID", synced).commit();
    }

    public boolean isESSyncUserId() {
        return prefs().getBoolean("ES_SYNC_USER_ID", false);
    }

    public void updateSyncESUserIdStatus(boolean synced) {
        prefs().edit().putBoolean("ES_SYNC_USER_ID", synced).commit();
    }

    public void setLegendBaseUrl(String url) {
        prefs().edit().putString("LEGEND_BASE_URL", url).commit();
    }

    public String getLegendBaseUrl() {
        return prefs().getString("LEGEND_BASE_URL", null);
    }

    public void setLegendOAuthUrl(String url) {
        prefs().edit().putString("LEGEND_OAUTH_URL", url).commit();
    }

    public void setLegendAccessTokenUrl(String url) {
        prefs().edit().putString("LEGEND_ACCESS_TOKEN_URL", url).commit();
    }

    public String getLegendAccessTokenUrl() {
        return prefs().getString("LEGEND_ACCESS_TOKEN_URL", null);
    }

    public void setLegendClientkey(String key) {
        prefs().edit().putString("LEGEND_CLIENT_KEY", key).commit();
    }

    public String getLegendClientKey() {
        return prefs().getString("LEGEND_CLIENT_KEY", null);
    }

    public void setLegendSecretKey(String key) {
        prefs().edit().putString("LEGEND_SECRET_KEY", key).commit();
    }

    public String getLegendSecretKey() {
        return prefs().getString("LEGEND_SECRET_KEY", null);
    }

    public void setPaymentReturnUUID(String uuid) {
        prefs().edit().putString("PAYMENT_RETURN_UUID", uuid).commit();
    }

    public String getPaymentReturnUUID() {
        return prefs().getString("PAYMENT_RETURN_UUID", null);
    }

    // per-module and per-event state

    public String getActiveModuleLayout(Long moduleId) {
        // Keyed per module: module 7 uses MODULE_LAYOUT_7, and the result is null when no layout
        // was set.
        return prefs().getString("MODULE_LAYOUT_" + moduleId, null);
    }

    public void setActiveModuleLayout(Long moduleId, String layoutName) {
        prefs().edit().putString("MODULE_LAYOUT_" + moduleId, layoutName).commit();
    }

    public Integer getAppRateEventCountFor(String event, String build) {
        // Counted per event and build string, so a new build starts from 0: event open on build
        // 120 uses APP_RATE_EVENT_open_120.
        return prefs().getInt("APP_RATE_EVENT_" + event + "_" + build, 0);
    }

    public void updateAppRateEventCountFor(String event, String build) {
        prefs().edit().putInt("APP_RATE_EVENT_" + event + "_" + build, getAppRateEventCountFor(event, build) + 1).commit();
    }

    public void resetAppRateEventCountFor(String event, String build) {
        // Removing the key makes the next count read 0.
        prefs().edit().remove("APP_RATE_EVENT_" + event + "_" + build).commit();
    }

    public boolean isShowedAppRatingControllerFor(String build) {
        // Per build string, so the flag starts false again for each new build.
        return prefs().getBoolean("APP_RATING_SHOWN_" + build, false);
    }

    public void didShowedAppRatingControllerFor(String build) {
        prefs().edit().putBoolean("APP_RATING_SHOWN_" + build, true).commit();
    }

    public boolean isNfcSetAsDefault() {
        return prefs().getBoolean("NFC_AS_DEFAULT", false);
    }

    public void setDefaulAstNfc(boolean nfcAsDefault) {
        prefs().edit().putBoolean("NFC_AS_DEFAULT", nfcAsDefault).commit();
    }
}
