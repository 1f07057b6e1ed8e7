/*
 * Shows the signed-in user's profile accounts in a RecyclerView and handles the logout and login
 * actions around them. Once the view exists, the profile is requested. On success the shared rows
 * list is rebuilt in a fixed order, the adapter is told to redraw, and the logout button is shown
 * or hidden. Logout runs through LogoutManager with an isLoading guard and ends in a dialog whose
 * OK button refetches the profile. Chip taps from the adapter come back through onActionClick.
 * There they either remove the locally stored trainer and rebuild the rows, or run a licence check
 * that refetches the profile or opens a deep link.
 */
package com.albelix.accounts;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.home.MainActivity;
import com.albelix.modal.AppUser;
import com.albelix.splash.DeepLinkInfo;
import com.albelix.trainer.model.Trainer;
import com.albelix.utils.BaseFragment;
import com.albelix.utils.EventSourceType;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.LicenceCheckManager;
import com.albelix.utils.LicenceResponse;
import com.albelix.utils.LogoutManager;

import java.util.ArrayList;

public class AccountsListFragment extends BaseFragment implements AccountsListAdapter.OnActionClickListener {

    AccountsListAdapter adapter;
    RecyclerView listView;
    private ViewGroup parentView = null;
    /**
     * Set when a logout starts and cleared by logoutcompleted or logoutFailed, so taps on the
     * logout button are ignored while one is running.
     */
    public boolean isLoading = false;
    UserProfile profile = null;
    Button logoutButton;

