package com.albelix.aws;

/** The developer token and identity id that the serverless API hands out for the Cognito credential exchange. */
public class AmazonCognitoCredential {
    public String token;
    public String identityId;

    public AmazonCognitoCredential(String token, String identityId) {
        this.token = token;
        this.identityId = identityId;
    }
}
