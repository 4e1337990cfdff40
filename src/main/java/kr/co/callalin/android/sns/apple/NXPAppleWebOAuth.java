/*
 * Apple sign-in through the web: shows the sign-in server's authorize page in a WebView inside a
 * Dialog and waits for the server to send the WebView to the redirect URI. The redirect's query
 * carries user_id, email, access_token and refresh_token, or an error. The account is kept in this
 * class's own SharedPreferences file until signOut. Both addresses are string resources, so a game
 * points them at its own server.
 */
package kr.co.callalin.android.sns.apple;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthPlugin;

public class NXPAppleWebOAuth implements NXPAppleOAuthInterface {
    private static final String PREF_NAME = "NXPAppleWebOAuth";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_ACCESS_TOKEN = "accessToken";
    private static final String KEY_REFRESH_TOKEN = "refreshToken";

    private final Context applicationContext;

    public NXPAppleWebOAuth(final Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Override
    public void signIn(final Activity activity, final SignInCallback callback) {
        final String redirectUri = activity.getString(R.string.npres_auth_apple_redirect_uri);
        final Dialog dialog = new Dialog(activity);
        final WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                if (!url.startsWith(redirectUri)) {
                    return false;
                }
                // Dismissing is not cancelling, so the cancel listener stays silent.
                dialog.dismiss();
                Uri uri = Uri.parse(url);
                String error = uri.getQueryParameter("error");
                if (error != null) {
                    callback.onFailed(NPAuthPlugin.CODE_UNKNOWN_ERROR, error);
                    return true;
                }
                Bundle result = new Bundle();
                result.putString(KEY_USER_ID, uri.getQueryParameter("user_id"));
                result.putString(KEY_EMAIL, uri.getQueryParameter("email"));
                result.putString(KEY_REFRESH_TOKEN, uri.getQueryParameter("refresh_token"));
                getPref().edit()
                        .putString(KEY_USER_ID, result.getString(KEY_USER_ID))
                        .putString(KEY_EMAIL, result.getString(KEY_EMAIL))
                        .putString(KEY_ACCESS_TOKEN, uri.getQueryParameter("access_token"))
                        .putString(KEY_REFRESH_TOKEN, result.getString(KEY_REFRESH_TOKEN))
                        .apply();
                callback.onSignIn(result);
                return true;
            }
        });
        dialog.setContentView(webView);
        dialog.setOnCancelListener(d -> callback.onFailed(NPAuthPlugin.CODE_USER_CANCEL, "user canceled"));
        dialog.show();
        webView.loadUrl(Uri.parse(activity.getString(R.string.npres_auth_apple_authorize_url)).buildUpon()
                .appendQueryParameter("redirect_uri", redirectUri)
                .build().toString());
    }

    @Override
    public void signOut() {
        getPref().edit().clear().apply();
    }

    @Override
    public String getAccessToken() {
        return getPref().getString(KEY_ACCESS_TOKEN, null);
    }

    @Override
    public String getEmail() {
        return getPref().getString(KEY_EMAIL, null);
    }

    @Override
    public String getUserId() {
        return getPref().getString(KEY_USER_ID, null);
    }

    @Override
    public boolean isConnected() {
        return !NXStringUtil.isNullOrEmpty(getAccessToken());
    }

    private SharedPreferences getPref() {
        return applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
