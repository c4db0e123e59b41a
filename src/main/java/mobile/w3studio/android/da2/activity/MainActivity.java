/*
 * Runs the app's main screen: three swipeable pages in a ViewFlow, with the signed-calculator list
 * at index 0, the local category grid at index 1 and the online page at index 2. onCreate must
 * call initialWidgets before initialViews, because building the pages reads dao and
 * parentsHashMap, and the order of the initialView* calls fixes each page's index in views.
 * viewSwitchListener reacts to each page change. It reloads the signed list, hides wizard overlays
 * according to stored dictionary flags, or starts and retries a background fetch of the newest
 * calculators. That fetch reports back to baseHandler on the main thread through the isGetNewst
 * state. dialog1 and dialog2 are shared by all handlers and replaced on each use, so most paths
 * first try to dismiss dialog1.
 */
package mobile.w3studio.android.da2.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.w3studio.viewflow.widget.CircleFlowIndicator;
import com.w3studio.viewflow.widget.ViewFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import mobile.w3studio.android.da2.R;
import mobile.w3studio.android.da2.adapter.LocalViewAdapter;
import mobile.w3studio.android.da2.adapter.MainActivityAdapter;
import mobile.w3studio.android.da2.adapter.NormalCalculatorAdapter;
import mobile.w3studio.android.da2.adapter.OnlineCalculatorAdapter;
import mobile.w3studio.android.da2.item.CalculatorItem;
import mobile.w3studio.android.da2.item.DictItem;
import mobile.w3studio.android.da2.item.OnlineCalculatorItem;
import mobile.w3studio.android.da2.services.CheckVersionService;
import mobile.w3studio.android.da2.util.DaoUtil_W3;
import mobile.w3studio.android.da2.util.DialogUtil_W3;
import mobile.w3studio.android.da2.util.HttpUtil_W3;
import mobile.w3studio.android.da2.util.XMLUtil_W3;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every callback here runs on the main thread except the Runnable started for page 2, which talks
 * to the UI only through baseHandler messages.
 */
public class MainActivity extends Activity{
	/* member fields */
	//views
	private ViewFlow viewflow4mainActivity;
	private CircleFlowIndicator circleFlowIndicator4mainActivity;
	private MainActivityAdapter mainActivityAdapter;
	/**
	 * Pages in display order, filled by initialViewNormalCalculator, initialViewLocalCalculator
	 * and initialViewOnlineCalculator; the ViewFlow position passed to onSwitched is an index into
	 * this list.
	 */
	private ArrayList<View> views = new ArrayList<View>();
	private LayoutInflater mInflater;
		//view NormalCalculator
		private View viewNormalCalculator;
		private ListView listView4viewNormalCalculator;
		private NormalCalculatorAdapter normalCalculatorAdapter;
		//view LocalCalculator
		private View viewLocalCalculator;
		/**
		 * Wizard overlays on the local page; onSwitched at position 1 only ever sets them to GONE,
		 * never back to visible.
		 */
		private RelativeLayout firstWizard4viewLocalCalculator;
		private RelativeLayout leftWizard4viewLocalCalculator;
		private RelativeLayout rightWizard4viewLocalCalculator;
		private GridView gridView4viewLocalCalculator;
		private LocalViewAdapter localViewAdapter;
		/**
		 * Loaded once in initialWidgets and shared by the local and online adapters; as a
		 * LinkedHashMap its key order is insertion order, so arrays built from keySet index the
		 * same way each time.
		 */
		private LinkedHashMap<String, LinkedHashMap<String, String>> parentsHashMap;
		private String[] parentsList;
		//view OnlineCalculator
		private View viewOnlineCalculator;
		private ListView listView4viewOnlineCalculator;
		private OnlineCalculatorAdapter onlineCalculatorAdapter;
		
	//pop up menu view
	private PopupWindow popupWindow = null;
	
	//dialogs
	private ProgressDialog dialog1;
	/**
	 * Each dialog builds a new builder here; the local search's not-found path reuses the current
	 * one to show a second dialog.
	 */
	private AlertDialog.Builder dialog2;
	
	//dao
	private DaoUtil_W3 dao;
	
