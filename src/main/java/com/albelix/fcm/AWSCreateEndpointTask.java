/*
 * Off the UI thread, creates a push endpoint from the first token passed to execute. Back on the
 * UI thread, stores the endpoint only if it differs from the one already in Config. It then marks
 * the app installation as needing an update and starts that update.
 */
package com.albelix.fcm;

import android.content.Context;
import android.os.AsyncTask;

import com.albelix.config.Config;
import com.albelix.utils.AppSyncDataProvider;
import com.amazonaws.services.sns.AmazonSNSClient;

/** Registers the device's push token with the push service and hands the endpoint on to the app installation. */
public class AWSCreateEndpointTask extends AsyncTask<String, Void, String> {

    public AWSCreateEndpointTask(Context context) {
    }

    @Override
    protected String doInBackground(String... tokens) {
        // At least one token must be passed to execute; any later tokens are ignored.
        return new AmazonSNSClient(Config.getAppIdentifier()).createPlatformEndpoint(tokens[0]);
    }

    @Override
    protected void onPostExecute(String endpointArn) {
        // A null or unchanged endpoint leaves Config as it is and sends no installation update.
        if (endpointArn != null && !endpointArn.equals(Config.getInstance().getEndPointArnForSNS())) {
            Config.getInstance().setEndPointArnForSNS(endpointArn);
            Config.updateNeedToUpdateAppInstallation(true);
            AppSyncDataProvider.updateAppInstallationIfNeeded();
        }
    }
}
