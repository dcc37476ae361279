/*
 * Keeps strings as files under a 171h5/cache folder on external storage, one file per key, using
 * the key as the file name. put creates the folder if needed and replaces the file's contents; get
 * reads the file back, or returns an empty string if it is missing; delete removes it. Failures
 * are swallowed.
 */
package com.zenmedor.app_171h5.cache;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;

public class DataCache {
	final String ROOT_DIR = "171h5";
	final String IMAGE_CACHE_DIR = ROOT_DIR + "/cache";

	/**
	 * The path ends in a slash, so a key such as "list" maps to .../171h5/cache/list.
	 */
	public final String path = Environment.getExternalStorageDirectory() + "/" + IMAGE_CACHE_DIR + "/";

	public void put(String url, String datas) {
		try {
			mkPath();
			String fileUrl = path + url;
			File file = new File(fileUrl);
			if (!file.exists()) {
				file.createNewFile();
			} else {
				file.delete();
				file.createNewFile();
			}
			BufferedWriter out = new BufferedWriter(new FileWriter(fileUrl));
			try {
				out.write(datas);
				out.flush();
			} finally {
				out.close();
			}
		} catch (Exception e) {
		}
	}

	public String get(String url) {
		String result = "";
		try {
			String fileUrl = path + url;
			File file = new File(fileUrl);
			if (file.exists()) {
				InputStreamReader reader = new InputStreamReader(new FileInputStream(file));
				BufferedReader br = new BufferedReader(reader);
				try {
					String s = br.readLine();
					while (s != null) {
						// readLine drops line breaks, so two stored lines "a" and "b" come back as
						// "ab".
						result = result + s;
						s = br.readLine();
					}
				} finally {
					br.close();
					reader.close();
				}
			} 
		} catch (Exception e) {
			// drop a cache file that could not be read
			String fileUrl = path + url;
			// A file that fails to read is deleted, and whatever text was gathered before the
			// failure is still returned.
			File file = new File(fileUrl);
			if (file.exists()) {
				file.delete();
				
			} 
		}
		return result;
	}

	public void delete(String url) {
		try {
			String fileUrl = path + url;
			File file = new File(fileUrl);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
		}
	}

	public void mkPath() {
		File file = new File(path);
		if (!file.isDirectory()) {
			file.mkdirs();
		}
	}
}
