/*
 * Shows a toast with the given text; the duration goes to Toast.makeText unchanged, normally
 * LENGTH_SHORT or LENGTH_LONG.
 */
package com.zeus.unityplugin;

import android.content.Context;
import android.widget.Toast;

public class ZEUSToastActivity
{
	private static Context mUnityContext;

	public ZEUSToastActivity(Context context) {
		mUnityContext = context;
	}
	
	private void show( String text, int duration ) {
		Toast.makeText( mUnityContext, text, duration ).show();
	}
}
