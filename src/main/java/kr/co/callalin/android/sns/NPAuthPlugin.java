/*
 * Base for social sign-in providers: each subclass supplies login, logout, user info, friends,
 * token and connection checks, and answers listener callbacks with a code, a message and, where
 * relevant, a Bundle keyed by the KEY_ constants here. getFriendsAll builds on the subclass's
 * paged getFriends to collect every page before answering once. Subclasses share one private
 * SharedPreferences file through getPref and getEditor.
 */
package kr.co.callalin.android.sns;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;

import java.util.ArrayList;
import java.util.List;

public abstract class NPAuthPlugin {
    /**
     * Bundle keys providers use when returning user, token, friend, post and achievement data, so
     * callers can read results the same way whichever provider produced them.
     */
    public static final String KEY_SNS_NAME = "KEY_SNS_NAME";
    public static final String KEY_ACCESSTOKEN = "KEY_ACCESSTOKEN";
    public static final String KEY_SECRETTOKEN = "KEY_SECRETTOKEN";
    public static final String KEY_REFRESH_TOKEN = "KEY_REFRESH_TOKEN";
    public static final String KEY_ACCOUNTNAME = "KEY_ACCOUNTNAME";
    public static final String KEY_URL = "KEY_URL";
    public static final String KEY_EMAIL = "KEY_EMAIL";
    public static final String KEY_NAME = "KEY_PERSON_NAME";
    public static final String KEY_LASTNAME = "KEY_LASTNAME";
    public static final String KEY_FIRSTNAME = "KEY_FIRSTNAME";
    public static final String KEY_MIDDLENAME = "KEY_MIDDLENAME";
    public static final String KEY_GENDER = "KEY_GENDER";
    public static final String KEY_BIRTHDAY = "KEY_BIRTHDAY";
    public static final String KEY_PICTURE_URL = "KEY_PICTURE_URL";
    public static final String KEY_ID = "KEY_ID";
    public static final String KEY_AGERANGE_MIN = "KEY_AGERANGE_MIN";
    public static final String KEY_AGERANGE_MAX = "KEY_AGERANGE_MAX";
    public static final String KEY_HAS_NEXT = "KEY_HAS_NEXT";
    public static final String KEY_POST_ID = "KEY_POST_ID";
    public static final String KEY_FRIENDS_JSON = "KEY_FRIENDS_JSON";
    public static final String KEY_FRIENDS_IDS_JSON = "KEY_FRIENDS_IDS_JSON";
    public static final String KEY_ACH_NAME = "KEY_ACH_NAME";
    public static final String KEY_ACH_ID = "KEY_ACH_ID";
    public static final String KEY_ACH_TOTAL_STEP = "KEY_ACH_TOTAL_STEP";
    public static final String KEY_ACH_CUR_STEP = "KEY_ACH_CUR_STEP";
    public static final String KEY_ACH_TYPE = "KEY_ACH_TYPE";
    public static final String KEY_ACH_LIST = "KEY_ACH_LIST";
    public static final String KEY_ACH_STATE = "KEY_ACH_STATE";
    public static final String KEY_FB_BIZ_TOKEN = "KEY_FB_BIZ_TOKEN";
    public static final String KEY_PLAYER_STATS = "KEY_PLAYER_STATS";
    public static final String KEY_PLAYER_SCORE = "KEY_PLAYER_SCORE";

    public static final String KEY_LEGACY_AUTH_INFO = "legacy_auth_info_for_email_and_arena";
    public static final String KEY_TOY_RESULT = "toyresult";

    public static final int GENDER_MALE                  = 0;     // 남자
    public static final int GENDER_FEMALE                = 1;     // 여자
    public static final int GENDER_OTHER                 = 2;
    public static final int GENDER_NONE                  = 3;

    /**
     * Plugin-level result codes sent to listeners, such as CODE_NOT_SUPPORT for operations a
     * provider does not offer.
     */
    public static final int CODE_NOT_SUPPORT             = 90200;
    public static final int CODE_USER_CANCEL             = 90201;
    public static final int CODE_UNKNOWN_ERROR           = 90202;
    public static final int CODE_INVITE_FAIL             = 90203;

