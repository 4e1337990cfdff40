/*
 * Stand-in for the Unity engine's UnityPlayer, which is not rebuilt here: it keeps and prints each
 * message the plug-in sends to a Unity game object, so that a run without Unity shows what the
 * engine would have received.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /**
     * Every message sent so far, oldest first, as { gameObject, methodName, message }.
     */
    public static final List<String[]> sentMessages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        sentMessages.add(new String[]{gameObject, methodName, message});
        System.out.println("UnitySendMessage(" + gameObject + ", " + methodName + ", " + message + ")");
    }
}
