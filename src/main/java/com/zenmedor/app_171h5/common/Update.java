/*
 * Starts downloading at construction on a new thread. The URL is read from MarketAPI's VersionInfo
 * at that moment, so it must be set before. The worker writes the body to the folder 171h5 in
 * external storage, in a file named after the URL's last path segment. It posts every UI change
 * (progress, closing the dialog, starting the installer, the failure toast) through one
 * main-looper Handler, since views may only be touched on that thread.
 */
package com.zenmedor.app_171h5.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import com.zenmedor.app_171h5.dialog.Show;
import com.zenmedor.app_171h5.dialog.T;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * Downloads the new version named by VersionInfo.v_down_url in the background, filling the
 * progress bar, then closes the "更新中" dialog and opens the package installer on the file (the dialog
 * is closed on a failure too). The context is the application, so the installer is started in a new task.
 */
public class Update {
	private final Context mContext;
	private final ProgressBar mProgressBar;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public Update(Context context, ProgressBar progressBar) {
		mContext = context;
		mProgressBar = progressBar;
		final String url = MarketAPI.getVersionInfo().v_down_url;
		new Thread() {
			public void run() {
				download(url);
			}
		}.start();
	}

	private void download(String url) {
		HttpGet request = null;
		try {
			request = new HttpGet(url);
			HttpResponse response = HttpClientFactory.get().getHttpClient().execute(request);
			// A non-200 status is thrown so it shares the failure path, which aborts the request
			// and releases its pooled connection.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
			}
			HttpEntity entity = response.getEntity();
			File dir = new File(Environment.getExternalStorageDirectory(), "171h5");
			dir.mkdirs();
			final File file = new File(dir, Uri.parse(url).getLastPathSegment());
			// This is -1 when the server sends no length. Then no progress is posted during the
			// loop, and the bar jumps to 100 at the end.
			long total = entity.getContentLength();
			long done = 0;
			InputStream in = entity.getContent();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
				done += len;
				if (total > 0) {
					// The arithmetic is done in long, so large files do not overflow. E.g. 4096 of
					// 8192 bytes gives 50.
					setProgress((int) (done * 100 / total));
				}
			}
			out.close();
			in.close();
			setProgress(100);
			mHandler.post(new Runnable() {
				public void run() {
					Show.multiDiaClose();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			});
		} catch (Exception e) {
			// request is still null only when the HttpGet constructor itself threw, e.g. on a
			// malformed URL.
			if (request != null) {
				request.abort();
			}
			mHandler.post(new Runnable() {
				public void run() {
					Show.multiDiaClose();
					T.showLong(mContext, "下载失败，请稍后重试");
				}
			});
		}
	}

	private void setProgress(final int progress) {
		mHandler.post(new Runnable() {
			public void run() {
				mProgressBar.setProgress(progress);
			}
		});
	}
}
