/*
 * Keeps one shared instance that, once handed the Unity context through setUnityContext, builds
 * the alert dialog, toast and clipboard helpers around that same context. instance() creates it on
 * first use and returns the same object afterwards.
 */
package com.zeus.unityplugin;

import android.content.Context;

public class ZEUSMainActivity {

	private Context mUnityContext;

	private ZEUSAlertDialogActivity mAlertDialogContext;
	private ZEUSToastActivity		mToastContext;
	private ZEUSClipboardActivity	mClipboardContext;
	
	//Singleton
	private static ZEUSMainActivity m_instance;
	
	public static ZEUSMainActivity instance() {
		if(m_instance == null) {
			m_instance = new ZEUSMainActivity();
		}
		return m_instance;
	}

	//-------------- Methods ---------------------------------------------------------------------------
	private void setUnityContext(Context context) {
		mUnityContext = context;
		try {
			SetupAcivities( context );
		} catch (Exception ex) {}
	}
	
	private void SetupAcivities(Context context) throws Exception {
		
		// Refusing a null context keeps the helpers from being built around nothing, so they stay
		// unset.
		if( context == null ) {
			throw new Exception("Unity Activity not set up.");
		}
		
		mAlertDialogContext = new ZEUSAlertDialogActivity(context);
		mToastContext = new ZEUSToastActivity(context);
		mClipboardContext = new ZEUSClipboardActivity(context);
	}
}
