/*
 * Receives a provider sign-in's outcome: the authentication info on success, or the error on
 * failure.
 */
package com.callalin.platform.auth;

import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

public interface NXPProviderAuthenticationListener {
    void onSuccess(NXPProviderAuthenticationInfo info);

    void onFailure(NXPAuthError error);
}
