// Stand-in for com.parse.signpost.commonshttp.CommonsHttpOAuthConsumer (signpost as bundled with
// the Parse SDK, not served): holds the consumer key and the current token pair.
package com.parse.signpost.commonshttp;

/**
 * An application's OAuth credentials plus the token pair the provider last gave it: the request
 * token during sign-in, the access token after it.
 */
public class CommonsHttpOAuthConsumer {
    private final String consumerKey;
    private String token;
    private String tokenSecret;

    public CommonsHttpOAuthConsumer(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public String getToken() {
        return token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    public void setTokenWithSecret(String token, String tokenSecret) {
        this.token = token;
        this.tokenSecret = tokenSecret;
    }
}
