/*
 * One friend entry in a provider's friend list.
 */
package kr.co.callalin.android.sns;

public class NPAuthUser {
}
