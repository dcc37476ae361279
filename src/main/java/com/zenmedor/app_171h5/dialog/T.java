package com.zenmedor.app_171h5.dialog;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Long toasts: showLong for messages, showLoadingLong for "please wait" notices, shown in the
 * middle of the screen.
 */
public class T {

	public static void showLong(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static void showLoadingLong(Context context, String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
