/*
 * Shows a single-choice list of two push-notification scopes and keeps the choice in Preferences.
 * The display titles and the stored values are parallel arrays, so one list position indexes both.
 * On view creation the row whose value matches the stored scope is checked. Tapping a row writes
 * that row's value back and fires a UserModal request. A TopicsSubscriptionRequest is also fired;
 * its listener has empty callbacks, so the list does not depend on the reply.
 */
package com.albelix.notifications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.Preferences;
import com.albelix.notifications.api.TopicsSubscriptionRequest;
import com.albelix.utils.BaseFragment;
import com.albelix.utils.UserModal;

import java.util.ArrayList;

public class NotificationsListFragment extends BaseFragment {
    
    ListView listView;
    ArrayAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enabling the options menu is what makes onCreateOptionsMenu run, and that is where the
        // title is cleared.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        
        View view = inflater.inflate(R.layout.settings_notification_options,container,false);
        
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.list);

        ArrayList<String> items = new ArrayList<String>();
        // The order here must match listItemValues, because a row position selects from both
        // arrays; for example, tapping row 1 stores "defaultClubOnly".
        String listItemTitles[] = {getString(R.string.SET_PUSH_SCOPE_ALLCLUBS),getString(R.string.SET_PUSH_SCOPE_DEFAULTCLUBONLY)};
        String listItemValues[] = {"allClubs", "defaultClubOnly" };
        
        adapter = new ArrayAdapter<String>(
                getActivity(),
                R.layout.mf_simple_list_item_single_choice,
                listItemTitles
        );
        listView.setAdapter(adapter);

        // If the stored scope equals neither value, for instance because it was never set, the
        // loop checks no row and the list shows nothing selected.
        String scope = Preferences.getPushScope(getActivity());

        for (int i=0;i<listItemValues.length;i++) {
            if (listItemValues[i].equals(scope)) {
                listView.setItemChecked(i,true);
            }
        }
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      
            
            public void onItemClick(AdapterView<?> adapter, View arg1, int position,
                    long id) {
                    
                    
                    // The position comes from the adapter built on listItemTitles, so with two
                    // titles it is 0 or 1 and always a valid index into listItemValues.
                    Preferences.setPushScope(getActivity(), listItemValues[position]);
                    
                    UserModal u = new UserModal(null);
                    u.fire();    
                    
            }
            
    });
        
        // Runs on every view creation, so returning to this screen sends the subscriptions request
        // again.
        loadFromServer(true);


    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Blanks the action bar title while this fragment's menu is in place.
        setTitle("");
    }

    
    private void loadFromServer(boolean useCacheIfAvailable) {

        TopicsSubscriptionRequest r = new TopicsSubscriptionRequest(listener);
        r.fire();
    }
  


    /**
     * Both callbacks are empty, so neither success nor error changes anything on screen.
     */
    BaseApiClient.Listener listener = new BaseApiClient.Listener<Object>() {

        @Override
        public void onSuccessResponse(BaseApiClient client, Object request) {

        }

        @Override
        public void onErrorResponse(BaseApiClient client, MFResponseError error) {

        }
    };
}
