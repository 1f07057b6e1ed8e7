/*
 * Developer settings screen that reads and writes the "MYFITAPP_PREFS" shared preferences file.
 * onCreate wires its items: an admin console web page opened with the club, app and device ids;
 * copying the installation id and member id to the clipboard; editing the app id; and a crash
 * test. From onCreate until onDestroy the fragment listens for preference changes, and the server
 * URL and custom URL keys are kept in step. Switching servers wipes the installation id, public
 * token, subscriptions, all local Realm data and the AppSync clients. The next installation
 * request then has no stored id and registers again with POST.
 */
package com.albelix.preference;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.fcm.MFFcmMessagingService;
import com.albelix.modal.AppUser;
import com.albelix.module.Module;
import com.albelix.module.WebModule;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.myfitapplib.network.DeviceUuidFactory;
import com.albelix.utils.AppSyncClientFactory;
import com.albelix.utils.AppSyncConversationMessageProvider;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.MFRouter;

import io.realm.Realm;

import java.util.ArrayList;

public class PreferencesDeveloper extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "com.albelix.preference.PreferencesDeveloper";
    private PreferenceScreen preferenceScreen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        addPreferencesFromResource(R.xml.developer_screen);
        // Because the file name is set before the listener is registered, the listener watches
        // MYFITAPP_PREFS, the same file onSharedPreferenceChanged reads and edits.
        getPreferenceManager().setSharedPreferencesName("MYFITAPP_PREFS");

        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        preferenceScreen = getPreferenceScreen();

        Preference adminConsolePreference = preferenceScreen.findPreference("admin_console");
        adminConsolePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
               String appId =  Config.getAppId();
               DeviceUuidFactory factory =new DeviceUuidFactory(App.instance());
               // With club 5 and app id 42 this gives host +
               // "/appPub/showDevSettings?clubid=5&appid=42&uid=" followed by the device UUID. The
               // values are appended as they are.
               String urlString = Preferences.getActiveHost(getActivity())+"/appPub/showDevSettings?clubid="+Config.getInstance().getDefaultClubId()+"&appid="+appId+"&uid="+factory.getDeviceUuid().toString();

                WebModule dataSource = new WebModule(Module.ModuleType.WEB_VIEW);
                dataSource.setWebViewUrl(urlString);
                dataSource.setName(getResources().getString(R.string.SET_ADMIN_CONSOLE));
                Intent intent =   MFRouter.getActivityIntent(getActivity(), dataSource);
                startActivity(intent);
                return true;
            }
        });
        Preference appInstallationId = preferenceScreen.findPreference("app_installation_id");

        // The summary is read only once here, so after clearAppSettings it keeps showing the old
        // id until the screen is created again.
        appInstallationId.setSummary(Config.getSLAppInstallationId());

        appInstallationId.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(android.content.ClipData.newPlainText("id",Config.getSLAppInstallationId()));
                Toast.makeText(getActivity(),"Copied", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        final EditTextPreference app_id_edit = (EditTextPreference) preferenceScreen.findPreference("app_id_edit");

        app_id_edit.setSummary(Config.getAppId());

        app_id_edit.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // A non-null value is pushed to Config and to the summary. Returning true lets
                    // the preference store the new text as well.
                    if(newValue!=null){
                        Log.d("EditTextPreference",newValue.toString());
                        Config.updateAppId(newValue.toString());
                        app_id_edit.setSummary(newValue.toString());

                    }
                return true;
            }

        });

        // Placeholder shown, and copied, when there is no user for the current account.
        String useIDValue = " -- ";
        AppUser appUser = AppUser.getMFUserForCurrentAccount();
        if(appUser!=null)
        {
            useIDValue = appUser.getMemberId();
        }

        Preference userID = preferenceScreen.findPreference("user_id");
        userID.setSummary(useIDValue);

        // A final copy is needed so the click listener below can capture the value.
        final String memberId = useIDValue;
        userID.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(android.content.ClipData.newPlainText("id",memberId));
                Toast.makeText(getActivity(),"Copied", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // findPreference returns null when the screen XML has no crash_test item, and the
        // resulting NullPointerException is caught here so the rest of onCreate is unaffected.
        try {
            preferenceScreen.findPreference("crash_test").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    String inputToken = "YOUR_FCM_REGISTRATION_TOKEN";
                    MFFcmMessagingService.setPushRegistrationForTesting(App.instance(),inputToken);
                    // Deliberately throws to test crash reporting
                    ArrayList<String> stringArrayList = new ArrayList<>();
                    String str = stringArrayList.get(1);
                    // This line is not reached, because the get above throws first.
                    return false;
                }
            });
        }catch (NullPointerException e){

        }
    }

    @Override
    public void onDestroy() {
        // Paired with the registration in onCreate, so a destroyed fragment no longer receives
        // change callbacks.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("settings_server_url")) {
            // When no server URL is stored, the default is the third entry (index 2) of the
            // server_urls array.
            String activeServerUrl = sharedPreferences.getString("settings_server_url", getResources().getStringArray(R.array.server_urls)[2]);
            String overrideUrl  = sharedPreferences.getString("custom_url",Preferences.getActiveHost(App.instance()) );

             // A custom URL that no longer matches the chosen server is removed, so the old
             // override does not stay behind the new choice.
             if(!overrideUrl.equals(activeServerUrl))
             {
                 SharedPreferences.Editor editor = sharedPreferences.edit();
                 editor.remove("custom_url");
                 editor.apply();
             }
            // Stored data belongs to the previous server, so it is cleared before
            // setBackConfigLastSync is called.
            clearAppSettings();
            Config.getInstance().setBackConfigLastSync();
        }

        if(key.equals("custom_url"))
        {
            String overrideUrl  = sharedPreferences.getString("custom_url",Preferences.getActiveHost(App.instance()) );
             // An empty override falls back to the app_url string resource, so settings_server_url
             // is never written empty.
             if(overrideUrl ==null || overrideUrl.length() ==0)
             {
                 overrideUrl = getString(R.string.app_url);
             }
             SharedPreferences.Editor editor = sharedPreferences.edit();
             // Writing settings_server_url here can call this listener again for that key, which
             // then runs the server-switch reset above.
             editor.putString("settings_server_url",overrideUrl);
             editor.apply();
             // The summary is set, then the root adapter is told to redraw, so the new URL is
             // shown at once.
             getPreferenceScreen().findPreference("custom_url").setSummary(overrideUrl);
             ((BaseAdapter)getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
        }

    }

    /**
     * Once the installation id is cleared, the next AppInstallationApi request has no id, so it is
     * sent as a POST that creates a new record.
     */
    private void clearAppSettings(){
        Config.setSLAppInstallationId(null);
        Config.removeSLPublicToken();
        Config.updateNeedToUpdateAppInstallation(true);
        AppSyncConversationMessageProvider.getInstance().clearAllSubscriptions();
        this.deleteAllRealmDB();
        AppSyncClientFactory.clear();
    }

    /**
     * Empties every Realm object type in one transaction on the default instance, then closes that
     * instance.
     */
    private void deleteAllRealmDB() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.deleteAll();
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Only AppUser objects are deleted. The finally block closes the instance even if the
     * transaction throws.
     */
    public static void removeAllUsers() {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.delete(AppUser.class);
                }
            });
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    private void logoutFromBookingAll(){
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Failures here, such as a host activity that is not a BaseActivity or has no action bar,
        // are ignored, and the title stays unchanged.
        try {
            ((BaseActivity) getActivity()).getActiveActionBar().setTitle(getString(R.string.SET_DEVELOPER_SETTINGS));
        }catch (Exception e){
        }
    }


}
