/*
 * Answers a sign-in once: a Bundle under userId, email and refreshToken, or an error code and
 * message.
 */
package kr.co.callalin.android.sns.apple;

import android.os.Bundle;

public interface SignInCallback {
    void onSignIn(Bundle result);

    void onFailed(int errorCode, String errorMessage);
}
