/*
 * Stores gym clubs in the local Realm database and builds them from loosely shaped JSON objects.
 * The accessors all route through the realmGet$/realmSet$ methods. The static helpers use the
 * instance from App.getRealmInstance() to write clubs inside transactions and to read them back
 * sorted by name or by last selection time. They also join all stored ids into a comma list.
 * setAsDefaultClub ties the Realm data to Config: it changes the default id, clears the cached
 * user, stamps the selection time, fires a UserModal, installs a reduced copy as the active club
 * and clears the BLConfig singleton.
 */
package com.albelix.config;

import com.albelix.blClass.model.BLConfig;
import com.albelix.myfitapplib.App;
import com.albelix.utils.UserModal;

import io.realm.ClubRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Club extends RealmObject implements ClubRealmProxyInterface {
    @PrimaryKey
    private int id;
    private String name;
    private String street;
    private String country;
    private String accountId;
    private String zip;
    private String city;
    private Long lastSelected;

    @Ignore
    private boolean selectedForDelete;

    @Ignore
    public boolean isDefault;

    public Club () {
        selectedForDelete = false;
        isDefault = false;
    }

    /**
     * Each key is read in its own try block, so a missing or mistyped key leaves only that field
     * unset and parsing goes on. Because "name" is read after "klubName", "name" wins when both
     * are present.
     */
    public Club (JSONObject club) {
        selectedForDelete = false;
        isDefault = false;
        try {
            setId(club.getInt("id"));
        } catch (NullPointerException | JSONException ignored) {}
        try {
            isDefault = club.getBoolean("isDefault");
        } catch (NullPointerException | JSONException ignored) {}

        try {
            setName(club.getString("klubName"));
        } catch (NullPointerException | JSONException ignored) {}

        try {
            setName(club.getString("klubName"));
        } catch (NullPointerException | JSONException ignored) {}

        try {
            setName(club.getString("name"));
        } catch (NullPointerException | JSONException ignored) {}


        try {
            // Only street is checked for a JSON null before it is read, so a null there leaves the
            // field unset.
            if(!club.isNull("street")){
                setStreet(club.getString("street"));
            }
        } catch (NullPointerException | JSONException ignored) {}
        try {
            setCountry(club.getString("country"));
        } catch (NullPointerException | JSONException ignored) {}
        try {
            setZip(club.getString("zip"));
        } catch (NullPointerException | JSONException ignored) {}
        try {
            setCity(club.getString("city"));
        } catch (NullPointerException | JSONException ignored) {}
        try {
            setAccountId(club.getString("accountId"));
        } catch (NullPointerException | JSONException ignored) {}

        // When the value reads as an int, it replaces the text read just above with its decimal
        // form, so 42 becomes "42". Non-numeric text makes getInt throw, and the string from the
        // first read stays.
        try {
            setAccountId(Integer.valueOf(club.getInt("accountId")).toString());
        } catch (NullPointerException | JSONException ignored) {}
    }

    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getZip() {
        return realmGet$zip();
    }

    public void setZip(String zip) {
        realmSet$zip(zip);
    }

    public String getCity() {
        return realmGet$city();
    }

    public void setCity(String city) {
        realmSet$city(city);
    }

    public boolean isSelectedForDelete() {
        return selectedForDelete;
    }

    public void setSelectedForDelete(boolean selectedForDelete) {
        this.selectedForDelete = selectedForDelete;
    }

    public String getStreet() {
        return realmGet$street();
    }

    public void setStreet(String street) {
        realmSet$street(street);
    }

    public String getCountry() {
        return realmGet$country();
    }

    public void setCountry(String country) {
        realmSet$country(country);
    }

    public Long getLastSelected() {
        return realmGet$lastSelected();
    }

    public void setLastSelected(Long lastSelected) {
        realmSet$lastSelected(lastSelected);
    }

    /**
     * Inserts the club, or replaces the stored club with the same primary key id, inside one write
     * transaction.
     */
    public static void addClub (Club club) {
        Realm realm = App.getRealmInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(club);
        realm.commitTransaction();
    }

    /**
     * The order of steps matters: the default id is saved and the user cleared first, then the
     * selection is persisted, and only after that is the active club set and the BLConfig
     * singleton dropped.
     */
    public static void setAsDefaultClub (Club club) {
        Config.getInstance().updateDefaultClubId(club.getId());
        // reset user modal
        Config.getInstance().clearUser();
        // save last selected time to realm
        Realm realm = App.getRealmInstance();
        realm.beginTransaction();
        // Stores the time in whole seconds since the epoch. The setter runs inside the transaction
        // because Realm only lets a managed object change during a write.
        club.setLastSelected(System.currentTimeMillis()/1000);
        realm.copyToRealmOrUpdate(club);
        realm.commitTransaction();

        new UserModal(null).fire();

        // set the active club
        Club activeClub = new Club();
        activeClub.setAccountId(club.realmGet$accountId());
        activeClub.setId(club.getId());
        activeClub.setName(club.getName());
        Config.getInstance().setActiveClub(activeClub);
        // clear out singleton
        BLConfig.clearInstance();
    }

    public static void updateClubName (Club club, String name) {
        Realm realm = App.getRealmInstance();
        realm.beginTransaction();
        // The rename happens inside the transaction for the same reason as in setAsDefaultClub: a
        // managed object may only change during a write.
        club.setName(name);
        realm.copyToRealmOrUpdate(club);
        realm.commitTransaction();
    }

    /**
     * Returns the first club whose id matches, or null when none is stored.
     */
    public static Club getById (int clubId)  {
        Realm realm = App.getRealmInstance();
        return realm.where(Club.class).equalTo("id", clubId).findFirst();
    }

    public static ArrayList<Club> getAll () {
        Realm realm = App.getRealmInstance();
        // Clubs are sorted by name A to Z. The result is a fresh ArrayList that is empty when no
        // clubs are stored.
        RealmResults<Club> clubs = realm.where(Club.class).findAll().sort("name", Sort.ASCENDING);
        ArrayList<Club> clubList = new ArrayList<>();
        try {
            for(Club club : clubs) {
                clubList.add(club);
            }
        } catch (NullPointerException ignored) {}
        return clubList;
    }

    public static ArrayList<Club> getRecentClubs() {
        Realm realm = App.getRealmInstance();
        // The newest lastSelected comes first, so the most recently chosen club leads the list.
        RealmResults<Club> clubs = realm.where(Club.class).findAll().sort("lastSelected", Sort.DESCENDING);
        ArrayList<Club> clubList = new ArrayList<>();
        try {
            for(Club club : clubs) {
                clubList.add(club);
            }
        } catch (NullPointerException ignored) {}
        return clubList;
    }

    /**
     * For example, stored ids 3, 7 and 12 give "3,7,12". With no clubs stored the result is the
     * empty string, because a comma is only added once ids already holds text.
     */
    public static String getAllIdsAsString () {
        Realm realm = App.getRealmInstance();
        String ids = "";
        RealmResults<Club> clubs = realm.where(Club.class).findAll();
        for(Club club : clubs) {
            if(ids.length() != 0) {
                ids += ",";
            }
            ids += club.getId();
        }
        return ids;
    }

    public String getAccountId() {
        return realmGet$accountId();
    }

    public void setAccountId(String accountId) {
        realmSet$accountId(accountId);
    }

    /**
     * These proxy methods read and write the plain fields directly, and every public getter and
     * setter above goes through them.
     */
    @Override
    public String realmGet$accountId() {
        return accountId;
    }

    @Override
    public String realmGet$city() {
        return city;
    }

    @Override
    public String realmGet$country() {
        return country;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public Long realmGet$lastSelected() {
        return lastSelected;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$street() {
        return street;
    }

    @Override
    public String realmGet$zip() {
        return zip;
    }

    @Override
    public void realmSet$accountId(String accountId) {
        this.accountId = accountId;
    }

    @Override
    public void realmSet$city(String city) {
        this.city = city;
    }

    @Override
    public void realmSet$country(String country) {
        this.country = country;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$lastSelected(Long lastSelected) {
        this.lastSelected = lastSelected;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$street(String street) {
        this.street = street;
    }

    @Override
    public void realmSet$zip(String zip) {
        this.zip = zip;
    }
}
