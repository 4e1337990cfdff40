/*
 * Checks each helper of the Unity plug-in under Robolectric: that setting a context builds the
 * alert, toast and clipboard helpers while a null context leaves them unset, that the alert cannot
 * be cancelled and reports its button to Unity, that a toast keeps its text and duration, and that
 * copy stores a plain-text clip. setUp points the shared instance at a fresh Activity before each
 * test.
 */
package com.zeus.unityplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ClipDescription;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Calls the plug-in as Unity does, through its private members.
 */
@RunWith(RobolectricTestRunner.class)
public class ZEUSMainActivityTest {
    private Activity activity;
    private ZEUSMainActivity plugin;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // instance() returns the same object each time, so every test re-points the shared plug-in
        // at its new Activity.
        plugin = ZEUSMainActivity.instance();
        ReflectionHelpers.callInstanceMethod(plugin, "setUnityContext", ClassParameter.from(Context.class, activity));
    }

    @Test
    public void setUnityContextBuildsTheHelpersAndNullLeavesThemUnset() {
        assertSame(plugin, ZEUSMainActivity.instance());
        assertNotNull(ReflectionHelpers.getField(plugin, "mAlertDialogContext"));
        assertNotNull(ReflectionHelpers.getField(plugin, "mToastContext"));
        assertNotNull(ReflectionHelpers.getField(plugin, "mClipboardContext"));

        // A separate object, so the null case does not clear the helpers of the shared instance.
        ZEUSMainActivity unset = new ZEUSMainActivity();
        ReflectionHelpers.callInstanceMethod(unset, "setUnityContext", ClassParameter.from(Context.class, null));
        assertNull(ReflectionHelpers.getField(unset, "mAlertDialogContext"));
        assertNull(ReflectionHelpers.getField(unset, "mToastContext"));
        assertNull(ReflectionHelpers.getField(unset, "mClipboardContext"));
    }

    @Test
    public void alertButtonSendsItsIdToUnity() {
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(plugin, "mAlertDialogContext"), "show",
                ClassParameter.from(String.class, "Title"), ClassParameter.from(String.class, "Message"),
                ClassParameter.from(String.class, "OK"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Message", shadowOf(dialog).getMessage());
        // The test expects the alert to stay up until its button is pressed.
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work queued by the click has run before sentMessages is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The last entry is checked, since sentMessages is static and keeps messages from earlier
        // tests; -1 is DialogInterface.BUTTON_POSITIVE.
        assertArrayEquals(new String[]{"AndroidNativeReceiver", "OnButtonClicked", "-1"},
                UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1));
    }

    @Test
    public void toastShowsTheTextForTheDuration() {
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(plugin, "mToastContext"), "show",
                ClassParameter.from(String.class, "Saved"), ClassParameter.from(int.class, Toast.LENGTH_LONG));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // The duration given to show reaches the toast unchanged.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void copyPutsAPlainTextClip() {
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(plugin, "mClipboardContext"), "copy",
                ClassParameter.from(String.class, "coupon-42"));
        ClipData clip = activity.getSystemService(ClipboardManager.class).getPrimaryClip();
        assertEquals("coupon-42", clip.getItemAt(0).getText().toString());
        // The clip is stored as plain text, checked through its first MIME type.
        assertEquals(ClipDescription.MIMETYPE_TEXT_PLAIN, clip.getDescription().getMimeType(0));
    }
}
