// Plain stand-in for the Cognito sign-in service (the credential exchange behind the AWS SDK's
// CognitoCachingCredentialsProvider, which only reaches AWS over HTTPS). It takes the developer identity the
// app's own provider fetches from the serverless API (/devToken) and hands out session credentials for it, so
// the app's signed requests run; the serverless stand-in checks the developer token it issued.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider implements AWSCredentialsProvider {

    private final AWSCognitoIdentityProvider identityProvider;
    private AWSSessionCredentials credentials;

    public CognitoCachingCredentialsProvider(Context context, AWSCognitoIdentityProvider identityProvider, Regions region) {
        this.identityProvider = identityProvider;
    }

    public String getIdentityId() {
        return identityProvider.getIdentityId();
    }

    @Override
    public synchronized AWSSessionCredentials getCredentials() {
        if (credentials == null) {
            String identityId = identityProvider.getIdentityId();
            String token = identityProvider.getToken();
            if (identityId == null || token == null) {
                return null;
            }
            credentials = new BasicSessionCredentials("LOCAL" + Integer.toHexString(identityId.hashCode()),
                    Integer.toHexString(token.hashCode()), token);
        }
        return credentials;
    }

    @Override
    public synchronized void refresh() {
        credentials = null;
        identityProvider.refresh();
    }

    public synchronized void clearCredentials() {
        credentials = null;
    }
}
