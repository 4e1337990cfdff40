/*
 * A provider that signs a person in and answers with NXPProviderAuthenticationInfo or NXPAuthError.
 */
package com.callalin.platform.auth;

import android.app.Activity;

public interface NXPSignIn {
    void signIn(Activity activity, NXPProviderAuthenticationListener callback);
}
