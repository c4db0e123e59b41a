/*
 * Shows one row per top-level key of a nested map, using the key as the title and a drawable found
 * by the name stored under XMLUtil_W3.Attr_BigImage in that key's inner map. The keys are copied
 * into mParents in the map's insertion order, and getView indexes that array by position, so the
 * map and the array must be replaced together, as the constructor and setParentLists do.
 */
package mobile.w3studio.android.da2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;

import mobile.w3studio.android.da2.R;
import mobile.w3studio.android.da2.util.XMLUtil_W3;

public class LocalViewAdapter extends BaseAdapter 
{
	private Context mContext;
	private LayoutInflater mInflater;
	
	/**
	 * Outer keys are row titles; each inner map holds that row's attributes by name.
	 */
	private LinkedHashMap<String, LinkedHashMap<String, String>> mParentHashMap = null;
	/**
	 * Snapshot of the outer keys in map order; list position n shows mParents[n].
	 */
	private String[] mParents;

	public LocalViewAdapter(Context context, LinkedHashMap<String, LinkedHashMap<String, String>> parentMap)
	{
		this.mContext = context;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.mParentHashMap = parentMap;
		mParents = mParentHashMap.keySet().toArray(new String[0]);
	}
	
	public String[] getParents()
	{
		return this.mParents;
	}
	
	@Override
	public int getCount() 
	{
		return this.mParentHashMap.size();
	}

	@Override
	public Object getItem(int position) 
	{
		// Builds a fresh key array on each call; its order matches mParents as long as the map has
		// not changed.
		return this.mParentHashMap.keySet().toArray()[position];
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	
	public void setParentLists(LinkedHashMap<String, LinkedHashMap<String, String>> parents)
	{
		this.mParentHashMap = parents;
		this.mParents = mParentHashMap.keySet().toArray(new String[0]);
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		RelativeLayout itemLocalView = null;
		
		try
		{
			// A new row is inflated on every call; convertView is not reused.
			itemLocalView = (RelativeLayout) this.mInflater.inflate(R.layout.item_local_calculator, null);
			
			ImageView itemLocalViewImage = (ImageView) itemLocalView.findViewById(R.id.imageView4localViewItem);
			
			// Turns the attribute's text into a drawable resource id by name in this package at
			// runtime; getIdentifier gives 0 when no drawable has that name.
			int sourceid = this.mContext.getResources().getIdentifier(this.mParentHashMap.get(this.mParents[position]).get(XMLUtil_W3.Attr_BigImage), "drawable", this.mContext.getPackageName()); 
			itemLocalViewImage.setBackgroundResource(sourceid);
			
			TextView itemLocalViewTitle = (TextView) itemLocalView.findViewById(R.id.title4localViewItem);
			itemLocalViewTitle.setText(this.mParents[position]);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure while building the row, such as a missing inner map, is printed and the
			// row is returned as null.
			itemLocalView = null;
		}
		
		return itemLocalView;
	}
}
