/*
 * Prints what each helper of the Unity plug-in produces under Robolectric: the alert's title and
 * message, the message handed to Unity when its button is pressed, the toast text and the
 * clipboard text.
 */
package com.zeus.unityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Plays Unity's part: hands the plug-in an Activity, then uses the alert, toast and clipboard
 * helpers through their private members, as Unity does through JNI.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPluginExample {
    @Test
    public void run() {
        // setup() takes the Activity through create, start and resume before the plug-in is given
        // it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZEUSMainActivity plugin = ZEUSMainActivity.instance();
        // The helpers exist only after this call; ZEUSMainActivityTest shows a null context leaves
        // them unset.
        ReflectionHelpers.callInstanceMethod(plugin, "setUnityContext", ClassParameter.from(Context.class, activity));

        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(plugin, "mAlertDialogContext"), "show",
                ClassParameter.from(String.class, "Update"), ClassParameter.from(String.class, "A new version is ready."),
                ClassParameter.from(String.class, "OK"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("alert: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        // Pressing the positive button is what sends the message to Unity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work queued on the main looper so the message is in sentMessages before it is
        // printed.
        shadowOf(Looper.getMainLooper()).idle();
        // Index 0 is the first message of this run: receiver, method and the button id, -1 for
        // BUTTON_POSITIVE.
        System.out.println("Unity received: " + String.join(", ", UnityPlayer.sentMessages.get(0)));

        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(plugin, "mToastContext"), "show",
                ClassParameter.from(String.class, "Saved"), ClassParameter.from(int.class, Toast.LENGTH_SHORT));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(plugin, "mClipboardContext"), "copy",
                ClassParameter.from(String.class, "FRIEND-CODE-1234"));
        // Reads the clip back through the system ClipboardManager rather than through the plug-in.
        System.out.println("clipboard: " + activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
    }
}
