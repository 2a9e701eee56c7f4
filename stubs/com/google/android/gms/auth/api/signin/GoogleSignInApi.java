// Stand-in for Google sign-in (com.google.android.gms.auth.api.signin): nobody is signed in here,
// so signOut reports failure (not signed in, client not connected).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(false));
    }
}
