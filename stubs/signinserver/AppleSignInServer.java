/*
 * Stand-in for the Apple sign-in server, which is not rebuilt here. Given the authorize URL that
 * the WebView was asked to load and the e-mail a person signs in with, it answers with the
 * redirect that server sends: to the redirect_uri named in that URL, with a user id derived from
 * the e-mail (the same e-mail always gives the same id) and new tokens. A missing e-mail is
 * refused with an error, as the server refuses an incomplete sign-in.
 */
package signinserver;

import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AppleSignInServer {
    public static String redirect(String authorizeUrl, String email) {
        Uri.Builder redirect = Uri.parse(Uri.parse(authorizeUrl).getQueryParameter("redirect_uri")).buildUpon();
        if (email == null || email.isEmpty()) {
            return redirect.appendQueryParameter("error", "invalid_request").build().toString();
        }
        return redirect
                .appendQueryParameter("user_id", UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString())
                .appendQueryParameter("email", email)
                .appendQueryParameter("access_token", UUID.randomUUID().toString())
                .appendQueryParameter("refresh_token", UUID.randomUUID().toString())
                .build().toString();
    }
}
