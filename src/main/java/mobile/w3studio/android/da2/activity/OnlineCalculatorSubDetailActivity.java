/*
 * Shows one online calculator's details and lets the user download or open it. On creation a
 * background task fetches the calculator's metadata for the static mParent and mId, fills the
 * header and help text, and makes both panels visible on success. The download button either
 * offers to open the stored calculator when the static isDownloaded is set, or runs a second task.
 * That task fetches the calculator's HTML and scripts, merges them with the metadata from the
 * first fetch and stores the result through the DAO. Both tasks and the click handler share one
 * dialog field, and mParent and mId must be set before the activity is created.
 */
package mobile.w3studio.android.da2.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URLEncoder;

import mobile.w3studio.android.da2.R;
import mobile.w3studio.android.da2.item.CalculatorItem;
import mobile.w3studio.android.da2.item.OnlineCalculatorItem;
import mobile.w3studio.android.da2.util.DaoUtil_W3;
import mobile.w3studio.android.da2.util.HttpUtil_W3;
import mobile.w3studio.android.da2.util.XMLUtil_W3;

import org.json.JSONObject;

public class OnlineCalculatorSubDetailActivity extends Activity{
	
	private TextView title4activityOnlineCalculatorSubDetail;
	private TextView titleTopBlank4activityOnlineCalculatorSubDetail;
	private TextView subTitleTopBlank4activityOnlineCalculatorSubDetail;
	private TextView detailTopBlank4activityOnlineCalculatorSubDetail;
	private TextView subDetailTopBlank4activityOnlineCalculatorSubDetail;
	private TextView helpinfo4activityOnlineCalculatorSubDetail;
	
	private RelativeLayout downloadButton;
	
	private ImageView imageViewLeftTopBlank4activityOnlineCalculatorSubDetail;
	private ImageView imageViewRightTopBlank4activityOnlineCalculatorSubDetail;
	
	private RelativeLayout topBlank;
	private RelativeLayout bottomBlank;

	/**
	 * Starts empty and is replaced by the detail task's parse result. The download task later
	 * copies its metadata into the stored item, so a download needs a successful detail fetch
	 * first.
	 */
	private OnlineCalculatorItem mOnlineCalculatorItem = new OnlineCalculatorItem();
	
	/**
	 * Static, so these values outlive this instance. This class never assigns mId or mParent; it
	 * only reads them. isDownloaded is set by the download task and decides which branch
	 * downloadClick takes.
	 */
	public static boolean isDownloaded = false;
	public static String mId;
	public static String mParent;
	
	/**
	 * Created in initialWidget and closed both on Back and in onDestroy.
	 */
	private DaoUtil_W3 dao;
	
