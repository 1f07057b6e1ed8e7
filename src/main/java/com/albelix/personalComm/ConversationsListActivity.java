/*
 * Opens the conversation list screen: it sets the log event type, the title and the action bar,
 * then puts a ConversationsListFragment into fragment_frame with fade animations. The fragment
 * does the list work, and this activity only hosts it.
 */
package com.albelix.personalComm;

import android.app.FragmentTransaction;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amazonaws.mobileconnectors.appsync.AWSAppSyncClient;
import com.albelix.factorgym.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.PCUserConversation;
import com.albelix.utils.ServerLogRequest;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

public class ConversationsListActivity extends BaseActivity {

    public ArrayList<PCUserConversation> list = new ArrayList<PCUserConversation>();
    ConversationsListAdapter adapter;
    RecyclerView recyclerView;
    private FlashMessage flashMessage;
    private AWSAppSyncClient mAWSAppSyncClient;
    private SwipeRefreshLayout swipeRefreshLayout;

    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate(), so the module-open event type is in place while the base
        // class's onCreate runs.
        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mf_conversation_list_activity);
        setTitle(R.string.conversation_list_title);
        ActionBarUtils.setActionBar(this,true);
        this.updateActionBar();

        ConversationsListFragment f = new ConversationsListFragment();
        FragmentTransaction t = this.getFragmentManager().beginTransaction();

        // The fragment is given an empty arguments Bundle, so no options are passed to it.
        Bundle b = new Bundle();
        f.setArguments(b);

        t.setCustomAnimations(android.R.animator.fade_in,
                android.R.animator.fade_out);
        // Uses replace rather than add, so a fragment already in the frame, such as one restored
        // after recreation, is swapped out instead of stacked.
        t.replace(R.id.fragment_frame,f);
        t.commit();


    }


}
