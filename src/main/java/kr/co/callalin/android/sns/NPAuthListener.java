/*
 * Answers a provider call once with a result code, a message and, where there is data, a Bundle
 * keyed by NPAuthPlugin's KEY_ constants.
 */
package kr.co.callalin.android.sns;

import android.os.Bundle;

public interface NPAuthListener {
    void onResult(int ret, String msg, Bundle data);
}
