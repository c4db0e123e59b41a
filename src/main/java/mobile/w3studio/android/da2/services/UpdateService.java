/*
 * Downloads an update package on a background thread, shows progress in a notification and hands
 * the finished file to the package installer. onCreate builds the notification, resolves the
 * download address and starts HttpThread. The thread streams the file to external storage and
 * sends state codes to DownloadHandler, which runs on the thread that created it and updates the
 * notification or launches the install. Both threads share the size, progress and file name
 * fields. The static serviceRunning flag stays true from onCreate until the download ends or the
 * address check fails, and then the service stops itself.
 */
package mobile.w3studio.android.da2.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;

import mobile.w3studio.android.da2.R;
import mobile.w3studio.android.da2.util.HttpUtil_W3;

public class UpdateService extends Service {
	private static final String TAG = "UpdateService";

	public static boolean serviceRunning = false;

	private Notification notification;

	private File file;

	private NotificationManager notificationManager;

	private static final int NOTIFICATION_ID = 8;

	private DownloadHandler mDownloadHandler;

	private static final int DOWNLOAD_READY = 1;
	private static final int DOWNLOAD_RUNNING = 2;
	private static final int DOWNLOAD_FINISHED = 3;
	private static final int DOWNLOAD_ERROR = 4;

	/**
	 * mFileSize is the byte length the server reports, mProgress the bytes written so far and
	 * mInterval the byte step between progress messages; the download thread writes them and the
	 * handler reads them.
	 */
	private int mFileSize;
	private int mFileSizeKb;
	private int mProgress = 0;
	private double mInterval = 0;

	private String tipReady;
	private String tipRunning;
	private String tipError;
	private String installTitle;
	private String installTip;
	private String fileName = "";

	private Notification spNotification;

	private String INSTALL_APK_URL = "";

	@Override
	public void onCreate() {
		serviceRunning = true;

		initialWidgets();

		notification = new Notification(android.R.drawable.stat_sys_download,
				"", System.currentTimeMillis());
		// 点击后自动清除
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// 设置下载进度条
		notification.contentView = new RemoteViews(getPackageName(),
				R.layout.notification);
		notification.contentView.setImageViewResource(
				R.id.notification_imageview,
				android.R.drawable.stat_sys_download);
		// 当点击消息时空操作
		notification.contentIntent = PendingIntent.getActivity(this, 0, null, 0);
		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// 获取下载路径
		mDownloadHandler = new DownloadHandler();
		INSTALL_APK_URL = HttpUtil_W3.getAPKDownloadUrl();
		if (INSTALL_APK_URL == null || !INSTALL_APK_URL.contains("http://")
				|| !INSTALL_APK_URL.contains(".apk")) {
			try {
				INSTALL_APK_URL = HttpUtil_W3.getAPKDownloadUrl();
				if (INSTALL_APK_URL == null
						|| !INSTALL_APK_URL.contains("http://")
						|| !INSTALL_APK_URL.contains(".apk")) {
					serviceRunning = false;
					stopSelf();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				serviceRunning = false;
				stopSelf();
				return;
			}
		}
		HttpThread thread = new HttpThread(mDownloadHandler);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();

	}

	private void initialWidgets() {
		tipReady = getResources().getString(R.string.app_name) + " 正在准备下载...";
		tipRunning = getResources().getString(R.string.app_name) + " 已下载：";
		tipError = getResources().getString(R.string.app_name)
				+ " 下载失败，请尝试重新检查更新！";
		installTitle = "安装" + getResources().getString(R.string.app_name);
		installTip = getResources().getString(R.string.app_name)
				+ " 下载完毕，点击进行安装";

	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Accepts the file only when the archive parses, carries at least one signature, names this
	 * app's package and has a signature array equal, element by element and in order, to the
	 * installed app's; any exception counts as a rejection.
	 */
	private boolean isSignedLikeThisApp(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private final IBinder mBinder = new Binder() {
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			return super.onTransact(code, data, reply, flags);
		}
	};

	@Override
	public void onDestroy() {

	}

	private class DownloadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Tests the interrupt flag of the thread running this handler, not the download
			// thread, and drops the message when that flag is set.
			if (Thread.currentThread().isInterrupted()) {
				return;
			}
			switch (msg.what) {
			case DOWNLOAD_READY:
				Log.v(TAG, "------DownloadHandler:DOWNLOAD_READY!");
				notification.contentView.setProgressBar(
						R.id.notification_pb, mFileSize, mProgress, false);
				notification.contentView.setTextViewText(R.id.notification_textview, tipReady);
				notificationManager.notify(NOTIFICATION_ID, notification);
				break;
			case DOWNLOAD_RUNNING:
				// Integer division truncates: 1,500,000 bytes downloaded shows as 1464 KB.
				int downloadedKb = mProgress / 1024;
				notification.contentView.setProgressBar(
						R.id.notification_pb, mFileSize, mProgress, false);
				notification.contentView.setTextViewText(
						R.id.notification_textview,
						tipRunning + downloadedKb + "/" + mFileSizeKb + " KB");
				notificationManager.notify(NOTIFICATION_ID, notification);
				break;
			case DOWNLOAD_FINISHED:
				Log.v(TAG, "------DownloadHandler:DOWNLOAD_FINISHED!");
				notificationManager.cancel(NOTIFICATION_ID);
				// The download thread sets fileName before it sends this message, so it already
				// holds the full path under external storage.
				Uri uri = Uri.fromFile(new File(fileName));
				Intent installAPKintent = new Intent(Intent.ACTION_VIEW);
				installAPKintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				installAPKintent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				startActivity(installAPKintent);
				break;
			case DOWNLOAD_ERROR:
				Log.v(TAG, "------DownloadHandler:DOWNLOAD_ERROR!");
				notificationManager.cancel(NOTIFICATION_ID);

				// The progress notification is cancelled first, and this failure notice then takes
				// the same ID with the warning icon and the error tip.
				spNotification = new Notification(
						android.R.drawable.stat_sys_warning, "", System
								.currentTimeMillis());
				spNotification.flags = Notification.FLAG_AUTO_CANCEL;
				spNotification.contentIntent = PendingIntent.getActivity(
						UpdateService.this, 0, null, 0);
				spNotification.contentView = new RemoteViews(
						getPackageName(), R.layout.notification);
				spNotification.contentView.setProgressBar(
						R.id.notification_pb, mFileSize, mProgress, false);
				spNotification.contentView.setTextViewText(
						R.id.notification_textview, tipError);
				spNotification.contentView.setImageViewResource(
						R.id.notification_imageview,
						android.R.drawable.stat_sys_warning);
				notificationManager.notify(NOTIFICATION_ID, spNotification);
				break;
			}

		}
	}

