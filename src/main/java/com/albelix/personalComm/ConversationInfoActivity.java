/*
 * Shows one conversation's name, description and avatar, with a switch for its notifications, all
 * taken from a PCConversation unwrapped from the launching intent. Toggling the switch first
 * checks connectivity. When online, and a current user, an AppSync client and a conversation id
 * all exist, it sends UpdateConversationNotificationStatusMutation. A confirmed reply updates both
 * the in-memory conversation and the stored one through PCConversation.update. Every outcome is
 * logged through KinesisEventLog, and failures also show a centred toast. Pressing Up returns the
 * conversation's current notification status as the activity result. getEventLogger adds the
 * conversation id to every event logged here.
 */
package com.albelix.personalComm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.Toast;

import com.amazonaws.amplify.generated.graphql.UpdateConversationNotificationStatusMutation;
import com.amazonaws.mobileconnectors.appsync.AWSAppSyncClient;
import com.apollographql.apollo.GraphQLCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.apollographql.apollo.exception.ApolloNetworkException;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.extend.MFRobotoTextView;
import com.albelix.factorgym.R;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.AppSyncConversationMessageProvider;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.PCConversation;
import com.albelix.utils.ServerLogRequest;
import com.albelix.utils.Utils;

import javax.annotation.Nonnull;

import org.parceler.Parcels;

