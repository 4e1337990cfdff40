/*
 * Runs the Apple provider through one whole session and prints each callback instead of asserting
 * on it. The calls are login, reading the account back, a second sign-in through signIn, a friends
 * request and logout. Each call that opens a sign-in dialog must be followed by personSignsIn.
 * That method finds the latest dialog's WebView and hands it the server's redirect, so the session
 * needs no network and no real person.
 */
package kr.co.callalin.android.sns.apple;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import signinserver.AppleSignInServer;

/**
 * Plays the game's part, and through the sign-in server's stand-in the WebView's and the
 * person's: logs in, reads the account back, signs in through NXPSignIn, asks for friends and logs
 * out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppleSignInExample {
    /**
     * Finds the WebView as the first child of the latest dialog's content view. The redirect is
     * built from the last URL that WebView was told to load, so this must run after the call that
     * opened the dialog.
     */
    private static void personSignsIn(String email) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView webView = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("sign-in page: " + shadowOf(webView).getLastLoadedUrl());
        String redirect = AppleSignInServer.redirect(shadowOf(webView).getLastLoadedUrl(), email);
        // Gives the redirect to the WebViewClient, as the WebView would on navigation, so the
        // provider's own redirect handling produces the login result.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NXPAppleSignIn apple = new NXPAppleSignIn(activity.getApplicationContext());

        // login opens the sign-in dialog; personSignsIn on the next line completes it.
        apple.login(activity, (ret, msg, data) -> System.out.println("login: " + ret + " " + data));
        personSignsIn("player@example.com");
        apple.getUserInfo(activity, (ret, msg, data) -> System.out.println("user info: " + ret + " " + data));
        apple.getAccessToken(activity, (ret, msg, data) -> System.out.println("access token: " + ret + " " + data));
        apple.isConnect(activity, (ret, msg, data) -> System.out.println("isConnect: " + ret + ", isConnected: " + apple.isConnected()));

        apple.signIn(activity, new NXPProviderAuthenticationListener() {
            @Override
            public void onSuccess(NXPProviderAuthenticationInfo info) {
                System.out.println("signIn: login type " + info.getLoginType() + ", id " + info.getId()
                        + ", email " + info.getEmail() + ", refresh token " + info.getRefreshToken());
            }

            @Override
            public void onFailure(NXPAuthError error) {
                System.out.println("signIn failed: " + error.getErrorCode() + " " + error.getErrorText());
            }
        });
        // signIn opens a fresh dialog, so the person signs in again. The server derives the user
        // id from the e-mail by a name-based UUID, so the id matches the login above.
        personSignsIn("player@example.com");

        apple.getFriendsAll(activity, (ret, err, isNext, users) -> System.out.println("friends: " + ret + " " + users));
        apple.logout(activity, (ret, msg, data) -> System.out.println("logout: " + ret));
        // Printed after logout to show that the connected state was cleared.
        System.out.println("isConnected: " + apple.isConnected());
    }
}
