/*
 * Apple sign-in provider that hands the web OAuth flow to NXPAppleWebOAuth and adapts its results
 * to the plugin's listener and Bundle conventions. login maps the OAuth result into KEY_ID,
 * KEY_EMAIL and KEY_REFRESH_TOKEN; getUserInfo, getAccessToken and isConnect read the current
 * Apple state back; signIn wraps login for the NXPSignIn interface. Friend lists are not offered.
 */
package kr.co.callalin.android.sns.apple;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.npaccount.NXToyLocaleManager;

public class NXPAppleSignIn extends NPAuthPlugin implements NXPSignIn {
    private static final String SERVICE_NAME = "apple";
    /**
     * Every method below reads or changes Apple state only through this object.
     */
    private final NXPAppleOAuthInterface appleOAuth;

    public NXPAppleSignIn(final Context applicationContext) {
        super(applicationContext);
        appleOAuth = new NXPAppleWebOAuth(applicationContext);
    }

    @Override
    public void login(final Activity activity, final NPAuthListener listener) {

        // Below API 21 (Lollipop) the OAuth flow is never started; the listener, if any, gets
        // APPLE_AUTH_NOT_SUPPORTED_VERSION with a localized message.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (listener != null) {
                NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity);
                String message = localeManager.getString(R.string.npres_auth_apple_not_supported_version);
                listener.onResult(NXToyErrorCode.APPLE_AUTH_NOT_SUPPORTED_VERSION.getCode(), message, null);
            }

            return;
        }
        appleOAuth.signIn(activity, new SignInCallback() {
            @Override
            public void onSignIn(final Bundle result) {
                // Map the sign-in result to the plugin's bundle keys
                Bundle data = new Bundle();
                // userId has no default, so a missing value is stored as null, while email and
                // refreshToken fall back to an empty string when absent.
                data.putString(KEY_ID, result.getString("userId"));
                data.putString(KEY_EMAIL, result.getString("email", ""));
                data.putString(KEY_REFRESH_TOKEN, result.getString("refreshToken", ""));
                if (listener != null) {

                    listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", data);
                }
            }

            @Override
            public void onFailed(final int errorCode, final String errorMessage) {
                // The error code and message from the OAuth flow are passed through unchanged,
                // with no data bundle.
                if (listener != null) {
                    listener.onResult(errorCode, errorMessage, null);
                }
            }
        });
    }

    @Override
    public void logout(final Context context, final NPAuthListener listener) {
        // Sign-out runs even without a listener, and success is reported unconditionally.
        appleOAuth.signOut();
        if (listener != null) {
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
        }
    }

    @Override
    public void getUserInfo(final Context context, final NPAuthListener listener) {
        // Without a listener there is nobody to answer, so only a debug log is written.
        if (listener == null) {
            ToyLog.d("listener parameter is null");
            return;
        }
        String accessToken = appleOAuth.getAccessToken();
        // A null or empty token counts as not connected; email and user id are only read once a
        // token exists.
        if (NXStringUtil.isNullOrEmpty(accessToken)) {
            listener.onResult(NXToyErrorCode.APPLE_AUTH_NOT_CONNTECTED.getCode(), "appleID not connected", null);
            return;
        }
        String email = appleOAuth.getEmail();
        // A missing email or user id becomes an empty string, so the bundle never carries null for
        // them.
        if (email == null) {
            email = "";
        }
        String userid = appleOAuth.getUserId();
        if (userid == null) {
            userid = "";
        }
        Bundle data = new Bundle();
        data.putString(KEY_ID, userid);
        data.putString(KEY_ACCESSTOKEN, accessToken);
        data.putString(KEY_EMAIL, email);
        listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", data);
    }

    @Override
    public void getFriends(final Context context, final boolean nextPage, final NPAuthFriendsListener listener) {

        if (listener != null) {
            // Always answers CODE_NOT_SUPPORT with no list, so the inherited getFriendsAll ends
            // after this single page with that code.
            listener.onResult(CODE_NOT_SUPPORT, "not supported", false, null);
        }
    }

    @Override
    public void getAccessToken(final Context context, final NPAuthListener listener) {
        if (listener == null) {
            ToyLog.d("listener parameter is null");
            return;
        }
        // Same empty-token test as getUserInfo, but failure reports
        // APPLE_AUTH_GET_ACCESSTOKEN_FAILED instead of APPLE_AUTH_NOT_CONNTECTED.
        String accessToken = appleOAuth.getAccessToken();
        if (NXStringUtil.isNullOrEmpty(accessToken)) {
            listener.onResult(NXToyErrorCode.APPLE_AUTH_GET_ACCESSTOKEN_FAILED.getCode(), "failed to get accessToken", null);
        }
        else {
            Bundle data = new Bundle();
            data.putString(KEY_ACCESSTOKEN, accessToken);
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", data);
        }
    }

    @Override
    public void isConnect(final Context context, final NPAuthListener listener) {
        if (listener == null) {
            ToyLog.d("listener parameter is null");
            return;
        }

        // Success carries no bundle; only the code tells the caller whether an Apple account is
        // connected.
        if (isConnected()) {
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
        }
        else {
            listener.onResult(NXToyErrorCode.APPLE_AUTH_NOT_CONNTECTED.getCode(), "appleID not connected", null);
        }
    }

    @Override
    public boolean isConnected() {
        return appleOAuth.isConnected();
    }

    @Override
    public int getProviderCode() {
        // Same value signIn puts into NXPProviderAuthenticationInfo, so both identify the provider
        // identically.
        return NXToyLoginType.LoginTypeApple.getValue();
    }

    @Override
    public void signIn(final Activity activity, final NXPProviderAuthenticationListener callback) {
        // Reuses login's version check and mapping; on success the bundle is always the one login
        // built, so it is non-null here.
        login(activity, (ret, msg, bundle) -> {
            if (ret != NXToyErrorCode.SUCCESS.getCode()) {
                callback.onFailure(new NXPAuthError(ret, msg, msg));
                return;
            }

            String userId = bundle.getString(KEY_ID);
            String email = bundle.getString(KEY_EMAIL);
            // The refresh token falls back to an empty string if the key is missing, matching
            // login's default.
            String refreshToken = bundle.getString(KEY_REFRESH_TOKEN, "");
            NXPProviderAuthenticationInfo authInfo = new NXPProviderAuthenticationInfo
                    (NXToyLoginType.LoginTypeApple.getValue(), userId, "".toCharArray(), email);
            // The refresh token is attached through UpdateBuilder on top of the base info.
            callback.onSuccess(new NXPProviderAuthenticationInfo.UpdateBuilder(authInfo)
                    .setRefreshToken(refreshToken)
                    .build());
        });
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }
}