	//others
	private InputMethodManager imm;
	
	
	//handler message codes
    private final int finishedGetNewst = 3134;
    /**
     * Distinct what-codes for baseHandler, one for each outcome of the online fetch.
     */
    private final int finishedGetNewst_fail = 3135;
    private final int checknetwork_fail = 3136;
    /**
     * Null until page 2 is first shown with a network; the Runnable is kept so a retry can run it
     * again on a new Thread.
     */
    private Thread getOnlineCalculatorsThread = null;
    private Runnable getOnlineCalculatorsRunnable = null;
    //0 = pending, 1 = loaded, -1 = load failed, -2 = no network
    private int isGetNewst=0;
    /**
     * Created during construction on the main thread with the no-arg constructor, so it binds to
     * that thread's looper and handleMessage may touch views.
     */
    private Handler baseHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Each case first dismisses dialog1 inside a try, because it may be null or already
			// closed; both failures are swallowed.
			switch(msg.what){
	    	case finishedGetNewst:
	    		try{dialog1.dismiss();}catch(Exception ex){}
	    		isGetNewst = 1;
	    		// In the shown code every finishedGetNewst message carries an
	    		// ArrayList<OnlineCalculatorItem>, possibly empty, so this unchecked cast holds.
	    		onlineCalculatorAdapter.setNewCalculators((ArrayList<OnlineCalculatorItem>)msg.obj);
	    		break;
	    	case finishedGetNewst_fail:
	    		try{dialog1.dismiss();}catch(Exception ex){}
	    		isGetNewst = -1;
	    		// Reuses a ProgressDialog as a plain message box whose one button only closes it;
	    		// isGetNewst = -1 makes the next visit to page 2 retry.
	    		dialog1 = new ProgressDialog(MainActivity.this);
	    		dialog1.setMessage("获取最新计算器列表失败了...\n请您稍后重试...");
	    		dialog1.setButton("好的", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
	    		});
	    		dialog1.show();
	    		break;
	    	case checknetwork_fail:
	    		try{dialog1.dismiss();}catch(Exception ex){}
	    		// -2 also makes the next visit to page 2 start a new fetch.
	    		isGetNewst = -2;
	    		Toast.makeText(MainActivity.this, "连接网络失败了...\n请检查您的网络连接...", Toast.LENGTH_SHORT).show();
	    		break;
	    	default:
	    		break;
	    	}
		}
    };
	
	//page switch listener
    private ViewFlow.ViewSwitchListener viewSwitchListener = new ViewFlow.ViewSwitchListener() {
		public void onSwitched(View view, int position) {
			if(position == 0){
				//invalidate normalCalculatorAdapter
				try{dialog1.dismiss();}catch(Exception ex){}
    			// Reloads the signed list from dao every time page 0 comes into view, rather than
    			// keeping the list built in initialViewNormalCalculator.
    			normalCalculatorAdapter.setCalculatorItems(dao.getSignedCalculatorsList());
    			// Records the first visit to page 0 as the LEFT_WIZARD_ED flag, written only if
    			// absent; page 1 reads it to hide the left hint.
    			if(dao.getDictItem(DaoUtil_W3.LEFT_WIZARD_ED) == null){
    				dao.setDictItemWithName(DaoUtil_W3.LEFT_WIZARD_ED);
    			}
			} else if(position == 1){
				//start wizard
				try{dialog1.dismiss();}catch(Exception ex){}
				DictItem left_wizardItem = dao.getDictItem(DaoUtil_W3.LEFT_WIZARD_ED);
				DictItem right_wizardItem = dao.getDictItem(DaoUtil_W3.RIGHT_WIZARD_ED);
				// Example: left flag set and right flag missing hides only the left overlay, and
				// both stay shown when neither is set; only with both flags does the first overlay
				// go.
				if(left_wizardItem == null || right_wizardItem==null){
					if(left_wizardItem!=null){leftWizard4viewLocalCalculator.setVisibility(View.GONE);}
					if(right_wizardItem!=null){rightWizard4viewLocalCalculator.setVisibility(View.GONE);}
				} else {
					firstWizard4viewLocalCalculator.setVisibility(View.GONE);
				}
			} else if(position == 2){
				try{dialog1.dismiss();}catch(Exception ex){}
				// A fresh dialog on each visit; it is shown only in the branches below, so with no
				// network it is created but never displayed.
				dialog1 = new ProgressDialog(MainActivity.this);
				if (!HttpUtil_W3.isNetworkAvailable(MainActivity.this)) {
    				//no internet
    				Toast.makeText(MainActivity.this, "您似乎未连接到网络...", Toast.LENGTH_SHORT).show();
    			} else {
    				//have internet
    				dialog1.setMessage("正在获取最新计算器...");
    				if(getOnlineCalculatorsThread == null){
    					// The assignment inside the constructor argument stores the Runnable in
    					// getOnlineCalculatorsRunnable while creating the first thread, so a later
    					// retry can reuse it.
    					getOnlineCalculatorsThread = new Thread(getOnlineCalculatorsRunnable = new Runnable() {
							@Override
							public void run() {
								// Network is checked again on the worker, because it can change
								// between the listener's check and the moment the thread runs.
								if (!HttpUtil_W3.isNetworkAvailable(MainActivity.this)) {
				    				//no internet
				    				Message message = baseHandler.obtainMessage();
									message.what = checknetwork_fail;
									baseHandler.sendMessage(message);
				    				return ;
				    			} else {
				    				//have internet
				    			String urlStr = HttpUtil_W3.calculatorAddr + "/" + HttpUtil_W3.NEW_CALCULATOR_PARENT;
								String resultStr = HttpUtil_W3.getStringFromURL(urlStr, HttpUtil_W3.sendEncode, null, HttpUtil_W3.GET_METHOD);
								try {
									// A body that is literally "null" after trimming counts as
									// success with an empty list, while a null or blank body
									// counts as a failed load.
									if(resultStr == null || resultStr.trim().equalsIgnoreCase("") || resultStr.trim().equalsIgnoreCase("null")){
										if(resultStr != null && resultStr.trim().equalsIgnoreCase("null")){
											Message message = baseHandler.obtainMessage();
											message.what = finishedGetNewst;
											message.obj = new ArrayList<OnlineCalculatorItem>();
											baseHandler.sendMessage(message);
										} else {
											Message message = baseHandler.obtainMessage();
											message.what = finishedGetNewst_fail;
											baseHandler.sendMessage(message);
										}
									} else {
										// If the body is not a JSON object, the outer catch reports
										// a failed load.
										JSONObject tempObj = new JSONObject(resultStr);
										try {
											ArrayList<OnlineCalculatorItem> calArrayList = new ArrayList<OnlineCalculatorItem>();
											// Normal shape: calculatorItem is an array, and each
											// element becomes one OnlineCalculatorItem in server
											// order.
											JSONArray jsonArray = tempObj.getJSONArray("calculatorItem");
											for(int i=0; i<jsonArray.length(); i++)
											{
												OnlineCalculatorItem calItem = OnlineCalculatorItem.fromJsonObj((JSONObject)jsonArray.get(i));
												calArrayList.add(calItem);
											}
											Message message = baseHandler.obtainMessage();
											message.what = finishedGetNewst;
											message.obj = calArrayList;
											baseHandler.sendMessage(message);
										} catch(Exception ex){
											//a single item comes as an object instead of an array
											try {
												ArrayList<OnlineCalculatorItem> calArrayList = new ArrayList<OnlineCalculatorItem>();
												// getJSONObject on the same key covers the
												// single-object form; if this fails as well, the
												// load is reported as failed.
												JSONObject obj = tempObj.getJSONObject("calculatorItem");
												OnlineCalculatorItem calItem = OnlineCalculatorItem.fromJsonObj(obj);
												calArrayList.add(calItem);
												
												Message message = baseHandler.obtainMessage();
												message.what = finishedGetNewst;
												message.obj = calArrayList;
												baseHandler.sendMessage(message);
											} catch(Exception ex2){
												Message message = baseHandler.obtainMessage();
												message.what = finishedGetNewst_fail;
												baseHandler.sendMessage(message);
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
									// Reached when resultStr is not a JSON object, or when sending
									// a message throws; the UI then sees the same failure path as
									// an unparseable item.
									baseHandler.sendEmptyMessage(finishedGetNewst_fail);
								}
				    			}
							}
						});
    					getOnlineCalculatorsThread.start();
    					// Cancelable, so the user can close the spinner; the fetch keeps running,
    					// and its result still reaches baseHandler.
    					dialog1.setCancelable(true);
        				dialog1.show();
    					
    				} else {
    					// 0 means the first thread is still running: the new dialog is shown, and
    					// the handler will dismiss it when the result arrives. With 1 (loaded),
    					// nothing is shown and the list stays as it is.
    					if(isGetNewst==0){
    						dialog1.setCancelable(true);
            				dialog1.show();
    					}else if(isGetNewst==-1 || isGetNewst==-2){
	    					// A Thread can be started only once and drops its Runnable when it
	    					// ends, so a retry after a failed load, or after the worker found no
	    					// network, runs the same Runnable on a new thread. Its messages are
	    					// handled only after this listener returns, so the dialog shown below
	    					// is the one they dismiss.
	    					isGetNewst = 0;
	    					getOnlineCalculatorsThread = new Thread(getOnlineCalculatorsRunnable);
	    					getOnlineCalculatorsThread.start();
	    					dialog1.setMessage("正在获取最新计算器...");
	    					dialog1.setCancelable(true);
            				dialog1.show();
    					}
    				}
    			}
				// The right wizard flag is written on every visit to page 2, with or without a
				// network.
				if(dao.getDictItem(DaoUtil_W3.RIGHT_WIZARD_ED) == null){
    				dao.setDictItemWithName(DaoUtil_W3.RIGHT_WIZARD_ED);
    			}
			}
		}
	};
	
	
	/**
	 * Offers an auto-complete dialog over all local calculators; calNameAndIdTemp maps each name
	 * to its id, so a duplicate name keeps the id put last.
	 */
	public void localSearchClick(View v){
		final RelativeLayout relativeLayoutTemp = (RelativeLayout)mInflater.inflate(R.layout.item_search, null);
		final AutoCompleteTextView editTextTemp = (AutoCompleteTextView) relativeLayoutTemp.findViewById(R.id.editText4itemSearch);
		// Calls getCalImageHashMap again instead of using parentsHashMap, and asks dao for
		// calculators under every category key.
		ArrayList<CalculatorItem> calculatorItemsTemp = dao.getCalculatorsList(XMLUtil_W3.getCalImageHashMap(this).keySet().toArray(new String[0]));
		ArrayList<String> calNamesTemp = new ArrayList<String>();
		final HashMap<String, String> calNameAndIdTemp = new HashMap<String, String>();
		for (CalculatorItem c:calculatorItemsTemp) {
			calNamesTemp.add(c.getName());
			calNameAndIdTemp.put(c.getName(), c.getId());
		}
		ArrayAdapter<String> arrayAdapterTemp = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, calNamesTemp);
		editTextTemp.setAdapter(arrayAdapterTemp);
		
		try{dialog1.dismiss();}catch(Exception ex){}
		dialog2 = new AlertDialog.Builder(MainActivity.this);
		dialog2.setView(relativeLayoutTemp);
		dialog2.setNeutralButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(editTextTemp.getText().toString().trim().equalsIgnoreCase("")){
					Toast.makeText(MainActivity.this, "您还没有输入呢", Toast.LENGTH_SHORT).show();
				} else {
					// HashMap lookup is exact and case-sensitive on the trimmed text, so typing a
					// name in a different case yields null and the not-found branch.
					String id = calNameAndIdTemp.get(editTextTemp.getText().toString().trim());
					if(id == null || id.equalsIgnoreCase("")){
						// Rewrites the shared builder's view and neutral button, then show() opens
						// a second dialog from it.
						dialog2.setView(DialogUtil_W3.getCustomTextView(MainActivity.this, "您所查找的计算器不存在"));
						dialog2.setNeutralButton("知道了", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						dialog2.show();
					} else {
						// The chosen calculator goes to CalculatorActivity through a static field,
						// which must be set before startActivity.
						CalculatorActivity.calculatorItem4CalculatorActivity = dao.getCalculator(id);
						startActivity(new Intent(MainActivity.this, CalculatorActivity.class));
						// Hides the soft keyboard using the window token of the view that
						// triggered the search.
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				}
			}
		});
		dialog2.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog2.show();
	}
	
	public void onlineSearchClick(View v){
		final RelativeLayout relativeLayoutTemp = (RelativeLayout)mInflater.inflate(R.layout.item_search, null);
		final AutoCompleteTextView editTextTemp = (AutoCompleteTextView) relativeLayoutTemp.findViewById(R.id.editText4itemSearch);
		
		try{dialog1.dismiss();}catch(Exception ex){}
		dialog2 = new AlertDialog.Builder(MainActivity.this);
		dialog2.setView(relativeLayoutTemp);
		dialog2.setNeutralButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(editTextTemp.getText().toString().trim().equalsIgnoreCase("")){
					Toast.makeText(MainActivity.this, "您还没输入呢", Toast.LENGTH_SHORT).show();
				} else {
					// The trimmed query goes to OnlineCalculatorSearchActivity through a static
					// field; the online search has no local list to check it against.
					OnlineCalculatorSearchActivity.mParent = editTextTemp.getText().toString().trim();
					startActivity(new Intent(MainActivity.this, OnlineCalculatorSearchActivity.class));
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		dialog2.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog2.show();
	}

	
	
	/* lifecycle methods */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initialWidgets();
		initialViews();
		
	}

	
	@Override
	protected void onResume() {
		// The popup is null until the menu key is first pressed, so this dismiss may throw, and
		// the try swallows it.
		try{popupWindow.dismiss();}catch(Exception ex){}
		try{
			// A pending message in HttpUtil_W3.Adv_Str is shown once, then cleared to an empty
			// string so the next resume skips it; the value "error" is never shown.
			if (HttpUtil_W3.Adv_Str != null
					&& !HttpUtil_W3.Adv_Str.trim().equalsIgnoreCase("")
					&& !HttpUtil_W3.Adv_Str.trim().equalsIgnoreCase("error")) {
				dialog2 = new AlertDialog.Builder(this);
        		dialog2.setView(DialogUtil_W3.getCustomTextView(this, HttpUtil_W3.Adv_Str));
        		dialog2.setNeutralButton("确定", new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {}
    			});
        		dialog2.show();
        		HttpUtil_W3.Adv_Str="";
			}
		}catch(Exception ex){
			
		}
		super.onResume();
	}
	
	
	//some private methods
	private void invalidateAllAdapter(){
		((NormalCalculatorAdapter) listView4viewNormalCalculator.getAdapter()).setCalculatorItems(dao.getSignedCalculatorsList());
	}

	/**
	 * Sets the switch listener and loads parentsHashMap and dao, all of which initialViews needs,
	 * so onCreate calls this first.
	 */
	private void initialWidgets() {
		//widgets in this activity
		viewflow4mainActivity = (ViewFlow) findViewById(R.id.viewFlow4mainActivity);
		circleFlowIndicator4mainActivity = (CircleFlowIndicator) findViewById(R.id.circleFlowIndicator4mainActivity);
		mainActivityAdapter = new MainActivityAdapter(this);
		viewflow4mainActivity.setAdapter(mainActivityAdapter);
		viewflow4mainActivity.setFlowIndicator(circleFlowIndicator4mainActivity);
		viewflow4mainActivity.setOnViewSwitchListener(viewSwitchListener);
		parentsHashMap = XMLUtil_W3.getCalImageHashMap(this);
		// Snapshot of the category names in the map's insertion order.
		parentsList = parentsHashMap.keySet().toArray(new String[0]);
		dao = new DaoUtil_W3(this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	
	private void initialViews() {
		// mInflater must be set before the three page builders below run, since each inflates its
		// layout with it.
		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//initialViewNormalCalculator
		initialViewNormalCalculator();
		//initialViewLocalCalculator
		initialViewLocalCalculator();
		//initialViewOnlineCalculator
		initialViewOnlineCalculator();
		
		// After the three pages are appended, the adapter gets them, and the flow opens on the
		// local page at index 1.
		mainActivityAdapter.setViewLists(views);
		viewflow4mainActivity.setSelection(1);
	}
	

	private void initialViewNormalCalculator() {
		viewNormalCalculator = mInflater.inflate(R.layout.view_normal_calculator, null);
		listView4viewNormalCalculator = (ListView) viewNormalCalculator.findViewById(R.id.listView4viewNormalCalculator);
		normalCalculatorAdapter = new NormalCalculatorAdapter(this, dao.getSignedCalculatorsList());
		listView4viewNormalCalculator.setAdapter(normalCalculatorAdapter);
		listView4viewNormalCalculator.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id comes from the adapter's current list at the clicked position, so it
				// follows any reload done through setCalculatorItems.
				String calculatorId = ((NormalCalculatorAdapter)parent.getAdapter()).getCalculatorItems().get(position).getId();
				CalculatorActivity.calculatorItem4CalculatorActivity = dao.getCalculator(calculatorId);
				startActivity(new Intent(MainActivity.this, CalculatorActivity.class));
			}
		});
		// Long press asks before removing the item from the signed list; the list reloads only if
		// setSigned reports success.
		listView4viewNormalCalculator.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final NormalCalculatorAdapter normalCalculatorAdapterTemp = (NormalCalculatorAdapter) parent.getAdapter();
				final CalculatorItem calculatorItemTemp = normalCalculatorAdapterTemp.getCalculatorItems().get(position);
				
				dialog1 = new ProgressDialog(MainActivity.this);
				dialog1.setMessage("\"" + calculatorItemTemp.getName()+ "\"将从常用列表删除");
				dialog1.setButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(dao.setSigned(calculatorItemTemp.getId(), DaoUtil_W3.SIGNED_UN_STR)){
							normalCalculatorAdapterTemp.setCalculatorItems(dao.getSignedCalculatorsList());
						}
					}
        		});
				dialog1.setButton2("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
        		});
				dialog1.show();
				// Returning true consumes the long press, so the item click listener does not also
				// open the calculator.
				return true;
			}
		});
		//add a initial view
		views.add(viewNormalCalculator);
	}
	
	
	private void initialViewLocalCalculator() {
		viewLocalCalculator = mInflater.inflate(R.layout.view_local_calculator, null);
		gridView4viewLocalCalculator = (GridView) viewLocalCalculator.findViewById(R.id.gridView4viewLocalCalculator);
		localViewAdapter = new LocalViewAdapter(this, parentsHashMap);
		//wizard
		firstWizard4viewLocalCalculator = (RelativeLayout)viewLocalCalculator.findViewById(R.id.firstWizard4viewLocalCalculator);
		leftWizard4viewLocalCalculator = (RelativeLayout)viewLocalCalculator.findViewById(R.id.leftWizard4viewLocalCalculator);
		rightWizard4viewLocalCalculator = (RelativeLayout)viewLocalCalculator.findViewById(R.id.rightWizard4viewLocalCalculator);
		
		
		gridView4viewLocalCalculator.setAdapter(localViewAdapter);
		gridView4viewLocalCalculator.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position indexes the adapter's parent array, and the chosen category
				// goes to the next activity through a static field.
				LocalCalculatorSubActivity.mParent = localViewAdapter.getParents()[position];
				startActivity(new Intent(MainActivity.this, LocalCalculatorSubActivity.class));
			}
		});
		views.add(viewLocalCalculator);
	}
	
	
	private void initialViewOnlineCalculator() {
		viewOnlineCalculator = mInflater.inflate(R.layout.view_online_calculator, null);
		listView4viewOnlineCalculator = (ListView) viewOnlineCalculator.findViewById(R.id.listView4viewOnlineCalculator);
		onlineCalculatorAdapter = new OnlineCalculatorAdapter(this, parentsHashMap);
		listView4viewOnlineCalculator.setAdapter(onlineCalculatorAdapter);
		listView4viewOnlineCalculator.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//new calculators come first, then the parent categories
				int newCalsSize = onlineCalculatorAdapter.getNewCalculators().size();
				int parentsSize = onlineCalculatorAdapter.getParents().size();
				// Example: with 3 new calculators and 5 categories, positions 0 to 2 open a
				// calculator, 3 to 7 open category position minus 3, and anything from 8 up does
				// nothing.
				if(position < newCalsSize) {
					OnlineCalculatorItem onlineCalculatorItemTemp = onlineCalculatorAdapter.getNewCalculators().get(position);
					OnlineCalculatorSubDetailActivity.mParent = onlineCalculatorItemTemp.getParent();
					OnlineCalculatorSubDetailActivity.mId = onlineCalculatorItemTemp.getId();
					// An online item counts as downloaded when a local calculator under the same
					// parent has the same name and parent, compared ignoring case; the flag is
					// also written onto the item itself.
					ArrayList<CalculatorItem> calculatorItems = dao.getCalculatorsList(new String[]{onlineCalculatorItemTemp.getParent()});
					if(calculatorItems!=null&&calculatorItems.size()>0){
						for(CalculatorItem ci:calculatorItems){
							if(ci.getName().equalsIgnoreCase(onlineCalculatorItemTemp.getName()) && ci.getParent().equalsIgnoreCase(onlineCalculatorItemTemp.getParent())){
								onlineCalculatorItemTemp.setIsDownloaded(OnlineCalculatorItem.DOWNLOAD_ED);
								break;
							}
						}
					}
					// getIsDownloaded may be null, so that case is checked first and counts as not
					// downloaded.
					if(onlineCalculatorItemTemp.getIsDownloaded()!=null&&onlineCalculatorItemTemp.getIsDownloaded().equalsIgnoreCase(OnlineCalculatorItem.DOWNLOAD_ED)){
						OnlineCalculatorSubDetailActivity.isDownloaded = true;
					} else {
						OnlineCalculatorSubDetailActivity.isDownloaded = false;
					}
					startActivity(new Intent(MainActivity.this, OnlineCalculatorSubDetailActivity.class));
				}else if(position < newCalsSize + parentsSize){
					// Categories are indexed by the key order of the adapter's parents map,
					// shifted past the new-calculator rows.
					OnlineCalculatorSubActivity.mParent = onlineCalculatorAdapter.getParents().keySet().toArray(new String[0])[position-newCalsSize];
					startActivity(new Intent(MainActivity.this, OnlineCalculatorSubActivity.class));
				}
			}
		});
		views.add(viewOnlineCalculator);	
	}
	
	
	@Override
	public void onBackPressed() {
		// Back never closes the activity straight away; confirming closes the database, stops
		// CheckVersionService, lets the superclass finish the activity and then ends the process.
		try{dialog1.dismiss();}catch(Exception ex){}
		dialog2 = new AlertDialog.Builder(this);
		dialog2.setView(DialogUtil_W3.getCustomTextView(this, "您要退出 \""+getString(R.string.app_name)+"\" 吗？"));
		dialog2.setNeutralButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dao.closeDB();
				stopService(new Intent(MainActivity.this, CheckVersionService.class));
				MainActivity.super.onBackPressed();
				System.exit(0);
			}
		});
		dialog2.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		dialog2.show();
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The menu key acts on key release and toggles the popup menu; all other keys fall through
		// to the superclass.
		if(keyCode == KeyEvent.KEYCODE_MENU){
			MenuShow();
			return true;
		}
		
		return super.onKeyUp(keyCode, event);
		
	}
	
	private void MenuShow() {
		// The popup is built only once, on first use, and later presses just show or dismiss the
		// same instance.
		if (popupWindow != null) {
		   if(popupWindow.isShowing()){
			  try{popupWindow.dismiss();}catch(Exception ex){}
		   }else{
			  popupWindow.showAtLocation(viewflow4mainActivity, Gravity.BOTTOM|Gravity.FILL_HORIZONTAL, 0, 0);
		   }
		} else {
			RelativeLayout item_menu = (RelativeLayout) mInflater.inflate(R.layout.item_menu, null); 
			item_menu.findViewById(R.id.itemAboutUs4menu).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(MainActivity.this, AboutusActivity.class));
				}
			});
			item_menu.findViewById(R.id.itemFeedback4menu).setOnClickListener(new View.OnClickListener() {	
				public void onClick(View v) {
					startActivity(new Intent(MainActivity.this, FeedbackActivity.class));
				}
			});
			
			// Lets the popup's content take focus, so its key listener gets menu and back presses
			// while the popup is open.
			item_menu.setFocusableInTouchMode(true);
			item_menu.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					//menu or back key closes the popup menu
					boolean isBack = false;
					// Closes the popup only on key release and reports the key as handled only
					// then; the key-down is left unconsumed.
					if((keyCode==KeyEvent.KEYCODE_MENU||keyCode==KeyEvent.KEYCODE_BACK) && popupWindow.isShowing()){
						if(event.getAction()==KeyEvent.ACTION_UP){
							try{popupWindow.dismiss();}catch(Exception ex){}
							isBack = true;
						}
					}
					return isBack;
				}
			});
			
			// Full width, height from the menu_height dimension, and focusable, so while it is
			// open the popup, not the activity, gets key input.
			popupWindow = new PopupWindow(
					item_menu,
					LayoutParams.FILL_PARENT,
					getResources().getDimensionPixelSize(
							R.dimen.menu_height), true);
			// An empty BitmapDrawable is set as the background; on many Android versions a
			// PopupWindow without a background does not close on outside touches.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setAnimationStyle(R.style.MenuAnimation);
			popupWindow.showAtLocation(viewflow4mainActivity, Gravity.BOTTOM, 0, 0);
		}
		
	}
	

}
