/*
 * The Apple sign-in flow as NXPAppleSignIn uses it: signing in and out, and the stored state of the
 * signed-in account.
 */
package kr.co.callalin.android.sns.apple;

import android.app.Activity;

public interface NXPAppleOAuthInterface {
    void signIn(Activity activity, SignInCallback callback);

    void signOut();

    String getAccessToken();

    String getEmail();

    String getUserId();

    boolean isConnected();
}