    /**
     * Shared by reference with the adapter: prepareDataToLoad clears and refills this same list,
     * then reloadData makes the adapter redraw.
     */
    private ArrayList<AccountListItem> rows = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // Kept because the logout flow passes this container to showProgressWheel.
        this.parentView = container;
        return inflater.inflate(R.layout.simple_list_frament, this.parentView, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = view.findViewById(R.id.recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(linearLayoutManager);

        // The adapter gets this fragment as its action listener and this rows list itself, which
        // is still empty until the profile arrives.
        adapter = new AccountsListAdapter(getActivity(), this, rows);

        listView.setAdapter(adapter);
        logoutButton = view.findViewById(R.id.logout);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOnLogoutAction();
            }
        });
        // The profile is requested again each time the view is created.
        fetchProfile();
    }

    /**
     * Shows the host's progress wheel, then requests the profile. Both callbacks switch to the UI
     * thread and stop early once the fragment has no activity. A failed request only hides the
     * wheel and leaves the current rows unchanged. The host must be MainActivity for these casts.
     */
    private void fetchProfile() {

        ((MainActivity) getActivity()).showProgressWheel();
        new GetUserProfileApi(new SLApiClient.ResultListener<UserProfile>() {
            @Override
            public void onSuccessResponse(SLApiClient client, UserProfile response) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        profile = response;
                        prepareDataToLoad();
                        // On success the wheel is hidden only while the fragment is visible.
                        if (getActivity() != null && isVisible())
                            ((MainActivity) getActivity()).hideProgressWheel(true);
                    }
                });
            }

            @Override
            public void onErrorResponse(SLApiClient client, MFResponseError error) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        ((MainActivity) getActivity()).hideProgressWheel(true);
                    }
                });
            }
        }).fire();


    }

    /**
     * Rebuilds rows from profile, which must already be loaded. The order is: the master identity
     * row, or the add-master-identity prompt when Config enables that feature; then a section
     * header plus the no-accounts placeholder, but only when neither was added and there are no
     * accounts; then one ACCOUNT row per account; then a STAFF_LOGIN row when a trainer is stored
     * locally. For example, no master identity, feature off, no accounts and a stored trainer give
     * SECTION_HEADER, NO_ACCOUNT, STAFF_LOGIN.
     */
    private void prepareDataToLoad() {

        rows.clear();
        boolean hasHeader = false;
        if (profile.getMasterIdentity() != null) {
            AccountListItem item = new AccountListItem();
            item.type = AccountListItem.MASTER_IDENTITY;
            item.profile = profile;
            rows.add(item);
            hasHeader = true;
        } else if (Config.getInstance().isEnabledMasterIdentity()) {

            AccountListItem item = new AccountListItem();
            item.type = AccountListItem.NO_MASTER_IDENTITY;
            rows.add(item);
            hasHeader = true;
        }
        if (!hasHeader && profile.getAccounts().size() == 0) {
            AccountListItem item = new AccountListItem();
            item.type = AccountListItem.SECTION_HEADER;
            item.title = getString(R.string.SET_ACCOUNTS_SECTION_TITLE);
            rows.add(item);
            item = new AccountListItem();
            item.type = AccountListItem.NO_ACCOUNT;
            rows.add(item);
        }
        for (UserProfileAccount account : profile.getAccounts()) {
            AccountListItem item = new AccountListItem();
            item.type = AccountListItem.ACCOUNT;
            item.account = account;
            rows.add(item);
        }
        AppUser trainer = Trainer.getTrainerFromLocalStore();
        if (trainer != null) {

            // The trainer is wrapped in a new UserProfileAccount so AccountViewHolder can bind it
            // like any other account.
            UserProfileAccount account = new UserProfileAccount();
            account.setHeader(getActivity().getString(R.string.staff_account));
            account.setPrimary(trainer.getFullName());
            account.setSecondary(trainer.getEmail());
            AccountListItem item = new AccountListItem();
            item.type = AccountListItem.STAFF_LOGIN;
            item.account = account;
            rows.add(item);
        }
        reloadData();

        // Logout is offered only when there is a master identity or at least one account; a stored
        // trainer alone leaves the button hidden.
        if (profile.getMasterIdentity() != null || profile.accounts.size() > 0)
            logoutButton.setVisibility(View.VISIBLE);
        else
            logoutButton.setVisibility(View.GONE);
    }

    public void reloadData() {
        adapter.reloadData(rows);
    }

    /**
     * Scans with equals. On a match it returns the searched string itself, and it returns null
     * when the list is empty or has no match.
     */
    private String findFromGLLProviderGroup(ArrayList<String> list, String strToFind) {
        for (String item : list) {
            if (item.equals(strToFind)) {
                return strToFind;
            }
        }
        return null;
    }


    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        setTitle(getString(R.string.SET_ACCOUNTS_SECTION_TITLE));
    }

    /**
     * The type codes are also the adapter's view types; a row left at type 0 matches none, and
     * onCreateViewHolder throws for it. title is read by header and settings rows, profile by the
     * master identity row, and account by account and staff rows.
     */
    class AccountListItem {
        public final static int ACCOUNT = 1;
        public final static int NO_ACCOUNT = 3;
        public final static int MASTER_IDENTITY = 6;
        public final static int NO_MASTER_IDENTITY = 2;
        public final static int SECTION_HEADER = 5;
        public final static int STAFF_LOGIN = 4;
        public final static int SETTINGS = 7;

        public int type = 0;
        public String title = null;
        public String subTitle = null;
        public String header = null;
        public UserProfile profile = null;
        public UserProfileAccount account = null;
    }

    /**
     * The manager's callback may arrive off the main thread, so its result is handled through
     * runOnUiThread. The adapter is re-notified with the current rows before the success or
     * failure dialog is shown.
     */
    public void clickOnLogoutAction() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        showProgressWheel(parentView);
        LogoutManager.logout(null, new LogoutManager.Listener() {
            @Override
            public void onLogoutCompletionHandler(Boolean status, MFResponseError error) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reloadData();
                        if (status == false) {
                            logoutFailed(error);
                        } else {
                            logoutcompleted();
                        }
                    }
                });
            }
        });
    }

    /**
     * Staff logout is local only: the trainer is removed from storage and the rows are rebuilt
     * without a STAFF_LOGIN row. A confirmation dialog with a no-op OK button follows.
     */
    public void logoutTrainer() {
        Trainer.remove();
        prepareDataToLoad();
        hideProgressWheel(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.mf_trainer_logout_success_message)).setTitle(getString(R.string.mf_trainer_logout_success_title));
        builder.setPositiveButton(R.string.GS_BOOKING_LOGOUT_MSG_OK_BTN, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The event type needs an exact, case-sensitive match on the provider type: "legend", "gs",
     * "bl" or "ES". A null or any other value keeps MANUAL_LOGOUT. The log is saved before it is
     * submitted.
     */
    public void logoutKinesisEvent(AppUser user){
        KinesisEventLog kinesisEventLog = new KinesisEventLog();
        kinesisEventLog.addHeaderParam("sourceTypeId", new Integer(EventSourceType.NATURAL.getValue()));
        kinesisEventLog.addHeaderParam("sourceId",null);
        KinesisEventLog.ServerLogEventType eventsType = KinesisEventLog.ServerLogEventType.MANUAL_LOGOUT;
        if(user.getProviderType()!=null){
            if(user.getProviderType().equals("legend")){
                eventsType = KinesisEventLog.ServerLogEventType.LEGEND_MANUAL_LOGOUT;
            }else if(user.getProviderType().equals("gs")){
                eventsType = KinesisEventLog.ServerLogEventType.GS_MANUAL_LOGOUT;
            }else if(user.getProviderType().equals("bl")){
                eventsType = KinesisEventLog.ServerLogEventType.BL_MANUAL_LOGOUT;
            }else if(user.getProviderType().equals("ES")){
                eventsType = KinesisEventLog.ServerLogEventType.ES_MANUAL_LOGOUT;
            }
        }
        kinesisEventLog.addHeaderParam("eventType",eventsType.getValue());
        kinesisEventLog.save();
        kinesisEventLog.submit();
    }

    /**
     * Pressing OK refetches the profile, so the list shows the state after logout.
     */
    public void logoutcompleted() {
        isLoading = false;
        hideProgressWheel(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.BOOKING_LOGOUT_MSG)).setTitle(getString(R.string.BOOKING_LOGOUT_MSG_TITLE));
        builder.setPositiveButton(R.string.BOOKING_LOGOUT_MSG_OK_BTN, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                fetchProfile();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The dialog text comes from the error's title and description; dismissing it does nothing
     * else.
     */
    public void logoutFailed(MFResponseError error) {
        isLoading = false;
        hideProgressWheel(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(error.getDescription()).setTitle(error.getTitle());
        builder.setPositiveButton(R.string.GS_BOOKING_LOGOUT_MSG_OK_BTN, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onActionClick(int type) {
        // Only the staff chip sends STAFF_LOGIN. Any other code, including the master login code
        // from the prompt row, runs the licence check for "master.login".
        if (type == AccountsListAdapter.PROFILE_ACTION_TYPE_STAFF_LOGIN) {

            logoutTrainer();
        } else {
            LicenceCheckManager.getInstance().licenceCheck(getActivity(),"master.login", null, null, new LicenceCheckManager.LicenceListener() {
                @Override
                public void onGrantActionSuccess(LicenceResponse response) {
                    // After a successful grant the profile is fetched again, so a newly created
                    // master identity can replace the prompt row.
                    fetchProfile();
                }

                @Override
                public void onGrantAction(String deeplink) {
                    // When the check answers with a deep link, the link is marked as coming from a
                    // licence check and opened by the activity.
                    DeepLinkInfo deepLinkInfo = new DeepLinkInfo(deeplink);
                    deepLinkInfo.isLicenceCheck = true;
                    ((MainActivity) getActivity()).openAppLink(deepLinkInfo, null);
                }

                @Override
                public void onLicenceCancel() {

                }

                @Override
                public void showLoader(boolean isShown) {
                    if (isShown) {
                        ((MainActivity) getActivity()).showProgressWheel();
                    } else {
                        ((MainActivity) getActivity()).hideProgressWheel(true);

                    }
                }

                @Override
                public void showUserMessage(String message, String title) {
                    ((MainActivity) getActivity()).showDialog(message, title);
                }

                @Override
                public void openPayWall(String plan_id) {

                }
            });
        }
    }
}
