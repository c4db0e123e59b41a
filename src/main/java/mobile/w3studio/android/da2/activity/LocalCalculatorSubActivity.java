/*
 * Lists the locally stored calculators whose parent matches the static mParent, which must be set
 * before this activity starts. A DaoUtil_W3 opened in initialWidget supplies the rows in onCreate
 * and again on every onResume, so changes made on other screens show on return. Tapping a row
 * loads the full calculator into CalculatorActivity's static field and opens that screen. A long
 * press offers a two-item menu that flips the row's sign between SIGNED_STR and SIGNED_UN_STR or
 * deletes the row. addClick forwards mParent to OnlineCalculatorSubActivity.
 */
package mobile.w3studio.android.da2.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import mobile.w3studio.android.da2.R;
import mobile.w3studio.android.da2.adapter.LocalCalculatorSubAdapter;
import mobile.w3studio.android.da2.item.CalculatorItem;
import mobile.w3studio.android.da2.util.DaoUtil_W3;
import mobile.w3studio.android.da2.util.DialogUtil_W3;

public class LocalCalculatorSubActivity extends Activity {
	
	/**
	 * Static, so the launching code must assign it before startActivity; it filters the database
	 * query, prefixes the title, and is passed on by addClick.
	 */
	public static String mParent;
	private LayoutInflater layoutInflater;
	private ListView listView4activityLocalCalculatorSub;
	private TextView title4activityLocalCalculatorSub; 
	private ProgressDialog dialog1;
	private AlertDialog.Builder dialog2;
	
	private DaoUtil_W3 dao;
	
	private LocalCalculatorSubAdapter localCalculatorSubAdapter;
	
	 @Override
     public void onBackPressed() {  
		 // Back closes the database at once; onDestroy closes it when the activity ends another way.
		 dao.closeDB();
		 super.onBackPressed(); 
	 }
	 
	 @Override
		protected void onDestroy() {
			dao.closeDB();
			super.onDestroy();
	 }
	 
