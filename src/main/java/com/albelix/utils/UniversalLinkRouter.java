/*
 * Maps a universal link to activity intents. getActivities collects the query parameters and scans
 * the path segments for known action names, taking the segment after each action as its value.
 * With no action, it wraps the whole link in a web view intent. Otherwise getActivityFromActions
 * builds one intent for each action of a handled type and copies every query parameter onto each
 * intent as a string extra.
 */
package com.albelix.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.albelix.module.WebModule;
import com.albelix.myfitapplib.ActivityWebView;
import com.albelix.myfitapplib.App;
import com.albelix.shopFront.PlayListActivityDetail;
import com.albelix.shopFront.PlayListViewAllActivity;
import com.albelix.shopFront.ShopFrontTabActivity;
import com.albelix.shopFront.TagListActivity;
import com.albelix.videoPlayer.VideoPlayerActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * <p>{@link LinkActions} represents set of actions that can be detected in Universal path</p>
 * <p>Query parameters of the link are passed as extras to every returned intent.</p>
 * <p> returned {@link ArrayList<Intent>} contains the "detail_view_article_id" extra,
 * which holds the id of collection or article for shopfront.
 * A link without any known action opens in a web view.
 * </p>
 */
public class UniversalLinkRouter {


    /**
     * @param context context used to build the intents
     * @param link    valid universal link.
     * @return Intents that can fire Activity, or an empty list if the link can not be parsed
     */
    public static ArrayList<Intent> getActivities(Context context, String link) {
        ArrayList<Action> actions = new ArrayList<>();
        Action action = null;
        // Filled from getQueryParameter, which returns only the first value when a key repeats.
        JSONObject queryParams = new JSONObject();
        Uri uri = Uri.parse(link);

        if (uri != null) {
            Set<String> ss = uri.getQueryParameterNames();
            for (String key : ss) {
                try {
                    queryParams.put(key, uri.getQueryParameter(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // An action segment takes the next segment as its value, even if that segment is
            // itself an action name. For example, /shopfront/collection/42 yields one Shopfront
            // action with the value collection, and 42 is ignored. An action in the last segment
            // keeps a null value.
            for (int i = 0; i < uri.getPathSegments().size(); i++) {
                String segment = uri.getPathSegments().get(i);
                if (action != null) {
                    action.value = segment;
                    action = null;
                } else if (LinkActions.fromString(segment) != null) {
                    // Matching ignores case, so Video and video both map to the Video action.
                    action = new Action(LinkActions.fromString(segment), link);
                    actions.add(action);
                }

            }

            // The query parameters are not added to this web view intent; the full link is passed
            // as its url instead.
            if (actions.size() == 0) {
                WebModule qModule = new WebModule();
                qModule.setWebViewUrl(link);


                Intent in = new Intent(App.instance(), ActivityWebView.class);

                // Key under which the wrapped WebModule reaches the web view activity.
                in.putExtra("Module_PARCEL_KEY", Parcels.wrap(WebModule.class, qModule));
                ArrayList<Intent> actions1 = new ArrayList<>();

                actions1.add(in);
                return actions1;
            }

            return getActivityFromActions(actions, context, queryParams);
        }

        return new ArrayList<>();
    }

    /**
     * Action types with no case below, such as ShopfrontWithDiscover, add no intent, so a link
     * whose only action is of such a type returns an empty list rather than a web view.
     */
    public static ArrayList<Intent> getActivityFromActions(ArrayList<Action> actions, Context context, JSONObject queryParams) {
        ArrayList<Intent> intentArrayList = new ArrayList<>();

        try {
            if (actions.size() == 0 && intentArrayList.size() == 0) {
                return new ArrayList<>();
            }
            for (int i = 0; i < actions.size(); i++) {
                Action action = actions.get(i);

                switch (action.type) {
                    case Video:
                        Intent detail = new Intent(context, PlayListActivityDetail.class);
                        // The value is null when the action was the last path segment, and the
                        // extra is then null as well.
                        detail.putExtra("detail_view_article_id", action.value);
                        intentArrayList.add(detail);
                        break;
                    case Player:
                        Intent videoPlayerIntent = new Intent(context, VideoPlayerActivity.class);
                        videoPlayerIntent.putExtra("detail_view_article_id", action.value);
                        intentArrayList.add(videoPlayerIntent);
                        break;
                    case Tags:
                        Intent tagsIntent = new Intent(context, TagListActivity.class);
                        tagsIntent.putExtra("detail_view_article_id", action.value);
                        intentArrayList.add(tagsIntent);

                        break;
                    // Widget and collection links both open the view-all list.
                    case ShopfrontWidget:
                    case Collection:
                        Intent pIntents = new Intent(context, PlayListViewAllActivity.class);
                        pIntents.putExtra("detail_view_article_id", action.value);
                        intentArrayList.add(pIntents);


                        break;
                    case Shopfront:
                        Intent in = new Intent(context, ShopFrontTabActivity.class);
                        in.putExtra("detail_view_article_id", action.value);
                        intentArrayList.add(in);

                        break;
                    default:
                        break;
                }
            }
        } catch (NullPointerException ex) {
            // A NullPointerException anywhere in the loop throws away every intent built so far.
            ex.printStackTrace();
            return new ArrayList<>();
        }
        if (intentArrayList.size() > 0) {
            for (Intent in : intentArrayList) {

                Iterator i = queryParams.keys();
                while (i.hasNext()) {
                    String key = (String) i.next();
                    String value;
                    try {
                        // The cast holds for maps built by getActivities, where every value is a
                        // String; other value types would throw a ClassCastException, which is not
                        // caught here.
                        value = (String) queryParams.get(key);
                        in.putExtra(key, value);
                    } catch (JSONException e) {

                    }
                }
            }
            return intentArrayList;
        } else {
            return new ArrayList<>();
        }

    }

    public enum LinkActions {
        Shopfront("shopfront"),
        ShopfrontWidget("shopfront-widget"),
        Collection("collection"),
        Video("video"),
        Player("player"),
        Tags("tag"),
        ShopfrontWithDiscover("shopfront-with-discover");
        private final String name;

        LinkActions(String name) {
            this.name = name;
        }

        /**
         * Case-sensitive string overload, unlike fromString; it does not override Object.equals.
         */
        public boolean equals(String actionName) {

            return actionName == null ? false : name.equals(actionName);

        }

        /**
         * Returns null for a null or unrecognised name, which getActivities treats as an ordinary
         * segment.
         */
        public static LinkActions fromString(String actionName) {
            if (actionName != null) {
                for (LinkActions action : LinkActions.values()) {
                    if (actionName.equalsIgnoreCase(action.name)) {
                        return action;
                    }
                }
            }
            return null;
        }

        @Override
        public String toString() {
            // Returns the name as it appears in a link path, not the constant name.
            return this.name;
        }
    }
}
