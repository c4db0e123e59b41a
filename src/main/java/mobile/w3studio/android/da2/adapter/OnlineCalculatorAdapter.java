/*
 * Merges two sources into one list: first the OnlineCalculatorItem entries in mNewCalculators,
 * then one row per key of the parent map. A position below the new-item count maps to that item,
 * and any later position p maps to parent key mParents[p - count]. For example, with 2 new items
 * and 3 parents getCount is 5, and position 3 shows the second parent. Each kind inflates its own
 * layout, and parent rows show a drawable named by their XMLUtil_W3.Attr_SmallImage attribute.
 */
package mobile.w3studio.android.da2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import mobile.w3studio.android.da2.R;
import mobile.w3studio.android.da2.item.OnlineCalculatorItem;
import mobile.w3studio.android.da2.util.XMLUtil_W3;

public class OnlineCalculatorAdapter extends BaseAdapter 
{
	/**
	 * Starts empty, so until new items are added the list shows only parents.
	 */
	private ArrayList<OnlineCalculatorItem> mNewCalculators = new ArrayList<OnlineCalculatorItem>();
	
	private Context mContext;
	private LinkedHashMap<String, LinkedHashMap<String, String>> mParentHashMap;
	/**
	 * Key snapshot of mParentHashMap in insertion order; the constructor and setParents refresh it
	 * together with the map, since getView indexes it by position.
	 */
	private String[] mParents;
	
	private LayoutInflater mInflater;
	
	public OnlineCalculatorAdapter(Context context, LinkedHashMap<String, LinkedHashMap<String, String>> parentHashMap)
	{
		this.mContext = context;
		this.mParentHashMap = parentHashMap;
		this.mParents = this.mParentHashMap.keySet().toArray(new String[0]);
		
		this.mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * position indexes the new-item list and must lie between 0 and its current size; a negative
	 * value adds nothing but still triggers a redraw.
	 */
	public void addNewCalculator(OnlineCalculatorItem calculator, int position)
	{
		if(this.mNewCalculators == null)
		{
			this.mNewCalculators = new ArrayList<OnlineCalculatorItem>();
		}
		
		if(position >= 0)
		{
			this.mNewCalculators.add(position, calculator);
		}
		
		this.notifyDataSetChanged();
	}
	
	public void setNewCalculators(ArrayList<OnlineCalculatorItem> calculatorItems)
	{
		// A null list becomes an empty one, which removes the new-item section from the list.
		this.mNewCalculators = (calculatorItems == null)? new ArrayList<OnlineCalculatorItem>() : calculatorItems;
		this.notifyDataSetChanged();
	}
	
	public ArrayList<OnlineCalculatorItem> getNewCalculators()
	{
		return this.mNewCalculators;
	}
	
	public void setParents(LinkedHashMap<String, LinkedHashMap<String, String>> parents)
	{
		this.mParentHashMap = parents;
		this.mParents = this.mParentHashMap.keySet().toArray(new String[0]);
		
		this.notifyDataSetChanged();
	}
	
	/**
	 * Returns the live map, not a copy.
	 */
	public LinkedHashMap<String, LinkedHashMap<String, String>> getParents()
	{
		return this.mParentHashMap;
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = null;
		
		if(this.mNewCalculators != null)
		{
			// New items take the first mNewCalculators.size() positions; parents follow.
			if(position < this.mNewCalculators.size())
			{
				//calculator
				view = mInflater.inflate(R.layout.item_online_new_calculator, null);
				
				TextView title = (TextView) view.findViewById(R.id.title4itemOnlineNewCalculator);
				title.setText(this.mNewCalculators.get(position).getName());
				
				TextView detail = (TextView) view.findViewById(R.id.detail4itemOnlineNewCalculator);
				detail.setText(this.mNewCalculators.get(position).getAbstracts());
			}
			else
			{
				//parent
				view = mInflater.inflate(R.layout.item_online_calculator, null);
				
				TextView title = (TextView) view.findViewById(R.id.title4itemOnlineCalculator);
				// Subtracting the new-item count turns a list position into a parent index: with 2
				// new items, position 2 shows mParents[0].
				title.setText(this.mParents[position - this.mNewCalculators.size()]);
				
				ImageView imageView = (ImageView) view.findViewById(R.id.imageLeft4itemOnlineCalculator);
				// Resolves the small-image attribute's text as a drawable name in this package;
				// getIdentifier gives 0 when no drawable has that name.
				int sourceid = this.mContext.getResources().getIdentifier(this.mParentHashMap.get(this.mParents[position - this.mNewCalculators.size()]).get(XMLUtil_W3.Attr_SmallImage), 
																		  "drawable", this.mContext.getPackageName());
				imageView.setBackgroundResource(sourceid);
			}
		}
		else
		{
			//parent
			view = mInflater.inflate(R.layout.item_online_calculator, null);
			
			TextView title = (TextView) view.findViewById(R.id.title4itemOnlineCalculator);
			title.setText(this.mParents[position]);
			
			ImageView imageView = (ImageView) view.findViewById(R.id.imageLeft4itemOnlineCalculator);
			int sourceid = this.mContext.getResources().getIdentifier(this.mParentHashMap.get(this.mParents[position]).get(XMLUtil_W3.Attr_SmallImage), 
																	  "drawable", this.mContext.getPackageName());
			imageView.setBackgroundResource(sourceid);
		}
		
		return view;
	}

	@Override
	public int getCount() 
	{
		if(this.mNewCalculators != null)
		{
			// Sum of both sections, matching the split used in getView and getItem.
			return this.mNewCalculators.size() + this.mParentHashMap.size();
		}
		
		return this.mParentHashMap.size();
	}

	@Override
	public Object getItem(int position) 
	{	
		if(this.mNewCalculators != null)
		{
			// Returns two different types: an OnlineCalculatorItem for a new-item row and the
			// parent key String for the rest, so callers must check which one they got.
			if(position < this.mNewCalculators.size())
			{
				//calculator
				return this.mNewCalculators.get(position);
			}
			else
			{
				//parent
				return (this.mParentHashMap.keySet().toArray(new String[0]))[position - this.mNewCalculators.size()];
			}
		}
		
		return (this.mParentHashMap.keySet().toArray(new String[0]))[position];
	}

	@Override
	public long getItemId(int position) 
	{
		// Every row reports id 0.
		return 0;
	}
}