	 @Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_localcalculator_sub_list);
			
			// initialWidget must run first, because initialList uses the dao and the list view
			// that it creates.
			initialWidget();
			initialList();
	 }
	 
	 @Override
		protected void onResume() {
			super.onResume();
			// Reloads on every resume so that a calculator added or changed on another screen
			// appears when the user comes back here.
			ArrayList<CalculatorItem> calculatorItems = dao.getCalculatorsList(new String[]{mParent});
			localCalculatorSubAdapter.setCalculatorItems(calculatorItems);
	 }
		
	 @Override
		protected void onPause() {
			super.onPause();
	 }
	 
	 private void initialWidget(){
		 dao = new DaoUtil_W3(this);
		 layoutInflater = this.getLayoutInflater();
		 
		 title4activityLocalCalculatorSub = (TextView)this.findViewById(R.id.title4activityLocalCalculatorSub);
		 // Prepends the parent name to the title text from the layout, e.g. parent "Math" and
		 // layout text " list" give "Math list".
		 title4activityLocalCalculatorSub.setText(mParent+title4activityLocalCalculatorSub.getText().toString());
		 listView4activityLocalCalculatorSub = (ListView)this.findViewById(R.id.listView4activityLocalCalculatorSub);
	 }
	 
	 private void initialList(){
		 // The adapter starts empty, and onResume fills it after onCreate returns.
		 localCalculatorSubAdapter = new LocalCalculatorSubAdapter(this, new ArrayList<CalculatorItem>());
		listView4activityLocalCalculatorSub.setAdapter(localCalculatorSubAdapter);
		
		listView4activityLocalCalculatorSub.setOnItemClickListener(itemClickListener);
		listView4activityLocalCalculatorSub.setOnItemLongClickListener(itemLongClickListener);
		
		// This query only decides whether to show the empty-list hint; the rows themselves come
		// from onResume.
		ArrayList<CalculatorItem> calculatorItems = dao.getCalculatorsList(new String[]{mParent});
		if(calculatorItems == null || calculatorItems.size() == 0)
		{
			// Any exception from the dismiss is ignored, so the hint below is still shown.
			try {
				dialog1.dismiss();
			} catch (Exception e) {}
			// The hint quotes the parent name, and its single button only closes the dialog.
			dialog2 = new AlertDialog.Builder(this);
			dialog2.setView(DialogUtil_W3.getCustomTextView(
					this, "\""+mParent+"\"下似乎还没有计算器，\n尝试点击右上角 \"+\" 获取计算器"));
			dialog2.setNegativeButton("好的",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}
				});
			dialog2.show();
		}
	 }
	 
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Fetches the full record by the tapped row's id rather than passing the row itself,
			// and hands it over through CalculatorActivity's static field before that activity
			// starts.
			CalculatorActivity.calculatorItem4CalculatorActivity = dao
					.getCalculator(localCalculatorSubAdapter.getCalculatorItems().get(position).getId());
			LocalCalculatorSubActivity.this.startActivity(new Intent(LocalCalculatorSubActivity.this,CalculatorActivity.class));
		}
	};
	
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener()
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			try {
				LocalCalculatorSubActivity.this.dialog1.dismiss();
			} catch (Exception e) {}
			// Both branches build the same menu: item 0 sets the sign to the opposite of the row's
			// current value, and item 1 deletes the row.
			ArrayList<CalculatorItem> arrayList = localCalculatorSubAdapter.getCalculatorItems();
			// The comparison ignores case, so any casing of SIGNED_STR counts as signed, and every
			// other value, including SIGNED_UN_STR, takes the else branch.
			if(arrayList.get(position).getSign().equalsIgnoreCase(DaoUtil_W3.SIGNED_STR))
			{
				dialog2 = new AlertDialog.Builder(LocalCalculatorSubActivity.this);
				dialog2.setItems(new String[]{"取消常用","删除"}, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The list is re-read from the adapter when the menu item is clicked, so
						// position indexes whatever the adapter holds at that moment.
						ArrayList<CalculatorItem> arrayList = localCalculatorSubAdapter.getCalculatorItems();
						if(which == 0)
						{
							if(dao.setSigned(arrayList.get(position).getId(), DaoUtil_W3.SIGNED_UN_STR))
							{
								Toast.makeText(
										LocalCalculatorSubActivity.this,
										"\""+arrayList.get(position).getName()+"\"从常用移除", 
										Toast.LENGTH_SHORT).show();
								// The in-memory item changes only after setSigned reports success,
								// and it is then handed back to the adapter so that the row
								// redraws.
								arrayList.get(position).setSign(DaoUtil_W3.SIGNED_UN_STR);
								localCalculatorSubAdapter.setCalculatorItems(arrayList);
							}
							else
							{
								Toast.makeText(
										LocalCalculatorSubActivity.this,
										"\""+arrayList.get(position).getName()+"\"从常用移除 失败！", 
										Toast.LENGTH_SHORT).show();
							}
						}
						else if(which == 1)
						{
							if(dao.deleteCalculator(arrayList.get(position).getId()))
							{
								Toast.makeText(
										LocalCalculatorSubActivity.this,
										"\""+arrayList.get(position).getName()+"\"已删除", 
										Toast.LENGTH_SHORT).show();
								// After a delete, the whole list is queried again instead of one
								// entry being removed, so positions match the database again.
								arrayList = dao.getCalculatorsList(new String[]{mParent});
								localCalculatorSubAdapter.setCalculatorItems(arrayList);
							}
							else
							{
								Toast.makeText(
										LocalCalculatorSubActivity.this,
										"\""+arrayList.get(position).getName()+"\"删除 失败！", 
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
				dialog2.show();
			} 
			else
			{
				dialog2 = new AlertDialog.Builder(LocalCalculatorSubActivity.this);
				dialog2.setItems(new String[]{"加入常用","删除"}, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ArrayList<CalculatorItem> arrayList = localCalculatorSubAdapter.getCalculatorItems();
						if(which == 0)
						{
							// Mirrors the signed branch: SIGNED_STR is written, and the row is
							// updated only when the database call succeeds.
							if(dao.setSigned(arrayList.get(position).getId(), DaoUtil_W3.SIGNED_STR))
							{
								Toast.makeText(
										LocalCalculatorSubActivity.this,
										"\""+arrayList.get(position).getName()+"\"加入常用", 
										Toast.LENGTH_SHORT).show();
								arrayList.get(position).setSign(DaoUtil_W3.SIGNED_STR);
								localCalculatorSubAdapter.setCalculatorItems(arrayList);
							}
							else
							{
								Toast.makeText(
										LocalCalculatorSubActivity.this,
										"\""+arrayList.get(position).getName()+"\"加入常用 失败！", 
										Toast.LENGTH_SHORT).show();
							}
						}
						else if(which == 1)
						{
							if(dao.deleteCalculator(arrayList.get(position).getId()))
							{
								Toast.makeText(
										LocalCalculatorSubActivity.this,
										"\""+arrayList.get(position).getName()+"\"已删除", 
										Toast.LENGTH_SHORT).show();
								arrayList = dao.getCalculatorsList(new String[]{mParent});
								localCalculatorSubAdapter.setCalculatorItems(arrayList);
							}
							else
							{
								Toast.makeText(
										LocalCalculatorSubActivity.this,
										"\""+arrayList.get(position).getName()+"\"删除 失败！", 
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
				dialog2.show();
			}
			// Returning true consumes the long press, so the ordinary click listener does not also
			// fire.
			return true;
		}
	};
	 
	public void addClick(View v)
	{
		// Hands the parent over through the other activity's static field before starting it, the
		// same way this activity receives its own.
		OnlineCalculatorSubActivity.mParent = mParent;
		startActivity(new Intent(this,OnlineCalculatorSubActivity.class));
	}
}
