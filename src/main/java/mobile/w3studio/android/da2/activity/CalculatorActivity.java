/*
 * Hosts one calculator, held in the static calculatorItem4CalculatorActivity, in a WebView, and
 * keeps its tag and last input in the database through DaoUtil_W3. The static item must be set
 * before the activity is created, because initialWidget reads its name and tag and initialwebView
 * renders it with toHtmlString. The page calls back through a JavaScript object named "Android":
 * setTotalInfoString saves the latest input and alertInfoString shows a message, both posted to
 * the UI thread through handler. The dao opened in initialWidget is closed on back press or on
 * destroy.
 */
package mobile.w3studio.android.da2.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mobile.w3studio.android.da2.R;
import mobile.w3studio.android.da2.item.CalculatorItem;
import mobile.w3studio.android.da2.util.DaoUtil_W3;
import mobile.w3studio.android.da2.util.DialogUtil_W3;
import mobile.w3studio.android.da2.util.HttpUtil_W3;

/**
 * 计算器
 *
 */
public class CalculatorActivity extends Activity {
	/**
	 * The caller sets this static field before starting the activity; the methods here dereference
	 * it without a null check.
	 */
	public static CalculatorItem calculatorItem4CalculatorActivity;

	private TextView title4activityCalculator;
	private WebView webView4activityCalculator;
	private ImageView tag4calculatorActivity;

	private DaoUtil_W3 dao;
	private LayoutInflater layoutInflater;
	private InputMethodManager imm;
	/**
	 * Created during field initialisation on the UI thread, so runnables posted to it from the
	 * JavaScript bridge run on the UI thread.
	 */
	private Handler handler = new Handler();

	private ProgressDialog dialog1;
	private AlertDialog.Builder dialog2;

