/*
 * Shows the calculators offered online under one parent category and marks the ones already saved
 * locally. Each time the screen resumes, an AsyncTask fetches the list for the static mParent over
 * HTTP, parses it from JSON and, on success, flags entries whose name and parent match rows in the
 * local database before handing the list to the adapter. Tapping a row copies its parent, id and
 * download flag into static fields of OnlineCalculatorSubDetailActivity and opens it. The database
 * helper lives from onCreate until back or destroy.
 */
package mobile.w3studio.android.da2.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;

import mobile.w3studio.android.da2.R;
import mobile.w3studio.android.da2.adapter.OnlineCalculatorSubAdapter;
import mobile.w3studio.android.da2.item.CalculatorItem;
import mobile.w3studio.android.da2.item.OnlineCalculatorItem;
import mobile.w3studio.android.da2.util.DaoUtil_W3;
import mobile.w3studio.android.da2.util.HttpUtil_W3;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineCalculatorSubActivity extends Activity{
	private OnlineCalculatorSubAdapter onlineCalculatorAdapter;
	private ListView listView4activityOnlineCalculatorSub;
	private TextView title4activityOnlineCalculatorSub;

	private LayoutInflater layoutInflater;

	private DaoUtil_W3 dao;
	private ProgressDialog dialog1;
	
	/**
	 * Must hold the category before this activity is created, since onCreate uses it for the title
	 * and each fetch uses it for the request and the local query.
	 */
	public static String mParent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onlinecalculator_sub_list);

		this.initialWidget();
		this.initialList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so the list and its downloaded marks are
		// refreshed after returning from the detail screen.
		new getSubCalculatorsAsyncTask().execute(mParent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void initialWidget(){
		dao = new DaoUtil_W3(OnlineCalculatorSubActivity.this);
		
		layoutInflater = getLayoutInflater();
		
		title4activityOnlineCalculatorSub = (TextView) findViewById(R.id.title4activityOnlineCalculatorSub); 
		// Prepends the category to the title text from the layout, so parent "X" with layout text
		// "Y" shows "XY".
		title4activityOnlineCalculatorSub.setText(mParent + title4activityOnlineCalculatorSub.getText().toString());
		listView4activityOnlineCalculatorSub = (ListView) findViewById(R.id.listView4activityOnlineCalculatorSub);
	}

	private void initialList() {
		this.onlineCalculatorAdapter = new OnlineCalculatorSubAdapter(OnlineCalculatorSubActivity.this,
				new ArrayList<OnlineCalculatorItem>());
		this.listView4activityOnlineCalculatorSub.setAdapter(this.onlineCalculatorAdapter);
		this.listView4activityOnlineCalculatorSub.setOnItemClickListener(itemClickListener);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// Relies on the adapter's list having the same order as the visible rows, so position
			// maps straight to an item.
			OnlineCalculatorItem onlineCalculatorItem = onlineCalculatorAdapter.getOnlineCalculatorItems()
					.get(position);
			
			OnlineCalculatorSubDetailActivity.mParent = onlineCalculatorItem.getParent();
			OnlineCalculatorSubDetailActivity.mId = onlineCalculatorItem.getId();
			// A null flag counts as not downloaded; the comparison ignores case.
			if(onlineCalculatorItem.getIsDownloaded() != null && onlineCalculatorItem.getIsDownloaded().equalsIgnoreCase(OnlineCalculatorItem.DOWNLOAD_ED)){
				OnlineCalculatorSubDetailActivity.isDownloaded = true;
			}else{
				OnlineCalculatorSubDetailActivity.isDownloaded = false;
			}
			
			// The static fields above are set before the start call, because the detail activity
			// reads them rather than Intent extras.
			startActivity(new Intent(OnlineCalculatorSubActivity.this, OnlineCalculatorSubDetailActivity.class));
		}
	};
	
	@Override
	public void onBackPressed(){
		// Back closes the database at once; onDestroy closes it when the activity ends another way.
		dao.closeDB();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		dao.closeDB();
		super.onDestroy();
	}
	
	private class getSubCalculatorsAsyncTask extends AsyncTask<String, Void, String> {

		private String GET_SUCCESS = "success";
		private String GET_FAIL = "fail";
		private String CHECK_FAIL = "check_fail";

		/**
		 * Filled by doInBackground and read in onPostExecute after it finishes; each resume
		 * creates a new task, so results never pile up across fetches.
		 */
		private ArrayList<OnlineCalculatorItem> arrayList = new ArrayList<OnlineCalculatorItem>();

		@Override
		protected void onPreExecute() {
			try{
				// Closes a dialog left from an earlier fetch; on the first run dialog1 is null and
				// the thrown exception is swallowed.
				dialog1.dismiss();
			}catch(Exception ex){}
			dialog1 = new ProgressDialog(OnlineCalculatorSubActivity.this);
			dialog1.setMessage("正在获取计算器列表...");
			dialog1.show();
		}

		@Override
		protected void onPostExecute(String result) {
			try{
				dialog1.dismiss();
			}catch(Exception ex){}
			// The user has left the screen: its database is closed and its window is going.
			if (isFinishing()) return;
			
			if (result.equalsIgnoreCase(CHECK_FAIL)) {
				Toast.makeText(OnlineCalculatorSubActivity.this, "连接网络失败了...\n请检查您的网络连接...", Toast.LENGTH_SHORT).show();
			} else if (result.equalsIgnoreCase(GET_FAIL)) {
				dialog1 = new ProgressDialog(OnlineCalculatorSubActivity.this);
				dialog1.setMessage("获取计算器列表失败了...\n请您稍后重试...");
				dialog1.setButton("好的", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {}});
				dialog1.show();
			} else if (result.equalsIgnoreCase(GET_SUCCESS)) {
				// A successful but empty result leaves the adapter showing whatever it held
				// before.
				if(arrayList != null && arrayList.size() > 0){
					ArrayList<CalculatorItem> calculatorItems = dao.getCalculatorsList(new String[]{mParent});
					if(calculatorItems != null && calculatorItems.size() > 0){
						for(OnlineCalculatorItem oci : arrayList){
							for(CalculatorItem ci : calculatorItems){
								// Name and parent must both match, ignoring case; the inner loop
								// stops at the first match, so each online item is compared at
								// most once per local row.
								if(ci.getName().equalsIgnoreCase(oci.getName()) && ci.getParent().equalsIgnoreCase(oci.getParent())){
									oci.setIsDownloaded(OnlineCalculatorItem.DOWNLOAD_ED);
									break;
								}
							}
						}
					}
					onlineCalculatorAdapter.setOnlineCalculatorItems(arrayList);
				}
			}

		}

		@Override
		protected String doInBackground(String... params) {
			String result = GET_FAIL;

			try {
				if (!HttpUtil_W3.isNetworkAvailable(OnlineCalculatorSubActivity.this)) {
					result = CHECK_FAIL;
				} else {
					// The category is URL-encoded and appended as a path segment, so parent "a b"
					// requests calculatorAddr + "/a+b".
					String url = HttpUtil_W3.calculatorAddr + "/"
							+ URLEncoder.encode(params[0], HttpUtil_W3.sendEncode);
					String jString = HttpUtil_W3.getStringFromURL(url, HttpUtil_W3.sendEncode, null,
							HttpUtil_W3.GET_METHOD);

					try {
						if (jString != null && !jString.trim().equalsIgnoreCase("")
								&& !jString.trim().equalsIgnoreCase("null")) {
							JSONObject jsonObject = new JSONObject(jString);
							try {
								// The server may send calculatorItem as an array or as a single
								// object; the array form is tried first and the object form only
								// when it throws.
								JSONArray jsonArray = jsonObject.getJSONArray("calculatorItem");

								// JSONArray类型
								for (int i = 0; i < jsonArray.length(); i++) {
									OnlineCalculatorItem onlineCalculatorItem = OnlineCalculatorItem
											.fromJsonObj((JSONObject) jsonArray.get(i));
									arrayList.add(onlineCalculatorItem);
								}
								result = GET_SUCCESS;
							} catch (Exception ex) {
								try {
									JSONObject jsonobj = jsonObject.getJSONObject("calculatorItem");

									// JSONObject类型
									OnlineCalculatorItem onlineCalculatorItem = OnlineCalculatorItem
											.fromJsonObj(jsonobj);
									arrayList.add(onlineCalculatorItem);
									result = GET_SUCCESS;
								} catch (Exception exx) {
									exx.printStackTrace();
									result = GET_FAIL;
								}
							}
						}else{
							// A body that is exactly "null" ignoring case is treated as success
							// with no items; an empty body gives GET_FAIL.
							result = jString.equalsIgnoreCase("null") ? GET_SUCCESS : GET_FAIL;
						}
					} catch (Exception ex) {
						result = GET_FAIL;
					}
				}
			} catch (Exception e) {
				result = GET_FAIL;
			}

			return result;
		}
	}
}
