/*
 * Wraps the API host for the club, course, info-category, news and home-screen endpoints. The
 * constructor rejects any host that `java.net.URL` cannot parse, and it keeps the host in a static
 * field. Each download method reads through a keyed TimeoutCache field, and each matching refresh
 * method forces a reload through `refreshData`. Home-screen data is keyed by club and screen size,
 * using the nested composite key class.
 */
package com.albelix.myfitapplib.network;

import android.os.Build;

import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.R;
import com.albelix.myfitapplib.model.ClubList;
import com.albelix.myfitapplib.model.CourseList;
import com.albelix.myfitapplib.model.InfoCatList;
import com.albelix.myfitapplib.model.ModelHomeScreen;
import com.albelix.myfitapplib.model.NewsList;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class Client {
    /**
     * Static, so every Client instance shares this value. Setting it through the constructor or
     * `setHost` changes it for all of them.
     */
    public static String HOST;
    private static final String TAG = "com.albelix.myfitapplib.network.Client";
    private static final String VERSION = "1.0";
    public static final String CRASH_URL = "http://admin.gym-portal.example/crashreport/report.php";
    /**
     * Each cache maps a request key, such as a category or parent category id, to the last list
     * loaded for it. The cache decides whether to reuse that list or reload it.
     */
    private TimeoutCache<Integer, CourseList> courseListCache;
    private TimeoutCache<Integer, InfoCatList> infoCatListCache;
    /**
     * Keyed by club plus width and height, so the same club at two screen sizes is cached as two
     * separate entries.
     */
    private TimeoutCache<ModelHomeScreenKey, ModelHomeScreen> moduleListCache;
    private TimeoutCache<Integer, NewsList> newsListCache;
    /**
     * Replaced with a fresh map on every `downloadModuleList` call, so it only ever holds the
     * parameters of the latest home-screen request.
     */
    private Map<String, String> actual_params;

    public void setHost(String host) {
        this.HOST = host;
    }

    public Client(String host, String env) {

        this.HOST = host;
        actual_params = new HashMap<>();

        // Builds a URL only to validate the host. A malformed host turns the checked
        // MalformedURLException into an unchecked RuntimeException, so construction fails
        // immediately.
        try {
            new URL(this.HOST);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e.getMessage());
        }

        String user_agent = App.instance().getString(R.string.app_user_agent)+
                "/" + App.instance().getVersionCode() + " Android " + android.os.Build.VERSION.RELEASE + " " +
                android.os.Build.MODEL;

    }


    public ClubList downloadClubList(String club_name) throws IOException {
        ClubList club = new ClubList();
        Map<String,String> params = new HashMap<>();
        params.put("c", "all");
       return club;
    }

    /**
     * The x and y arguments become the key's width and height. For example, club 7 at 1080x1920 is
     * cached under ModelHomeScreenKey(7, 1080, 1920).
     */
    public ModelHomeScreen downloadModuleList (int club, int x, int y) throws IOException {

        actual_params = new HashMap<>();
        actual_params.put("c", ""+club);
        ModelHomeScreenKey mprk = new ModelHomeScreenKey(club, x, y);
        return moduleListCache.getData(mprk);
    }


    public InfoCatList downloadInfoCatList(int parent_cat) throws IOException {
        return infoCatListCache.getData(parent_cat);
    }

    /**
     * Unlike `downloadInfoCatList`, this always calls the updater and overwrites the cached entry,
     * whatever its age.
     */
    public InfoCatList refreshInfoCatList(int parent_cat) throws IOException {
        return infoCatListCache.refreshData(parent_cat);
    }

    public CourseList downloadCourseList(int category) throws IOException {
       return courseListCache.getData(category);
    }

    public CourseList refreshCourseList(int category) throws IOException {
       return courseListCache.refreshData(category);
    }

    public NewsList downloadNewsList(int category) throws IOException {
        return newsListCache.getData(category);
    }

    public NewsList refreshNewsList(int category) throws IOException {
        return newsListCache.refreshData(category);
    }

    public void logAppEvent(Map<String, String> params) throws IOException {
    }

    public void logEZEvent(Map<String, String> params) throws IOException{

    }

    /**
     * Composite cache key. Two keys are equal only when id, width and height all match.
     */
    public class ModelHomeScreenKey {

        public int id;
        public int width;
        public int height;

        public ModelHomeScreenKey (int id, int width, int height) {

            this.id = id;
            this.width = width;
            this.height = height;

        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ModelHomeScreenKey)) {
                return false;
            }
            ModelHomeScreenKey k = (ModelHomeScreenKey) o;
            if (k.id != this.id || k.width != this.width
                    || k.height != this.height ) {
                return false;
            }
            return true;
        }

        /**
         * The hash is the sum of the three fields, so it stays consistent with `equals`. Different
         * keys can still collide: (1, 2, 3) and (3, 2, 1) both hash to 6 but are not equal.
         */
        @Override
        public int hashCode() {
            return this.id+this.width+this.height;
        }
    }

}