	/**
	 * With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task is brought forward and
	 * the activities above it, this one included, are finished.
	 */
	public void homeClick(View v){
		Intent intent= new Intent(this,MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(intent);
	}
	/**
	 * When isDownloaded is set, the user is asked whether to launch the stored calculator;
	 * otherwise the download task starts.
	 */
	public void downloadClick(View v){
		if(isDownloaded){
			dialog1 = new ProgressDialog(this);
			dialog1.setMessage("您已下载过当前计算器。\n是否立刻启动计算器？");
			dialog1.setButton("是的", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// CalculatorActivity reads this static field, so it must be assigned before
					// startActivity. The lists mark a calculator downloaded when a stored one has
					// its name and parent, and bundled ones are stored under ids of their own.
					String id = mId;
					// The names are compared case-insensitively within mParent's stored list, and
					// the first match wins. With no match, id keeps mId.
					for(CalculatorItem ci:dao.getCalculatorsList(new String[]{mParent})){
						if(ci.getName().equalsIgnoreCase(mOnlineCalculatorItem.getName())){
							id = ci.getId();
							break;
						}
					}
					CalculatorActivity.calculatorItem4CalculatorActivity = dao.getCalculator(id);
					startActivity(new Intent(OnlineCalculatorSubDetailActivity.this, CalculatorActivity.class));
				}
			});
			dialog1.setButton2("以后再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog1.show();			
			
		}else{
			// The argument order matters: params[0] is the parent and params[1] is the id, and
			// both become URL path segments.
			new getCalculatorMainAsyncTask().execute(mParent,mId);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initialWidget, because its findViewById calls would find
		// nothing without it.
		setContentView(R.layout.activity_onlinecalculator_sub_list_detail);
		initialWidget();
	}
	@Override
	protected void onResume() {
	    super.onResume();
	}
	@Override
	protected void onPause() {
	    super.onPause();
	}

	/**
	 * This is the only dialog reference; each new dialog overwrites it, so only the latest one can
	 * be dismissed from code.
	 */
	private ProgressDialog dialog1;
	
	private void initialWidget() {
		// The DAO is opened before anything else, so the close calls on Back and in onDestroy find
		// it.
		dao = new DaoUtil_W3(this);
		topBlank=(RelativeLayout)findViewById(R.id.topBlank4activityOnlineCalculatorSubDetail);
		bottomBlank=(RelativeLayout)findViewById(R.id.bottomBlank4activityOnlineCalculatorSubDetail);
		title4activityOnlineCalculatorSubDetail=(TextView)findViewById(R.id.title4activityOnlineCalculatorSubDetail);
		imageViewLeftTopBlank4activityOnlineCalculatorSubDetail=(ImageView)findViewById(R.id.imageLeftTopBlank4activityOnlineCalculatorSubDetail);
		imageViewRightTopBlank4activityOnlineCalculatorSubDetail=(ImageView)findViewById(R.id.imageRightTopBlank4activityOnlineCalculatorSubDetail);
		titleTopBlank4activityOnlineCalculatorSubDetail=(TextView)findViewById(R.id.titleTopBlank4activityOnlineCalculatorSubDetail);
		subTitleTopBlank4activityOnlineCalculatorSubDetail=(TextView)findViewById(R.id.subTitleTopBlank4activityOnlineCalculatorSubDetail);
		detailTopBlank4activityOnlineCalculatorSubDetail=(TextView)findViewById(R.id.detailTopBlank4activityOnlineCalculatorSubDetail);
		subDetailTopBlank4activityOnlineCalculatorSubDetail=(TextView)findViewById(R.id.subDetailTopBlank4activityOnlineCalculatorSubDetail);
		helpinfo4activityOnlineCalculatorSubDetail=(TextView)findViewById(R.id.helpinfo4activityOnlineCalculatorSubDetail);
		downloadButton=(RelativeLayout)findViewById(R.id.downloadButton4activityOnlineCalculatorSubDetail);

		// The detail fetch starts as soon as the views are bound.
		new getCalculatorDetailAsyncTask().execute(mParent,mId);
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the database at once; onDestroy closes it when the screen ends another way.
		dao.closeDB();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		dao.closeDB();
		super.onDestroy();
	}

	private class getCalculatorMainAsyncTask extends AsyncTask<String, Void, String>{
		private OnlineCalculatorItem onlineCalculatorItemInTask;
		private String GET_SUCCESS="success";
		private String GET_FAIL="fail";
		private String CHECK_FAIL="check_fail";

		@Override
		protected void onPreExecute() {
			// On the first use dialog1 is still null; the empty catch absorbs that exception, as
			// well as one from an already dismissed dialog.
			try {
				dialog1.dismiss();
			} catch (Exception e) {
			}
			dialog1 = new ProgressDialog(OnlineCalculatorSubDetailActivity.this);
			dialog1.setMessage("正在下载计算器...");
			dialog1.show();
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				dialog1.dismiss();
			} catch (Exception e) {
			}
			// The user has left the screen: its database is closed and its window is going.
			if (isFinishing()) return;
			// The marker strings are compared case-insensitively. A result matching none of the
			// three branches shows nothing.
			if(result.equalsIgnoreCase(CHECK_FAIL)){
				dialog1 = new ProgressDialog(OnlineCalculatorSubDetailActivity.this);
				dialog1.setMessage("连接网络失败了...\n请检查您的网络连接...");
				dialog1.setButton("好的", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog1.show();
			}else if(result.equalsIgnoreCase(GET_FAIL)){
				dialog1 = new ProgressDialog(OnlineCalculatorSubDetailActivity.this);
				dialog1.setMessage("下载计算器失败了...\n请您稍后重试...");
				dialog1.setButton("好的", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog1.show();
			}else if(result.equalsIgnoreCase(GET_SUCCESS)){
				try {
					// Id, name, version, parent, abstracts and help come from the detail fetch,
					// while the HTML and both scripts come from this task's download.
					CalculatorItem calculatorItemTemp=new CalculatorItem();
					
					calculatorItemTemp.setId(mOnlineCalculatorItem.getId());
					calculatorItemTemp.setName(mOnlineCalculatorItem.getName());
					calculatorItemTemp.setVersion(mOnlineCalculatorItem.getVersion());
					calculatorItemTemp.setParent(mOnlineCalculatorItem.getParent());
					calculatorItemTemp.setAbstracts(mOnlineCalculatorItem.getAbstracts());
					// getBytes with no charset uses the platform default, which is UTF-8 on
					// Android.
					calculatorItemTemp.setHelp_info(mOnlineCalculatorItem.getHelpinfo().getBytes());
					calculatorItemTemp.setHtml(onlineCalculatorItemInTask.getHtml());
					calculatorItemTemp.setJs_common(onlineCalculatorItemInTask.getJs_common());
					calculatorItemTemp.setJs_formula(onlineCalculatorItemInTask.getJs_formula());
					
					// On success the flag and the pressed background switch the button so that the
					// next click goes to the launch branch.
					if(dao.addCalculator(calculatorItemTemp)){
						OnlineCalculatorSubDetailActivity.isDownloaded=true;
						downloadButton.setBackgroundResource(R.drawable.bigbutton_click);
						dialog1 = new ProgressDialog(OnlineCalculatorSubDetailActivity.this);
						dialog1.setMessage("下载成功...\n是否立刻启动计算器?");
						dialog1.setButton("是的", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The calculator is looked up by mId, the id the download was
								// requested with.
								CalculatorActivity.calculatorItem4CalculatorActivity = dao.getCalculator(mId);
								startActivity(new Intent(OnlineCalculatorSubDetailActivity.this, CalculatorActivity.class));
							}
						});
						dialog1.setButton2("以后再说", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						dialog1.show();
					}else{
						// On failure the flag is cleared so that the next click retries the
						// download.
						OnlineCalculatorSubDetailActivity.isDownloaded=false;
						downloadButton.setBackgroundResource(R.drawable.bigbutton);
						dialog1 = new ProgressDialog(OnlineCalculatorSubDetailActivity.this);
						dialog1.setMessage("下载失败...\n请您稍后重试...");
						dialog1.setButton("好的", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						dialog1.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// nothing was stored: say so as for a failed download
					onPostExecute(GET_FAIL);
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String resultMark="";
			try {
				// Without a network connection no request is made and the result is CHECK_FAIL.
				if(HttpUtil_W3.isNetworkAvailable(OnlineCalculatorSubDetailActivity.this)){
					// Only the parent is URL-encoded with sendEncode; the id is inserted as is.
					// For example, URLEncoder turns a parent "a b" into "a+b", giving
					// calculatorAddr/a+b/<id>/download.
					String fileURL=HttpUtil_W3.calculatorAddr+"/"+URLEncoder.encode(params[0], HttpUtil_W3.sendEncode)+"/"+params[1]+"/download";
					String jString=HttpUtil_W3.getStringFromURL(fileURL, HttpUtil_W3.sendEncode, null, HttpUtil_W3.GET_METHOD);
					try {
						if(jString!=null && !jString.trim().equalsIgnoreCase("") && !jString.trim().equalsIgnoreCase("null")){
							JSONObject jsonObject=new JSONObject(jString);
							try {
								// The download result stays in this task's field and does not
								// replace mOnlineCalculatorItem, whose metadata is still needed in
								// onPostExecute.
								onlineCalculatorItemInTask=OnlineCalculatorItem.fromJsonObj(jsonObject);
								resultMark=GET_SUCCESS;
							} catch (Exception e) {
								e.printStackTrace();
								resultMark=GET_FAIL;
							}
						}else{
							// A null or blank body, or "null" (no such calculator), is a failure.
							resultMark=GET_FAIL;
						}
					} catch (Exception e) {
						resultMark=GET_FAIL;
					}

				}else{
					resultMark=CHECK_FAIL;
				}
			} catch (Exception e) {
				// This outer catch covers encoding and request exceptions, so any failure before
				// parsing ends as GET_FAIL.
				resultMark=GET_FAIL;
			}
			return resultMark;
		}
		
	}
	
	/**
	 * This mirrors the download task, but requests the detail URL without the /download suffix and
	 * writes its result into mOnlineCalculatorItem.
	 */
	private class getCalculatorDetailAsyncTask extends AsyncTask<String, Void, String>{
		private String GET_SUCCESS="success";
		private String GET_FAIL="fail";
		private String CHECK_FAIL="check_fail";
		
		@Override
		protected void onPreExecute() {
			try {
				dialog1.dismiss();
			} catch (Exception e) {
			}
			dialog1 = new ProgressDialog(OnlineCalculatorSubDetailActivity.this);
			dialog1.setMessage("正在获取计算器详细信息...");
			dialog1.show();
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				dialog1.dismiss();
			} catch (Exception e) {
			}
			if (isFinishing()) return;
			if(result.equalsIgnoreCase(CHECK_FAIL)){
				dialog1 = new ProgressDialog(OnlineCalculatorSubDetailActivity.this);
				dialog1.setMessage("连接网络失败了...\n请检查您的网络连接...");
				dialog1.setButton("好的", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog1.show();
			}else if(result.equalsIgnoreCase(GET_FAIL)){
				dialog1 = new ProgressDialog(OnlineCalculatorSubDetailActivity.this);
				dialog1.setMessage("获取计算器详细信息失败了...\n请您稍后重试...");
				dialog1.setButton("好的", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog1.show();
			}else if(result.equalsIgnoreCase(GET_SUCCESS)){
				try {
					// When isDownloaded is already set on entry, the button shows the pressed
					// background.
					if(isDownloaded){
						downloadButton.setBackgroundResource(R.drawable.bigbutton_click);
					}
					// A calculator flagged as new gets the new-calculator icon, and the right
					// image is shown. Any other calculator gets its parent's middle image, looked
					// up by drawable name.
					if(mOnlineCalculatorItem.getIsnew().equalsIgnoreCase(HttpUtil_W3.NEW_CALCULATOR_PARENT)){
						imageViewLeftTopBlank4activityOnlineCalculatorSubDetail.setBackgroundResource(R.drawable.icon_new_calculator_leftimage_middle);
						imageViewRightTopBlank4activityOnlineCalculatorSubDetail.setVisibility(View.VISIBLE);
					}else{
						// If the image map has no entry for mParent, get returns null, and the
						// NullPointerException is caught below and reported as GET_FAIL. A name
						// with no matching drawable yields 0, and setBackgroundResource(0) clears
						// the background.
						int sourceid = getResources().getIdentifier(
								XMLUtil_W3.getCalImageHashMap(OnlineCalculatorSubDetailActivity.this)
								.get(mParent)
								.get(XMLUtil_W3.Attr_MiddleImage), "drawable", getPackageName());
						imageViewLeftTopBlank4activityOnlineCalculatorSubDetail.setBackgroundResource(sourceid);
					}
					titleTopBlank4activityOnlineCalculatorSubDetail.setText(mOnlineCalculatorItem.getName());
					// The parent is shown in parentheses; for example, a parent "X" is shown as
					// "(X)".
					subTitleTopBlank4activityOnlineCalculatorSubDetail.setText("("+mOnlineCalculatorItem.getParent()+")");
					subDetailTopBlank4activityOnlineCalculatorSubDetail.setText(mOnlineCalculatorItem.getAbstracts());
					helpinfo4activityOnlineCalculatorSubDetail.setText(mOnlineCalculatorItem.getHelpinfo());
					
					// Any exception above skips these two calls, so both panels stay as the layout
					// declared them, and the failure message shows instead.
					topBlank.setVisibility(View.VISIBLE);
					bottomBlank.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
					// Calling itself with GET_FAIL dismisses the dialog again and shows the
					// failure message.
					onPostExecute(GET_FAIL);
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String resultMark="";
			try {
				if(HttpUtil_W3.isNetworkAvailable(OnlineCalculatorSubDetailActivity.this)){
					String fileURL=HttpUtil_W3.calculatorAddr+"/"+URLEncoder.encode(params[0], HttpUtil_W3.sendEncode)+"/"+params[1];
					String jString=HttpUtil_W3.getStringFromURL(fileURL, HttpUtil_W3.sendEncode, null, HttpUtil_W3.GET_METHOD);
					try {
						if(jString!=null && !jString.trim().equalsIgnoreCase("") && !jString.trim().equalsIgnoreCase("null")){
							JSONObject jsonObject=new JSONObject(jString);
							try {
								// This is assigned on the background thread and read in
								// onPostExecute, which AsyncTask runs on the UI thread after this
								// method returns.
								mOnlineCalculatorItem=OnlineCalculatorItem.fromJsonObj(jsonObject);
								resultMark=GET_SUCCESS;
							} catch (Exception e) {
								e.printStackTrace();
								resultMark=GET_FAIL;
							}
						}else{
							resultMark=GET_FAIL;
						}
					} catch (Exception e) {
						resultMark=GET_FAIL;
					}

				}else{
					resultMark=CHECK_FAIL;
				}
			} catch (Exception e) {
				resultMark=GET_FAIL;
			}
			return resultMark;
		}
		
	}
}
