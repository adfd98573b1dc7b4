// Stand-in for the OAuth provider interface of the signpost copy bundled with the Parse SDK
// (com.parse.signpost, not served): the two steps TwitterSharingFragment takes.
package com.parse.signpost;

import com.parse.signpost.commonshttp.CommonsHttpOAuthConsumer;

/**
 * OAuth 1.0a sign-in steps for one consumer.
 */
public interface OAuthProvider {

    /**
     * Gives the consumer a request token and returns the URL of the page where the user
     * authorizes it. That page leads to callbackUrl with oauth_token and oauth_verifier.
     */
    String retrieveRequestToken(CommonsHttpOAuthConsumer consumer, String callbackUrl);

    /**
     * Swaps the consumer's authorized request token for an access token and secret.
     */
    void retrieveAccessToken(CommonsHttpOAuthConsumer consumer, String oauthVerifier);
}
