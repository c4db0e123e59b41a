/*
 * Sends the user's feedback text and an unchecked email field to HttpUtil_W3.feedbackAddr as a
 * POST form. submitClick rejects blank text; then sendContentAsyncTask shows a spinner, encodes
 * both fields in doInBackground, and maps the server's reply to CHECK_FAIL, GET_SUCCESS or
 * GET_FAIL, which onPostExecute shows as a dialog. Only the success dialog's button closes the
 * activity, so after a failure the form stays filled and can be sent again.
 */
package mobile.w3studio.android.da2.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.net.URLEncoder;

import mobile.w3studio.android.da2.R;
import mobile.w3studio.android.da2.item.OnlineCalculatorItem;
import mobile.w3studio.android.da2.util.HttpUtil_W3;

public class FeedbackActivity extends Activity {

	private EditText email4feedbackActivity;
	private EditText content4feedbackActivity;

	private ProgressDialog dialog1;

	/**
	 * 反馈
	 */
	public void submitClick(View view) {
		// trim() makes whitespace-only feedback count as empty; the email field is not checked.
		if (content4feedbackActivity.getText().toString().trim().equals("")) {
			Toast.makeText(this, "您还没填意见呢", Toast.LENGTH_SHORT).show();
		} else {
			new sendContentAsyncTask().execute((String[]) null);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initialWidget();
	}

	private void initialWidget() {
		email4feedbackActivity = (EditText) findViewById(R.id.email4feedbackActivity);
		content4feedbackActivity = (EditText) findViewById(R.id.content4feedbackActivity);
	}

	private class sendContentAsyncTask extends AsyncTask<String, Void, String> {
		private OnlineCalculatorItem onlineCalculatorItemInTask;

		private String GET_SUCCESS = "success";
		private String GET_FAIL = "fail";
		private String GET_ERROR = "error";

		private String CHECK_FAIL = "check_fail";

		@Override
		protected void onPreExecute() {
			try {
				// dialog1 is null on the first submit; the empty catch absorbs that case.
				dialog1.dismiss();
			} catch (Exception e) {

			}
			dialog1 = new ProgressDialog(FeedbackActivity.this);
			dialog1.setMessage("正在反馈...");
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

			// result is one of CHECK_FAIL, GET_FAIL or GET_SUCCESS; GET_FAIL covers every server
			// reply except success.
			if (result.equalsIgnoreCase(CHECK_FAIL)) {
				// 网络不通
				dialog1 = new ProgressDialog(FeedbackActivity.this);
				dialog1.setMessage("连接网络失败了...\n请检查您的网络连接...");
				dialog1.setButton("好的", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
				dialog1.show();
			} else if (result.equalsIgnoreCase(GET_FAIL)) {
				// 反馈失败
				dialog1 = new ProgressDialog(FeedbackActivity.this);
				dialog1.setMessage("反馈失败了...\n请您稍后重试...");
				dialog1.setButton("好的", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
				dialog1.show();
			} else if (result.equalsIgnoreCase(GET_SUCCESS)) {
				// 反馈成功
				try {
					dialog1 = new ProgressDialog(FeedbackActivity.this);
					dialog1.setMessage("反馈成功！\n谢谢您提出的宝贵意见(建议)！");
					dialog1.setButton("知道了",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Finishing here keeps the form on screen until the user
									// acknowledges the success message.
									FeedbackActivity.this.finish();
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
			try {
				if (!HttpUtil_W3
						.isNetworkAvailable(FeedbackActivity.this)) {
					return CHECK_FAIL;
				}

				String url = HttpUtil_W3.feedbackAddr;
				// Builds a form-encoded body with each value URL-encoded in
				// HttpUtil_W3.sendEncode. For example, content "a b&c" and email "x@y" become
				// "a+b%26c" and "x%40y", joined as feedbackContent=…&feedbackEmail=… with the
				// names taken from HttpUtil_W3.
				String parStr = HttpUtil_W3.feedbackContent
						+ "="
						+ URLEncoder.encode(content4feedbackActivity.getText()
								.toString(), HttpUtil_W3.sendEncode) + "&"
						+ HttpUtil_W3.feedbackEmail
						+ "="
						+ URLEncoder.encode(email4feedbackActivity.getText()
								.toString(), HttpUtil_W3.sendEncode);
				String jString = HttpUtil_W3.getStringFromURL(url,
						HttpUtil_W3.sendEncode, parStr,
						HttpUtil_W3.POST_METHOD);
				try {
					// Only a reply equal to "success" after trimming, ignoring case, counts as
					// success. Any other reply, a null reply (which ends in the inner catch) or an
					// exception gives GET_FAIL.
					if (jString != null && jString.trim().equalsIgnoreCase(GET_SUCCESS)) {
						return GET_SUCCESS;
					} else if (jString.equalsIgnoreCase(GET_FAIL)) {
						return GET_FAIL;
					} else if (jString.equalsIgnoreCase(GET_ERROR)) {
						return GET_FAIL;
					} else {
						return GET_FAIL;
					}
				} catch (Exception e) {
					return GET_FAIL;
				}
			} catch (Exception e) {
				return GET_FAIL;
			}
		}
	}
}
