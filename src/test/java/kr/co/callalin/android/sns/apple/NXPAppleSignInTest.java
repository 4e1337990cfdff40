/*
 * Checks the Apple provider under Robolectric: login, signIn success and cancel, the
 * connected-state queries, logout, a server error, the API 21 floor, and friends paging through
 * getFriendsAll. Each test gets its own Activity and provider. Each test drives sign-in by giving
 * the scripted server's redirect to the dialog's WebView client, then asserts on what the
 * listeners recorded. Both listeners write into the same fields, so an assertion reads whichever
 * callback ran last. Tests that chain calls rely on each call having answered before the next
 * assertion.
 */
package kr.co.callalin.android.sns.apple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.NPAuthUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import signinserver.AppleSignInServer;

@RunWith(RobolectricTestRunner.class)
public class NXPAppleSignInTest {
    /**
     * Read once from the error-code enum so assertions can compare plain ints with the listener's
     * ret.
     */
    private static final int SUCCESS = NXToyErrorCode.SUCCESS.getCode();

    private Activity activity;
    private NXPAppleSignIn apple;
    /**
     * Result of the most recent callback from either listener; it is overwritten by each callback
     * and not reset between calls in a test.
     */
    private int code;
    private String message;
    /**
     * Left null when a callback passes no bundle, which the failure tests assert.
     */
    private Bundle data;
    /**
     * Set only by friendsListener, so it stays null until a friends callback passes a list.
     */
    private List<NPAuthUser> friends;
    private final NPAuthListener listener = (ret, msg, bundle) -> {
        code = ret;
        message = msg;
        data = bundle;
    };
    private final NPAuthFriendsListener friendsListener = (ret, err, isNext, result) -> {
        code = ret;
        friends = result;
    };

    @Before
    public void setUp() {
        // Runs before each test, so every test starts with its own Activity and provider object.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        apple = new NXPAppleSignIn(activity.getApplicationContext());
    }

