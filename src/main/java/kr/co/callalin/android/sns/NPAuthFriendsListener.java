/*
 * Answers one page of friends: a result code, a message, whether another page follows, and the
 * page's users.
 */
package kr.co.callalin.android.sns;

import java.util.List;

public interface NPAuthFriendsListener {
    void onResult(int ret, String err, boolean isNext, List<NPAuthUser> result);
}