	/**
	 * 帮助
	 */
	public void helpClick(View view) {
		dialog2 = new AlertDialog.Builder(
				CalculatorActivity.this);
		dialog2.setTitle("帮助");
		// The help text of the current item is wrapped in a custom text view built by
		// DialogUtil_W3.
		dialog2.setView(DialogUtil_W3.getCustomTextView(this,new String(calculatorItem4CalculatorActivity.getHelp_info())));
		dialog2.setNeutralButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {

					}
				});
		dialog2.show();
	}

	/**
	 * 注释
	 */
	public void tagClick(View view) {
		// The layout is inflated with a null parent because it becomes the dialog's content; the
		// edit box is pre-filled only when the item already has a non-empty tag.
		final RelativeLayout relativeLayout = (RelativeLayout) layoutInflater
				.inflate(R.layout.item_tag, null);
		EditText editText = (EditText) relativeLayout
				.findViewById(R.id.editText4itemTag);
		if (null != calculatorItem4CalculatorActivity.getTag()
				&& !calculatorItem4CalculatorActivity.getTag().equals("")) {
			editText.setText(calculatorItem4CalculatorActivity.getTag());
		}
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				CalculatorActivity.this);
		alertDialog.setTitle("注释");
		alertDialog.setView(relativeLayout);
		alertDialog.setPositiveButton("完成",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface,
							int button) {
						// The text is read back when the user taps the button. Both branches write
						// it, even when empty, to the CAL_TABLE_16_CAL_TAG column, and they update
						// the in-memory item and icon only if setStringWithColName returns true. A
						// non-empty tag shows icon_nav_tag_click, and an empty one restores
						// nav_tag. Closing the dialog any other way writes nothing.
						String tagTemp = ((EditText) relativeLayout
								.findViewById(R.id.editText4itemTag)).getText()
								.toString();
						if (tagTemp.length() > 0) {
							if (dao.setStringWithColName(
									calculatorItem4CalculatorActivity.getId(),
									DaoUtil_W3.CAL_TABLE_16_CAL_TAG, tagTemp)) {
								calculatorItem4CalculatorActivity
										.setTag(tagTemp);
								tag4calculatorActivity
										.setBackgroundResource(R.drawable.icon_nav_tag_click);
							}
						} else {
							if (dao.setStringWithColName(
									calculatorItem4CalculatorActivity.getId(),
									DaoUtil_W3.CAL_TABLE_16_CAL_TAG, tagTemp)) {
								calculatorItem4CalculatorActivity
										.setTag(tagTemp);
								tag4calculatorActivity
										.setBackgroundResource(R.drawable.nav_tag);
							}
						}
					}
				});
		alertDialog.show();
	}

    /**
     * 关闭数据库并退出
     */
    private void finishByJs(){
        // Only onBackPressed leads here. onDestroy closes the dao opened in initialWidget when the
        // activity ends another way.
        this.dao.closeDB();
        this.finish();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calculator);
		initialWidget();
		initialwebView();
	}

	private void initialWidget() {
		dao = new DaoUtil_W3(CalculatorActivity.this);
		layoutInflater = getLayoutInflater();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		title4activityCalculator = (TextView) findViewById(R.id.title4activityCalculator);
		title4activityCalculator.setText(calculatorItem4CalculatorActivity.getName());
		webView4activityCalculator = (WebView) findViewById(R.id.webView4activityCalculator);
		tag4calculatorActivity = (ImageView) findViewById(R.id.tag4calculatorActivity);
		// null and "" both count as having no tag.
		if (null != calculatorItem4CalculatorActivity.getTag()
				&& !calculatorItem4CalculatorActivity.getTag().equals("")) {
			tag4calculatorActivity
					.setBackgroundResource(R.drawable.icon_nav_tag_click);
		} else {
			tag4calculatorActivity.setBackgroundResource(R.drawable.nav_tag);
		}
	}

	/*
	 * 初始化WebView
	 */
	private void initialwebView() {
		WebSettings webSet = webView4activityCalculator.getSettings();
		// JavaScript must be on for the page to reach the "Android" interface; disabling the app
		// cache and drawing cache and clearing the cache make each load start without cached page
		// data.
		webSet.setJavaScriptEnabled(true);
		webSet.setAppCacheEnabled(false);
		webSet.setPluginsEnabled(true);
		webSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView4activityCalculator.setDrawingCacheEnabled(false);
		webView4activityCalculator.clearCache(true);
		// The WebViewClient only drives the loading dialog; the WebChromeClient is set below.
		webView4activityCalculator.setWebViewClient(new MyWebViewClient());

		webView4activityCalculator.setScrollbarFadingEnabled(true);
		webView4activityCalculator
				.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        webView4activityCalculator.setWebChromeClient(new WebChromeClient());

        // Page script calls Android.setTotalInfoString(...) and Android.alertInfoString(...).
        // These calls arrive on a WebView background thread, so each method posts its work to
        // handler instead of touching the dao or dialogs directly.
        webView4activityCalculator.addJavascriptInterface(new Object() {
            public void setTotalInfoString(final String totalInfoString) {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // The whole item is rewritten with updateCalculator after its last
                            // input is replaced; failures are only logged, and the page is not
                            // told.
                            calculatorItem4CalculatorActivity
                                    .setLastinput(totalInfoString);
                            dao.updateCalculator(calculatorItem4CalculatorActivity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            public void alertInfoString(final String alertInfoString) {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // Unlike helpClick, this message dialog has no title.
                            dialog2 = new AlertDialog.Builder(
                                    CalculatorActivity.this);
                            dialog2.setView(DialogUtil_W3.getCustomTextView(CalculatorActivity.this, alertInfoString));
                            dialog2.setNeutralButton("确定",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                        }
                                    });
                            dialog2.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, "Android");

		// The generated HTML is loaded from a string, with HttpUtil_W3.httpLocalAddr as base URL
		// so that relative references in it resolve against that address; HttpUtil_W3.sendEncode
		// is its encoding.
		String httpAddr = HttpUtil_W3.httpLocalAddr;
		String content = calculatorItem4CalculatorActivity.toHtmlString();
		webView4activityCalculator.loadDataWithBaseURL(httpAddr, content,
				"text/html", HttpUtil_W3.sendEncode, null);
		
	}

    @Override  
    public void onBackPressed() {
        // Back goes through finishByJs, which closes the dao before finishing; super is not
        // called.
        finishByJs();
    }

    @Override
    protected void onDestroy() {
        dao.closeDB();
        super.onDestroy();
    }

	/**
	 * Shows a cancelable spinner for each page load: onPageStarted replaces dialog1 and hides the
	 * keyboard, and onPageFinished dismisses it. Cancelling the spinner does not stop the load.
	 */
	class MyWebViewClient extends WebViewClient {
		public MyWebViewClient() {
			super();
		}

		@Override
		public void onPageStarted(final WebView view, String url, Bitmap favicon) {
			try {
				// dialog1 is null before the first load; the empty catch absorbs that case.
				dialog1.dismiss();
			} catch (Exception e) {

			}
			try {
				dialog1 = ProgressDialog.show(CalculatorActivity.this, "",
						"正在载入...", true);
				dialog1.setCancelable(true);
				dialog1.show();
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			try {
				dialog1.dismiss();
			} catch (Exception e) {

			}
			super.onPageFinished(view, url);
		}
	}
}