    /**
     * Kept for the plugin's lifetime and used by getPref and getFriendLimitCount; methods also
     * receive a separate Context per call.
     */
    protected Context applicationContext;
    /**
     * Holds whatever setExtraData last stored; null until then, and how it is used is up to each
     * subclass.
     */
    protected String extraData;
    private SharedPreferences pref;

    public NPAuthPlugin(final Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Numeric provider id; the Apple subclass returns its NXToyLoginType value.
     */
    public abstract int getProviderCode();

    /**
     * Returns name of social network service.
     * @return Name of social network service
     */
    public abstract String getServiceName();

    public void setExtraData(final String extraData) {
        this.extraData = extraData;
    }

    public abstract void login(Activity activity, NPAuthListener listener);

    public abstract void logout(Context context, NPAuthListener listener);

    public abstract void getUserInfo(Context context, NPAuthListener listener);

    public abstract void getFriends(Context context, boolean nextPage, NPAuthFriendsListener listener);

    /**
     * Requests the first page, then reuses the same anonymous listener for each following page
     * while isNext is true, so pages accumulate in userList. Example: page one returns 3 users
     * with isNext true, page two returns 2 with isNext false, so the caller gets SUCCESS with 5
     * users. Any failing page ends the chain and the caller gets that code with a null list,
     * dropping the pages already read.
     */
    public void getFriendsAll(final Context applicationContext, final NPAuthFriendsListener listener) {
        final List<NPAuthUser> userList = new ArrayList<>();
        // Resolved once so the repeated callback compares against a fixed value.
        final int CODE_SUCCESS = NXToyErrorCode.SUCCESS.getCode();

        getFriends(applicationContext, false, new NPAuthFriendsListener() {
            @Override
            public void onResult(final int ret, final String err, final boolean isNext, final List<NPAuthUser> result) {
                if (ret != CODE_SUCCESS) {
                    listener.onResult(ret, err, false, null);
                    return;
                }

                // A null or empty page adds nothing but does not end paging; only isNext decides
                // that.
                if (result != null && !result.isEmpty()) {
                    userList.addAll(result);
                }

                if (isNext) {
                    // 다음 페이지가 있음
                    getFriends(applicationContext, true, this);
                }
                else {
                    // 다음 페이지가 없음
                    listener.onResult(CODE_SUCCESS, "", false, userList);
                }
            }
        });
    }

    public abstract void getAccessToken(Context context, NPAuthListener listener);

    public abstract void isConnect(Context context, NPAuthListener listener);

    public abstract boolean isConnected();

    public boolean needToLinkMemIdToNpsn() {
        return true;
    }

    public boolean supportSocialConnectWithGuest () {
        return false;
    }

    /**
     * Lazily opens the private NPSNSPref preferences file once per plugin object, checking again
     * inside a lock on the class so concurrent first calls open it only once. The file name is
     * fixed, so all plugins read and write the same stored values.
     */
    protected SharedPreferences getPref() {
        if (pref == null) {
            synchronized (NPAuthPlugin.class) {
                if (pref == null) {
                    pref = applicationContext.getSharedPreferences("NPSNSPref", Context.MODE_PRIVATE);
                }
            }
        }
        return pref;
    }

    /**
     * Returns a new editor on each call; writes take effect only after the caller commits or
     * applies it.
     */
    protected SharedPreferences.Editor getEditor() {
        return getPref().edit();
    }

    /**
     * Provide limitation of get users method on some social network service.
     *
     * @return limitation of get users
     */
    protected int getFriendLimitCount () {
        // Smaller limit when running as the SDK sample app package, 100 for every other app.
        if ("com.callalin.platform.sdk.sample".equals(applicationContext.getPackageName())) {
            return 10; // sample
        }
        return 100;  // default
    }
}
