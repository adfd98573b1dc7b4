// Stand-in for com.parse.signpost.basic.DefaultOAuthProvider (signpost as bundled with the Parse
// SDK, not served). Twitter's OAuth endpoints can't be reached here, so the provider issues and
// checks the tokens itself; the authorize page is a data: page whose link is the redirect to the
// callback URL that the real authorize page makes once the user allows the app.
package com.parse.signpost.basic;

import android.net.Uri;

import com.parse.signpost.OAuthProvider;
import com.parse.signpost.commonshttp.CommonsHttpOAuthConsumer;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Three-legged OAuth: request token, user authorization, access token for the verifier.
 */
public class DefaultOAuthProvider implements OAuthProvider {

    /**
     * Request tokens waiting for their verifier, shared by every provider like a server's store.
     */
    private static final Map<String, String> pendingVerifiers = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private final String requestTokenEndpointUrl;
    private final String accessTokenEndpointUrl;
    private final String authorizationWebsiteUrl;

    public DefaultOAuthProvider(String requestTokenEndpointUrl, String accessTokenEndpointUrl,
                                String authorizationWebsiteUrl) {
        this.requestTokenEndpointUrl = requestTokenEndpointUrl;
        this.accessTokenEndpointUrl = accessTokenEndpointUrl;
        this.authorizationWebsiteUrl = authorizationWebsiteUrl;
    }

    @Override
    public String retrieveRequestToken(CommonsHttpOAuthConsumer consumer, String callbackUrl) {
        if (consumer.getConsumerKey() == null || consumer.getConsumerKey().length() == 0) {
            throw new IllegalStateException("No consumer key for " + requestTokenEndpointUrl);
        }
        String requestToken = newToken();
        String verifier = newToken();
        synchronized (pendingVerifiers) {
            pendingVerifiers.put(requestToken, verifier);
        }
        consumer.setTokenWithSecret(requestToken, newToken());
        String allowUrl = callbackUrl + (callbackUrl.contains("?") ? "&" : "?")
                + "oauth_token=" + requestToken + "&oauth_verifier=" + verifier;
        String page = "<html><body><p>" + authorizationWebsiteUrl + "?oauth_token=" + requestToken
                + "</p><p>Allow " + consumer.getConsumerKey() + " to use your account?</p>"
                + "<a id=\"allow\" href=\"" + allowUrl + "\">Authorize app</a></body></html>";
        return "data:text/html;charset=utf-8," + Uri.encode(page);
    }

    @Override
    public void retrieveAccessToken(CommonsHttpOAuthConsumer consumer, String oauthVerifier) {
        String expected;
        synchronized (pendingVerifiers) {
            expected = pendingVerifiers.get(consumer.getToken());
            if (expected != null && expected.equals(oauthVerifier)) {
                pendingVerifiers.remove(consumer.getToken());
            }
        }
        if (expected == null || !expected.equals(oauthVerifier)) {
            throw new IllegalStateException("Request token not authorized at " + accessTokenEndpointUrl);
        }
        consumer.setTokenWithSecret(newToken(), newToken());
    }

    private static String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }
}
