/*
 * Searches the server for calculators matching the static mParent, used as the query text, and
 * lists the results. Each onResume starts a new getSearchCalculatorsAsyncTask. Its doInBackground
 * fetches and parses JSON into the task's own list and returns a status string. onPostExecute then
 * runs on the UI thread: it either shows a failure message or marks results that already exist
 * locally before giving them to the adapter. Tapping a result passes its parent, id and downloaded
 * flag through static fields of OnlineCalculatorSubDetailActivity and opens that screen.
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

public class OnlineCalculatorSearchActivity extends Activity {
	
	/**
	 * Static and set by the launching code before startActivity; it becomes both the title suffix
	 * and the search term.
	 */
	public static String mParent;
	private LayoutInflater layoutInflater;
	private ListView listView4activityOnlineCalculatorSearch;
	private TextView title4activityOnlineCalculatorSearch;
	private ProgressDialog dialog1;
	
	private DaoUtil_W3 dao;
	
	private OnlineCalculatorSubAdapter onlineCalculatorAdapter;
	 
	 @Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_onlinecalculator_search_list);
			
			initialWidget();
			initialList();
	 }
	 
	 @Override
		protected void onResume() {
			super.onResume();
			// A fresh task is created each time because an AsyncTask instance can execute only
			// once, so every return to this screen searches again and refreshes the downloaded
			// marks.
			new getSearchCalculatorsAsyncTask().execute(new String[]{mParent});
	 }
		
	 @Override
		protected void onPause() {
			super.onPause();
	 }
	 
	 private void initialWidget(){
		 dao = new DaoUtil_W3(this);
		 layoutInflater = this.getLayoutInflater();
		 
		 title4activityOnlineCalculatorSearch = (TextView)this.findViewById(R.id.title4activityOnlineCalculatorSearch);
		 // Appends the search term to the title text from the layout.
		 title4activityOnlineCalculatorSearch.setText(
				 title4activityOnlineCalculatorSearch.getText().toString()+mParent);
		 listView4activityOnlineCalculatorSearch = (ListView)this.findViewById(R.id.listView4activityOnlineCalculatorSearch);
		 
	 }
	 
	 private void initialList(){
		// Starts empty; only a successful search with at least one result replaces its contents.
		onlineCalculatorAdapter = new OnlineCalculatorSubAdapter(this, new ArrayList<OnlineCalculatorItem>());
		listView4activityOnlineCalculatorSearch.setAdapter(onlineCalculatorAdapter);
		
		listView4activityOnlineCalculatorSearch.setOnItemClickListener(itemClickListener);
	 }
	 
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			OnlineCalculatorItem onlineCalculatorItem = onlineCalculatorAdapter.getOnlineCalculatorItems().get(position);
			// The hand-off uses static fields, so all three are assigned before startActivity.
			OnlineCalculatorSubDetailActivity.mParent = onlineCalculatorItem.getParent();
			OnlineCalculatorSubDetailActivity.mId = onlineCalculatorItem.getId();
			// A null flag counts as not downloaded; only DOWNLOAD_ED, in any casing, counts as
			// downloaded.
			if(onlineCalculatorItem.getIsDownloaded() != null &&
					onlineCalculatorItem.getIsDownloaded().equalsIgnoreCase(OnlineCalculatorItem.DOWNLOAD_ED))
				OnlineCalculatorSubDetailActivity.isDownloaded = true;
			else
				OnlineCalculatorSubDetailActivity.isDownloaded = false;
			OnlineCalculatorSearchActivity.this.startActivity(new Intent(OnlineCalculatorSearchActivity.this,OnlineCalculatorSubDetailActivity.class));
		}
	};
	 
	 @Override
     public void onBackPressed() {  
		 dao.closeDB();
		 super.onBackPressed(); 
	 }
	 
	 @Override
		protected void onDestroy() {
			dao.closeDB();
			super.onDestroy();
	 }
	
	private class getSearchCalculatorsAsyncTask extends AsyncTask<String, Void, String>
	{
		/**
		 * doInBackground returns only one of these three, and onPostExecute matches them while
		 * ignoring case.
		 */
		private String GET_SUCCESS = "success";
		private String GET_FAIL = "fail";
		private String CHECK_FAIL = "check_fail";
		/**
		 * Filled on the background thread and read in onPostExecute, which AsyncTask runs only
		 * after doInBackground has finished.
		 */
		private ArrayList<OnlineCalculatorItem> arrayList = new ArrayList<OnlineCalculatorItem>(); 
		
		@Override
		protected void onPreExecute() {
			try {
				dialog1.dismiss();
			} catch (Exception e) {}
			// Any earlier progress dialog is closed first, so repeated resumes do not stack
			// dialogs.
			dialog1 = new ProgressDialog(OnlineCalculatorSearchActivity.this);
			dialog1.setMessage("正在获取计算器列表...");
			dialog1.show();
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				dialog1.dismiss();
			} catch (Exception e) {}
			// The user has left the screen: its database is closed and its window is going.
			if (isFinishing()) return;
			if(result.equalsIgnoreCase(CHECK_FAIL))
			{
				Toast.makeText(
						OnlineCalculatorSearchActivity.this,
						"连接网络失败了...\n请检查您的网络连接...",
						Toast.LENGTH_SHORT).show();
			}
			else if(result.equalsIgnoreCase(GET_FAIL))
			{
				// The failure notice reuses a ProgressDialog with one button, which only closes
				// it.
				dialog1 = new ProgressDialog(OnlineCalculatorSearchActivity.this);
				dialog1.setMessage("获取计算器列表失败了...\n请您稍后重试...");
				dialog1.setButton("好的",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}
					});
				dialog1.show();
			}
			else if(result.equalsIgnoreCase(GET_SUCCESS))
			{
				// An empty result leaves the adapter's previous rows in place.
				if(arrayList != null && arrayList.size() > 0)
				{
					ArrayList<CalculatorItem> calculatorItems = 
							dao.getCalculatorsList(null);
					// Matches local and online calculators by name and parent, both ignoring case;
					// e.g. an online "Loan" under "Finance" is marked DOWNLOAD_ED if a local
					// "loan" under "FINANCE" exists, and the inner break stops at the first match.
					if(calculatorItems != null && calculatorItems.size() > 0)
					{
						for(OnlineCalculatorItem oci : arrayList)
						{
							for(CalculatorItem ci : calculatorItems)
							{
								if(ci.getName().equalsIgnoreCase(oci.getName())
										&& ci.getParent().equalsIgnoreCase(oci.getParent())
										)
								{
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
			try {
				// With no network, the task returns CHECK_FAIL without making a request, which
				// leads to the toast rather than the retry dialog.
				if(!HttpUtil_W3.isNetworkAvailable(OnlineCalculatorSearchActivity.this))
				{
					return CHECK_FAIL;
				}
				
				// The term is URL-encoded with sendEncode and appended as a path segment of
				// searchAddr, so spaces and non-ASCII text stay intact in the request.
				String url = HttpUtil_W3.searchAddr+"/"+URLEncoder.encode(params[0],HttpUtil_W3.sendEncode);
				String jString = HttpUtil_W3.getStringFromURL(url, HttpUtil_W3.sendEncode,null,HttpUtil_W3.GET_METHOD);
				
				try {
					// A blank body, or one that trims to "null", skips parsing.
					if(jString != null && !jString.trim().equalsIgnoreCase("") && !jString.trim().equalsIgnoreCase("null"))
					{

						JSONObject jsonObject = new JSONObject(jString);
						// the server sends either an array or a single object under "calculatorItem"
						try {
							JSONArray jsonArray = jsonObject.getJSONArray("calculatorItem");
							for(int i=0; i<jsonArray.length(); i++)
							{
								OnlineCalculatorItem onlineCalculatorItem = 
										OnlineCalculatorItem.fromJsonObj((JSONObject)jsonArray.get(i));
								arrayList.add(onlineCalculatorItem);
							}
							return GET_SUCCESS;
						} catch (Exception e) {	
							try {
								JSONObject jsonobj = jsonObject.getJSONObject("calculatorItem");
								OnlineCalculatorItem onlineCalculatorItem = 
										OnlineCalculatorItem.fromJsonObj(jsonobj);
								arrayList.add(onlineCalculatorItem);
								return GET_SUCCESS;
							} catch (Exception e2) {
								e2.printStackTrace();
							}

						}
					}
					else if(jString.equalsIgnoreCase("null"))
						return GET_SUCCESS;
				} catch (Exception e) {}
			} catch (Exception e) {}
			// Every network or parse exception ends here as GET_FAIL, whereas a body that is
			// exactly "null" returns success with an empty list.
			return GET_FAIL;
		}
	}
}
