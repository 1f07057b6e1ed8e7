/*
 * Keeps one process-wide Cognito caching credentials provider and builds it lazily from the
 * configured identity pool id and region, with a DeveloperAuthenticationProvider as its identity
 * source. deleteInstance drops the singleton. clearCredentials empties the provider's cache and
 * forgets it, so the next getCredentialsProvider call builds a new one.
 */
package com.albelix.aws;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.albelix.config.Config;
import com.albelix.myfitapplib.App;

public class AWSConfig {
    private static AWSConfig instance;
    CognitoCachingCredentialsProvider credentialsProvider;
    boolean isRegisterPIGatewayClient =  false;

    public static AWSConfig getInstance(){

        if(instance == null){
            instance = new AWSConfig();
        }
        return instance;
    }

    public static void deleteInstance(){
        instance = null;
    }
    /**
     * If no provider exists yet, one is built first so that credentials cached by an earlier run
     * are still cleared; the field is null afterwards.
     */
    public void clearCredentials(){
        if(credentialsProvider == null){
            getCredentialsProvider();
        }
        if(credentialsProvider != null){
            credentialsProvider.clearCredentials();
            credentialsProvider = null;
        }
    }

    /**
     * Returns null when no identity pool id is configured, and callers must allow for that.
     */
    public CognitoCachingCredentialsProvider getCredentialsProvider(){
       if(credentialsProvider != null){
           return  credentialsProvider;
       }
        String identityPoolId = Config.getInstance().getIdentityPoolId();
        if(identityPoolId != null ){
            isRegisterPIGatewayClient = false;
            Regions myRegion = Regions.fromName(Config.getInstance().getIdentityRegion());
            DeveloperAuthenticationProvider developerProvider = new DeveloperAuthenticationProvider(null, identityPoolId, myRegion);
            credentialsProvider =
                    new CognitoCachingCredentialsProvider( App.instance(), developerProvider, myRegion);
            return  credentialsProvider;
        }
       return null;
    }
}
