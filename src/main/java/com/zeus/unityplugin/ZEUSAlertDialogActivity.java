/*
 * Shows a native alert over the Unity context with a title, a message and one button, and reports
 * the button press back to Unity.
 */
package com.zeus.unityplugin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.unity3d.player.UnityPlayer;

public class ZEUSAlertDialogActivity
{
	private static Context mUnityContext;

	public ZEUSAlertDialogActivity(Context context) {
		mUnityContext = context;
	}

	private void show( String title, String message, String yes ) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder( mUnityContext );
		
		builder.setTitle( title );
		builder.setMessage( message );
		builder.setPositiveButton( yes,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {		
					// The positive button's id is DialogInterface.BUTTON_POSITIVE, so
					// OnButtonClicked on AndroidNativeReceiver receives that constant as a decimal
					// string.
					UnityPlayer.UnitySendMessage( "AndroidNativeReceiver", "OnButtonClicked", String.valueOf(id) );
				}
			}
		);

		builder.setCancelable(false);
		builder.show();
	}
}