public class ConversationInfoActivity extends BaseActivity {
    PCConversation userConversation;
    MFRobotoTextView titleTextView ;
    MFRobotoTextView descTextView ;
    ImageView imageView;
    Switch notificationSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate(), so the event type is already in place while the base
        // class's onCreate runs.
        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mf_conversation_info_activity);
        setTitle(R.string.conversations_settings_title);

        ActionBarUtils.setActionBar(this, true);
        this.updateActionBar();
        // The extra key must match the one ConversationsListAdapter's onClick uses when it wraps
        // the conversation.
        userConversation = (PCConversation) Parcels.unwrap(getIntent().getParcelableExtra("PCConversation_PARCEL_KEY"));
        titleTextView = (MFRobotoTextView) findViewById(R.id.mf_conversation_settings_item_title);
        descTextView = (MFRobotoTextView) findViewById(R.id.mf_conversation_settings_item_desc);
        imageView = (ImageView) findViewById(R.id.mf_conversation_settings_item_image);
        notificationSwitch = (Switch)findViewById(R.id.notificationSwitch);
        // The initial state is set before the change listener is attached, so it does not send a
        // mutation. If the conversation or its status is null, the NullPointerException is
        // swallowed and the switch keeps its layout default.
        try {
            notificationSwitch.setChecked(this.userConversation.realmGet$notificationStatus());
        }catch (NullPointerException e){
        }
        // The switch flips at once, but the conversation's stored status changes only after a
        // reply with data confirms it.
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                final CompoundButton.OnCheckedChangeListener switchListener = this;
                // Copied into a final local so the asynchronous callbacks below can read the
                // requested value.
                final boolean notificationStatus = isChecked;
                // When offline, a failure event is logged and a toast is shown, and no request is
                // sent.
                if(!Utils.isOnline(ConversationInfoActivity.this)){
                    MFResponseError error = new MFResponseError();
                    error.setTitle(getString(R.string.Connection_Failed));
                    error.setDescription(getString(R.string.The_Internet_connection_appears_to_be_offline));
                    KinesisEventLog eventLog = getEventLogger();
                    eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.PC_NOTIFICATION_STATUS_CHANGE_FAILURE.getValue());
                    eventLog.setApiError(error);
                    eventLog.save();
                    eventLog.submit();
                    Toast toast = Toast.makeText(App.instance().getApplicationContext(), App.instance().getApplicationContext().getResources().getString(R.string.The_Internet_connection_appears_to_be_offline), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else{
                    AppUser user = Config.getInstance().getCurrentUser();
                    // If the user, the client or the conversation id is missing, nothing happens:
                    // no request, no log and no toast.
                    if (user != null) {
                        AppSyncConversationMessageProvider provider = AppSyncConversationMessageProvider.getInstance();
                        AWSAppSyncClient mAWSAppSyncClient = provider.getAppSyncClient();
                        if (mAWSAppSyncClient != null && userConversation.realmGet$conversationId() != null) {
                            final UpdateConversationNotificationStatusMutation showConversationNotificationMutation = UpdateConversationNotificationStatusMutation.builder().conversationId(userConversation.realmGet$conversationId()).userId(user.getMemberId()).status(notificationStatus).build();
                            // The progress wheel is shown just before enqueueing, and each
                            // callback path below hides it.
                            showProgressWheel();
                            mAWSAppSyncClient.mutate(showConversationNotificationMutation).enqueue(new GraphQLCall.Callback<UpdateConversationNotificationStatusMutation.Data>() {
                                @Override
                                public void onResponse(@Nonnull final Response<UpdateConversationNotificationStatusMutation.Data> response) {
                                    // The callback can arrive off the main thread, and this block
                                    // touches views and toasts, so it is posted to the UI thread.
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            hideProgressWheel(true);
                                        // A reply counts as success when it carries no GraphQL
                                        // errors. Local state is updated only when data is also
                                        // present, but the success event is logged either way.
                                        if (!response.hasErrors()) {
                                            if (response.data() != null) {
                                                userConversation.realmSet$notificationStatus(notificationStatus);
                                                // Saves the new status for this conversation and
                                                // member, so it persists beyond this activity's
                                                // copy.
                                                PCConversation.update(userConversation.realmGet$conversationId(), user.getMemberId(), notificationStatus);
                                            }
                                            // For example, turning the switch on logs status
                                            // "enabled".
                                            String status = (notificationStatus) ? "enabled" : "disabled";
                                            KinesisEventLog eventLog = getEventLogger();
                                            eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.PC_NOTIFICATION_STATUS_CHANGE_SUCCESS.getValue());
                                            eventLog.addBodyParam("status",status);
                                            eventLog.save();
                                            eventLog.submit();
                                        } else {
                                            // GraphQL errors are logged as a generic conversation
                                            // error, while the toast shows the service-unreachable
                                            // text.
                                            MFResponseError error = new MFResponseError();
                                            error.setTitle(getString(R.string.conversation_list_unknown_error_title));
                                            error.setDescription(getString(R.string.conversation_list_unknown_error_message));
                                            KinesisEventLog eventLog = getEventLogger();
                                            eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.PC_NOTIFICATION_STATUS_CHANGE_FAILURE.getValue());
                                            eventLog.setApiError(error);
                                            eventLog.save();
                                            eventLog.submit();
                                            revertNotificationSwitch(!notificationStatus, switchListener);
                                            Toast toast = Toast.makeText(App.instance().getApplicationContext(), App.instance().getApplicationContext().getResources().getString(R.string.Service_unreachable), Toast.LENGTH_LONG);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                        }

                                        }
                                    });
                            }

                                // A transport or parse failure is logged on the UI thread with the
                                // same generic error texts as a GraphQL error.
                                @Override
                                public void onFailure(@Nonnull ApolloException e) {
                                    Log.e("updateUreadCount", "Failed to update local database" + e);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MFResponseError error = new MFResponseError();
                                            error.setTitle(getString(R.string.conversation_list_unknown_error_title));
                                            error.setDescription(getString(R.string.conversation_list_unknown_error_message));
                                            KinesisEventLog eventLog = getEventLogger();
                                            eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.PC_NOTIFICATION_STATUS_CHANGE_FAILURE.getValue());
                                            eventLog.setApiError(error);
                                            eventLog.save();
                                            eventLog.submit();
                                            revertNotificationSwitch(!notificationStatus, switchListener);
                                            // A NullPointerException while hiding the wheel or
                                            // building the toast is swallowed, so the failure
                                            // event has already been submitted before any of this
                                            // can fail.
                                            try {
                                                hideProgressWheel(true);
                                                Toast toast = Toast.makeText(App.instance().getApplicationContext(), App.instance().getApplicationContext().getResources().getString(R.string.Service_unreachable), Toast.LENGTH_LONG);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                            }catch (NullPointerException nullException){

                                            }
                                        }
                                    });

                                }
                                @Override
                                public void onNetworkError(@Nonnull final ApolloNetworkException e) {
                                    // The callback's default network-error handling is not
                                    // called, as it would also run onFailure.
                                    Log.e("updateUreadCount", "Failed to update local database" + e);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MFResponseError error = new MFResponseError();
                                            // Network failures log the connection-failed title
                                            // rather than the generic conversation error.
                                            error.setTitle(getString(R.string.Connection_Failed));
                                            error.setDescription(getString(R.string.Service_unreachable));
                                            KinesisEventLog eventLog = getEventLogger();
                                            eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.PC_NOTIFICATION_STATUS_CHANGE_FAILURE.getValue());
                                            eventLog.setApiError(error);
                                            eventLog.save();
                                            eventLog.submit();
                                            revertNotificationSwitch(!notificationStatus, switchListener);
                                            try {
                                                hideProgressWheel(true);
                                                Toast toast = Toast.makeText(App.instance().getApplicationContext(), App.instance().getApplicationContext().getResources().getString(R.string.Service_unreachable), Toast.LENGTH_LONG);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                            }catch (NullPointerException nullException){

                                            }
                                        }
                                    });

                                }
                            });
                        }
                    }
                }

            }
        });
        try{
            // Uri.parse throws on a null URL. That exception is caught, which leaves the image
            // view unchanged.
            Uri avatarURI = Uri.parse(userConversation.realmGet$displayPictureUrl());
            // Glide does not accept an activity that has been destroyed, so the load is skipped
            // once the activity is finishing or destroyed.
            if (!isFinishing() && !isDestroyed()) {
                Glide.with(this).load(avatarURI)
                        .placeholder(R.drawable.circle)
                        .apply(RequestOptions.circleCropTransform()).into(imageView);
            }
        }catch (NullPointerException e) {

        }
        try {
            // A NullPointerException here, for example from a null conversation, is caught and the
            // title is set to empty text.
            titleTextView.setText(userConversation.realmGet$name());
        }catch (NullPointerException e) {
            titleTextView.setText("");
        }
        try {
            descTextView.setText(userConversation.realmGet$description());
        }catch (NullPointerException e) {
                descTextView.setText("");
            }

        }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only Up sets a result. Every item, including Up, is reported as handled by returning
        // true.
        if(id == android.R.id.home) {
            Intent intent=new Intent();
            // The caller receives the confirmed status from the conversation object, which the
            // mutation callback updates only on success, not the switch's visible state.
            intent.putExtra("PCUserConversation_PARCEL_RESULT_KEY", this.userConversation.realmGet$notificationStatus());
            setResult(RESULT_OK,intent);
            finish();
        }
        return true;
    }

    private void revertNotificationSwitch(boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        notificationSwitch.setOnCheckedChangeListener(null);
        notificationSwitch.setChecked(checked);
        notificationSwitch.setOnCheckedChangeListener(listener);
    }

    @Override
    public KinesisEventLog getEventLogger() {
        KinesisEventLog eventLogger = super.getEventLogger();
        // When the conversation id is null, the event is sent without a conversationId body field.
        if(this.userConversation.realmGet$conversationId()!= null){
            eventLogger.addBodyParam("conversationId", this.userConversation.realmGet$conversationId());

        }
        return eventLogger;
    }
}
