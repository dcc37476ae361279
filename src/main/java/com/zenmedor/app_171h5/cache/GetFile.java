package com.zenmedor.app_171h5.cache;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Reads the channel id from the asset "channel" that ships with the app.
 */
public class GetFile {

	/**
	 * The first line of the asset, trimmed; "" when it cannot be read.
	 */
	public static String getChanId(Context context) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open("channel"), "UTF-8"));
			String line = reader.readLine();
			reader.close();
			return line == null ? "" : line.trim();
		} catch (Exception e) {
			return "";
		}
	}
}
