/*
 * Stand-in for the Facebook SDK's AccessToken (a modified build that no registry serves; a sign-in
 * service, not rebuilt): the token that a login gives, and its refresh.
 */
package com.facebook;

import java.util.Date;
import java.util.Set;

public class AccessToken {
    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }

    private static AccessToken current;
    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;
    private final Date lastRefresh;

    public AccessToken(String token, String applicationId, String userId, Set<String> permissions,
                       Date expires, Date lastRefresh) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = permissions;
        this.expires = expires;
        this.lastRefresh = lastRefresh;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Only the static field changes; the SDK also saves the token on the device and broadcasts the
     * change.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    /** Fails without a current token; else the current token gets a new refresh date. */
    public static void refreshCurrentAccessTokenAsync(AccessTokenRefreshCallback callback) {
        // Calls back at once, with no server request, unlike the SDK's network refresh.
        if (current == null) {
            callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh"));
            return;
        }
        current = new AccessToken(current.token, current.applicationId, current.userId, current.permissions,
                current.expires, new Date());
        callback.OnTokenRefreshed(current);
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Date getExpires() {
        return expires;
    }

    public Date getLastRefresh() {
        return lastRefresh;
    }
}