    /**
     * Plays the WebView's and the person's part: the person signs in on the page the WebView was
     * asked to load, and the server's redirect goes to the WebView's client.
     */
    private void signInOnServer(String email) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Relies on the WebView being the first child of the dialog's content view.
        WebView webView = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // The server redirects to the redirect_uri carried inside the last loaded URL, so the
        // provider's own callback address receives the answer.
        String redirect = AppleSignInServer.redirect(shadowOf(webView).getLastLoadedUrl(), email);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
    }

    @Test
    public void loginGivesIdEmailAndRefreshToken() {
        apple.login(activity, listener);
        signInOnServer("player@example.com");

        assertEquals(SUCCESS, code);
        assertFalse(data.getString(NPAuthPlugin.KEY_ID).isEmpty());
        assertEquals("player@example.com", data.getString(NPAuthPlugin.KEY_EMAIL));
        assertFalse(data.getString(NPAuthPlugin.KEY_REFRESH_TOKEN).isEmpty());
        // Finishing sign-in also dismisses the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void signInGivesAuthenticationInfoOrAnErrorWhenCancelled() {
        // One-element arrays let the anonymous listener store results that the test reads
        // afterwards, because captured locals must be effectively final.
        NXPProviderAuthenticationInfo[] info = new NXPProviderAuthenticationInfo[1];
        NXPAuthError[] error = new NXPAuthError[1];
        NXPProviderAuthenticationListener callback = new NXPProviderAuthenticationListener() {
            @Override
            public void onSuccess(NXPProviderAuthenticationInfo result) {
                info[0] = result;
            }

            @Override
            public void onFailure(NXPAuthError result) {
                error[0] = result;
            }
        };

        apple.signIn(activity, callback);
        signInOnServer("player@example.com");
        assertEquals(NXToyLoginType.LoginTypeApple.getValue(), info[0].getLoginType());
        assertEquals("player@example.com", info[0].getEmail());
        assertFalse(info[0].getId().isEmpty());
        assertFalse(info[0].getRefreshToken().isEmpty());

        // A second signIn opens a new dialog. Cancelling it and idling the main looper lets the
        // cancel handling run before error[0] is read.
        apple.signIn(activity, callback);
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NPAuthPlugin.CODE_USER_CANCEL, error[0].getErrorCode());
    }

    @Test
    public void connectedStateAnswersUserInfoAccessTokenAndConnection() {
        apple.login(activity, listener);
        signInOnServer("player@example.com");
        // Kept so getUserInfo can be checked against the id that login produced.
        String id = data.getString(NPAuthPlugin.KEY_ID);

        apple.getUserInfo(activity, listener);
        assertEquals(SUCCESS, code);
        assertEquals(id, data.getString(NPAuthPlugin.KEY_ID));
        assertEquals("player@example.com", data.getString(NPAuthPlugin.KEY_EMAIL));
        String accessToken = data.getString(NPAuthPlugin.KEY_ACCESSTOKEN);
        assertFalse(accessToken.isEmpty());

        apple.getAccessToken(activity, listener);
        assertEquals(SUCCESS, code);
        assertEquals(accessToken, data.getString(NPAuthPlugin.KEY_ACCESSTOKEN));

        apple.isConnect(activity, listener);
        assertEquals(SUCCESS, code);
        assertTrue(apple.isConnected());
        // A new provider object, as after a restart, still finds the account.
        assertTrue(new NXPAppleSignIn(activity.getApplicationContext()).isConnected());
    }

    @Test
    public void afterLogoutEverythingAnswersNotConnected() {
        apple.login(activity, listener);
        signInOnServer("player@example.com");

        apple.logout(activity, listener);
        assertEquals(SUCCESS, code);
        assertFalse(apple.isConnected());
        apple.getUserInfo(activity, listener);
        assertEquals(NXToyErrorCode.APPLE_AUTH_NOT_CONNTECTED.getCode(), code);
        // Null because the failure callback passed no bundle, not because data was left over from
        // login.
        assertNull(data);
        apple.getAccessToken(activity, listener);
        // After logout, getAccessToken reports its own failure code rather than the not-connected
        // code used by getUserInfo and isConnect.
        assertEquals(NXToyErrorCode.APPLE_AUTH_GET_ACCESSTOKEN_FAILED.getCode(), code);
        apple.isConnect(activity, listener);
        assertEquals(NXToyErrorCode.APPLE_AUTH_NOT_CONNTECTED.getCode(), code);
    }

    @Test
    public void anErrorFromTheServerFailsLoginAndConnectsNothing() {
        apple.login(activity, listener);
        // An empty e-mail makes the server redirect with error=invalid_request. The test expects
        // that text as the message and the unknown-error code as the result.
        signInOnServer("");

        assertEquals(NPAuthPlugin.CODE_UNKNOWN_ERROR, code);
        assertEquals("invalid_request", message);
        assertNull(data);
        assertFalse(apple.isConnected());
    }

    @Test
    public void belowApi21LoginAnswersNotSupportedWithTheLocalizedMessage() {
        int sdk = Build.VERSION.SDK_INT;
        // Sets SDK_INT to KITKAT_WATCH, just below 21. The finally block restores the real value
        // even if login throws, so later tests are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT_WATCH);
        try {
            apple.login(activity, listener);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        assertEquals(NXToyErrorCode.APPLE_AUTH_NOT_SUPPORTED_VERSION.getCode(), code);
        assertEquals(activity.getString(com.callalin.npaccount.R.string.npres_auth_apple_not_supported_version), message);
        // No dialog exists afterwards, so the version check answers before any WebView is opened.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void friendsAreNotSupportedForApple() {
        apple.getFriends(activity, false, friendsListener);
        assertEquals(NPAuthPlugin.CODE_NOT_SUPPORT, code);

        // Reset so the next assertion proves that getFriendsAll itself reported CODE_NOT_SUPPORT,
        // not the value left by getFriends.
        code = SUCCESS;
        apple.getFriendsAll(activity, friendsListener);
        assertEquals(NPAuthPlugin.CODE_NOT_SUPPORT, code);
        assertNull(friends);
    }

    /**
     * A provider whose friends come in pages of the given sizes; a negative size is a failing page.
     */
    private NPAuthPlugin pagedProvider(Context context, Integer... pageSizes) {
        // Overrides only getFriends, so the getFriendsAll that runs is the provider's own paging
        // logic over these scripted pages.
        return new NXPAppleSignIn(context) {
            private int page;

            @Override
            public void getFriends(Context context, boolean nextPage, NPAuthFriendsListener listener) {
                // page counts calls, so call n returns page pageSizes[n]. A call beyond the given
                // sizes would throw ArrayIndexOutOfBoundsException.
                int size = pageSizes[page++];
                if (size < 0) {
                    listener.onResult(CODE_INVITE_FAIL, "page failed", false, null);
                    return;
                }
                List<NPAuthUser> users = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    users.add(new NPAuthUser());
                }
                // isNext stays true while sizes remain. For sizes 3, 0, 2 the three calls report
                // true, true, false.
                listener.onResult(SUCCESS, "", page < pageSizes.length, users);
            }
        };
    }

    @Test
    public void getFriendsAllAddsUpPagesAndEndsOnAFailingPage() {
        // 3 + 0 + 2 = 5: the empty middle page still reports isNext true, so the walk goes on to
        // the last page.
        pagedProvider(activity, 3, 0, 2).getFriendsAll(activity, friendsListener);
        assertEquals(SUCCESS, code);
        assertEquals(5, friends.size());

        // The second page fails, so the third is never requested. The result carries that page's
        // failure code and no list, even though 3 users had already arrived.
        pagedProvider(activity, 3, -1, 2).getFriendsAll(activity, friendsListener);
        assertEquals(NPAuthPlugin.CODE_INVITE_FAIL, code);
        assertNull(friends);
    }
}
