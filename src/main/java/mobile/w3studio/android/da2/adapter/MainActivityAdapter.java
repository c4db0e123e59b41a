/*
 * Serves a list of View objects that are already built, returning each one unchanged as its row.
 * The caller builds every row, and setViewLists replaces the whole set and triggers a redraw.
 */
package mobile.w3studio.android.da2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class MainActivityAdapter extends BaseAdapter 
{
	private Context mContext;
	private LayoutInflater mInflater;

	//View成员
	private ArrayList<View> mViews = new ArrayList<View>();
	
	public MainActivityAdapter(Context context)
	{
		this.mContext = context;
		this.mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() 
	{
		return this.mViews.size();
	}

	@Override
	public Object getItem(int position) 
	{
		// Returns the view's id, boxed as an Integer, not the View itself.
		return this.mViews.get(position).getId();
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	
	public void setViewLists(ArrayList<View> views)
	{
		this.mViews = views;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView , ViewGroup parent)
	{
		View view = null;
		
		try
		{
			// convertView is ignored; an out-of-range position is caught and null is returned.
			view = this.mViews.get(position);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return view;
	}
}
