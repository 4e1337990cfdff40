/*
 * Copies a string to the system clipboard as plain text, using the clipboard service of the
 * context given to the constructor.
 */
package com.zeus.unityplugin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ZEUSClipboardActivity
{
	private static Context mUnityContext;

	public ZEUSClipboardActivity(Context context) 
	{
		mUnityContext = context;
	}


	private void copy( String text ) 
	{
		ClipboardManager clipboard = (ClipboardManager) mUnityContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("",text);
        // Replaces the previous primary clip.
        clipboard.setPrimaryClip(clip);
	}
}
