/*
 * Shows the installed version name and lets the user open the page at HttpUtil_W3.sinaUrl or check
 * for an update. A check runs in getUpdateInfoAsyncTask: doInBackground turns the network state
 * and the reply of HttpUtil_W3.getNewestVersionInfo into one of the task's own result strings, and
 * onPostExecute turns that string into a dialog on the UI thread. The field dialog1 holds the
 * spinner and then the result dialog, so each step dismisses what it holds before replacing it.
 * Agreeing to update calls upgradeVersion, which starts UpdateService.
 */
package mobile.w3studio.android.da2.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import mobile.w3studio.android.da2.R;
import mobile.w3studio.android.da2.services.UpdateService;
import mobile.w3studio.android.da2.util.HttpUtil_W3;

public class AboutusActivity extends Activity {
	private TextView version4aboutusActivity;
	private ProgressDialog dialog1;

	/**
	 * 新浪微博
	 */
	public void weiboClick(View view) {
		// Hides the soft keyboard for the tapped view's window before handing the URL to whatever
		// app handles ACTION_VIEW for it.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		Uri uri = Uri.parse(HttpUtil_W3.sinaUrl);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}

	/**
	 * 检查更新
	 */
	public void updateClick(View view) {
		// Each tap starts a new task; doInBackground reads no params, so the null argument array
		// is never used.
		new getUpdateInfoAsyncTask().execute((String[]) null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		initialWidget();
	}

	private void initialWidget(){
		version4aboutusActivity = (TextView) findViewById(R.id.version4aboutusActivity);
		// 设置版本号
		PackageManager manager;
		try {
			manager = this.getPackageManager();
			// Flag 0 asks only for the basic PackageInfo, whose versionName comes from the app's
			// manifest; if the lookup fails, the catch only logs and the TextView keeps its layout
			// text.
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String localVersionStr = info.versionName;
			version4aboutusActivity.setText(localVersionStr);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 升级版本
	 */
	public boolean upgradeVersion() {
		// Returns true only when the service was actually started; it returns false with a toast
		// when offline or when the static UpdateService.serviceRunning flag shows an update
		// already under way. The "yes" button uses this value to decide whether to show the
		// download toasts.
		if (!HttpUtil_W3.isNetworkAvailable(this)) {
			Toast.makeText(this, "未检测到网络，请检查网络设置！", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			if (UpdateService.serviceRunning) {
				// Service in running,so return.
				Toast.makeText(this, "版本更新已在进行中！", Toast.LENGTH_SHORT).show();
				return false;
			} else {
				// The explicit class makes UpdateService the only receiver of this intent.
				Intent intent = new Intent(Intent.ACTION_SYNC, null, this,
						UpdateService.class);
				startService(intent);
				return true;
			}
		}
	}

	private class getUpdateInfoAsyncTask extends AsyncTask<String, Void, String>{

		private String GET_NEED = "need";
		private String GET_UN_NEED = "un_need";
		private String GET_FAIL = "fail";
		private String GET_ERROR = "error";
		private String CHECK_FAIL = "check_fail";

		@Override
		protected void onPreExecute() {
			// On the first check dialog1 is still null; the empty catch absorbs the resulting
			// exception.
			try {
				dialog1.dismiss();
			} catch (Exception e) {

			}
			dialog1 = new ProgressDialog(AboutusActivity.this);
			dialog1.setMessage("正在检查更新...");
			dialog1.show();
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				dialog1.dismiss();
			} catch (Exception e) {

			}
			// The user has left the screen, whose window is going: nothing is shown.
			if (isFinishing()) {
				return;
			}

			// result is always one of CHECK_FAIL, GET_FAIL, GET_UN_NEED or GET_NEED from
			// doInBackground, so it is never null here.
			if (result.equalsIgnoreCase(CHECK_FAIL)) {
				// 网络不通
				dialog1 = new ProgressDialog(AboutusActivity.this);
				dialog1.setMessage("连接网络失败了...\n请检查您的网络连接...");
				// A ProgressDialog serves as a plain message box; the empty listener only lets the
				// button close it.
				dialog1.setButton("好的", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
				dialog1.show();
			} else if (result.equalsIgnoreCase(GET_FAIL)) {
				// 获取版本信息失败
				dialog1 = new ProgressDialog(AboutusActivity.this);
				dialog1.setMessage("检查更新失败了...\n请您稍后重试...");
				dialog1.setButton("好的", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
				dialog1.show();
			} else if (result.equalsIgnoreCase(GET_UN_NEED)) {
				// 无需更新
				try {
					dialog1 = new ProgressDialog(AboutusActivity.this);
					dialog1.setMessage("当前已是最新版本！");
					dialog1.setButton("知道了",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					dialog1.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (result.equalsIgnoreCase(GET_NEED)) {
				// 检查到更新
				try {
					dialog1 = new ProgressDialog(AboutusActivity.this);
					dialog1.setMessage("检查到更新，是否立即更新？");
					dialog1.setButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// The download toasts follow only a started update.
							if (upgradeVersion()) {
								Toast.makeText(AboutusActivity.this, "更新包开始下载", Toast.LENGTH_SHORT).show();
								Toast.makeText(AboutusActivity.this, "下载成功后，将会转入安装界面", Toast.LENGTH_SHORT).show();
							}
						}
					});
					dialog1.setButton2("否", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					});
					dialog1.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// The network is checked first, so being offline gives CHECK_FAIL and its own message
			// rather than GET_FAIL. A reply equal to UPDATE_FAIL, any unknown reply, a null reply
			// or any exception all collapse to GET_FAIL and the "try again later" dialog.
			try {
				if (!HttpUtil_W3
						.isNetworkAvailable(AboutusActivity.this)) {
					return CHECK_FAIL;
				}
				String update_state = HttpUtil_W3
						.getNewestVersionInfo(AboutusActivity.this);
				if (update_state != null) {
					if (update_state
							.equalsIgnoreCase(HttpUtil_W3.UPDATE_NEED_ED)) {
						return GET_NEED;
					} else if (update_state
							.equalsIgnoreCase(HttpUtil_W3.UPDATE_NEED_UN)) {
						return GET_UN_NEED;
					} else if (update_state
							.equalsIgnoreCase(HttpUtil_W3.UPDATE_FAIL)) {
						return GET_FAIL;
					} else {
						return GET_FAIL;
					}
				} else {
					return GET_FAIL;
				}
			} catch (Exception e) {
				return GET_FAIL;
			}
		}

	}
}
