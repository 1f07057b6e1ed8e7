/*
 * Keeps one shared AppSync client, built on first request from the app's AWS configuration file
 * and the cached Cognito credentials provider. The configuration section is picked from the app's
 * AppSync environment setting. Later calls return the same client until clear drops it. clear also
 * empties the client's queued mutations and the stored credentials provider, so the next
 * getInstance builds a fresh client.
 */
package com.albelix.utils;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.mobileconnectors.appsync.AWSAppSyncClient;
import com.albelix.aws.AWSConfig;
import com.albelix.config.Config;

public class AppSyncClientFactory {
    public static volatile AWSAppSyncClient client = null;

    /**
     * Synchronized so that concurrent first calls build only one client. The environment is read
     * only at build time, so a changed setting takes effect only after clear.
     */
    public synchronized static AWSAppSyncClient getInstance(Context context) {
        if (client == null) {
            CognitoCachingCredentialsProvider credentialsProvider = AWSConfig.getInstance().getCredentialsProvider();
            AWSConfiguration config = new AWSConfiguration(context);
            String appsyncEnv = Config.getInstance().getAppSyncEnvironment();
            // With no environment setting, the Default section is used, the same as "v1".
            if (appsyncEnv == null){
                appsyncEnv = "v1";
            }
            // Any other value matches no case and keeps the section the AWSConfiguration
            // constructor chose.
            switch(appsyncEnv){
                case "v1":
                    config.setConfiguration("Default");
                break;
                case "integration":
                    config.setConfiguration("Integration");
                break;
                case "develop":
                    config.setConfiguration("Development");
                break;
                case "stage":
                    config.setConfiguration("Staging");
                break;
            }
                client = AWSAppSyncClient.builder()
                    .context(context)
                    .awsConfiguration(config)
                    .credentialsProvider(credentialsProvider)
                    .build();
        }
        return client;
    }

    public static void clear(){
        // Does nothing when no client has been built yet.
        if (client != null){
            client.clearMutationQueue();
            Config.getInstance().clearAWSCredsProvider();
            client = null;
        }
    }
}
