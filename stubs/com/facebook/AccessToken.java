// Stand-in for Facebook login (com.facebook): nobody is logged in with Facebook here, so there is
// never a current access token.
package com.facebook;

public final class AccessToken {

    private AccessToken() {
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