	class HttpThread extends Thread {
		private Handler mHandler;
		private FileOutputStream fos;
		private HttpURLConnection conn;

		public HttpThread(Handler handler) {
			mHandler = handler;
		}

		private void sendMsg(int flag) {
			Message msg = new Message();
			msg.what = flag;
			mHandler.sendMessage(msg);
		}

		public void run() {
			try {
				URL sourceUrl = new URL(INSTALL_APK_URL);

				fileName = sourceUrl.getFile();

				// The address's file part is cut after its last slash and the current time in
				// milliseconds is put in front. "/files/app.apk" becomes the external storage
				// path, "/", the millisecond count, then "app.apk", so repeated downloads never
				// share a name.
				fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
				fileName = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/"
						+ new Date().getTime()
						+ fileName;

				fos = new FileOutputStream(fileName);
				byte[] buffer = new byte[32];

				conn = (HttpURLConnection) sourceUrl
						.openConnection();
				conn.setDoInput(true);
				conn.connect();

				mFileSize = conn.getContentLength();

				// getContentLength returns -1 when the server sends no length. With no size there
				// is nothing to measure progress against, so the empty file is deleted and the
				// error path runs.
				if (mFileSize == -1) {
					fos.close();
					conn.disconnect();
					new File(fileName).delete();
					sendMsg(DOWNLOAD_ERROR);
				} else {
					mFileSizeKb = mFileSize / 1024;
					// mFileSize / 10 is integer division before floor; a 1,000,000-byte file gives
					// a step of 100,000, which is about ten progress messages.
					mInterval = Math.floor(mFileSize / 10);

					sendMsg(DOWNLOAD_READY);

					InputStream is = conn.getInputStream();

					long startTime = System.currentTimeMillis();
					int numread;
					mProgress = 0;
					int level = 0;
					// The loop ends only when read returns -1 at end of stream; a read of zero
					// bytes just goes round again.
					do {

						numread = is.read(buffer);
						if (numread > 0) {
							fos.write(buffer, 0, numread);
							mProgress += numread;
							// A message is sent whenever the running total passes the threshold,
							// which then rises by one step. With a step of 100,000, the first
							// 32-byte read sends a message and moves the threshold to 100,000; the
							// next message goes once the total exceeds that.
							if (mProgress > level || mProgress == 0) {
								sendMsg(DOWNLOAD_RUNNING);
								level += mInterval;
								Log.v(TAG, "----Reader:level" + level);
							}
						}
					} while (numread != -1);

					fos.close();
					is.close();
					conn.disconnect();

					// The signature check runs only after the stream and connection are closed. A
					// rejected file is deleted and reported as a failure rather than offered for
					// install.
					if (isSignedLikeThisApp(fileName)) {
						sendMsg(DOWNLOAD_FINISHED);
					} else {
						new File(fileName).delete();
						sendMsg(DOWNLOAD_ERROR);
					}

					// 重置
					mInterval = 0;
					Log.d(TAG, "-----load apk package data took "
							+ (System.currentTimeMillis() - startTime) + "ms");

					// 判断文件大小是否一致
					if (mProgress == mFileSize) {

					} else {

					}

				}

			} catch (Exception e) {
				try {
					e.printStackTrace();
					sendMsg(DOWNLOAD_ERROR);
					// the partial file goes; the stream and connection close when they were opened
					new File(fileName).delete();
					fos.close();
					conn.disconnect();
				} catch (Exception err) {
					err.printStackTrace();
				}
			} finally {
				// Runs on every outcome, including the unknown-length and rejected-signature
				// paths, so the flag is cleared and the service stops once the thread finishes.
				serviceRunning = false;
				UpdateService.this.stopSelf();
			}
		}
	}

}
