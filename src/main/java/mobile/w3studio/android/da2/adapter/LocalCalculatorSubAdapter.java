/*
 * Feeds a list view with CalculatorItem rows, each showing the item's name, its abstract text and
 * a sign icon chosen by comparing the item's sign string with DaoUtil_W3.SIGNED_STR. The list
 * passed in is held by reference, so setSign edits the caller's items in place and then asks
 * attached views to redraw, while setCalculatorItems swaps the whole list and also redraws.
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

import mobile.w3studio.android.da2.R;
import mobile.w3studio.android.da2.item.CalculatorItem;
import mobile.w3studio.android.da2.util.DaoUtil_W3;

public class LocalCalculatorSubAdapter extends BaseAdapter 
{
	private Context mContext;
	private LayoutInflater mInflater;
	
	/**
	 * Backing list, kept as given with no null check; it must not be null, because getCount and
	 * getView call it directly.
	 */
	private ArrayList<CalculatorItem> mCalculatorItems;
	
	public LocalCalculatorSubAdapter(Context mContext, ArrayList<CalculatorItem> localCalculatorItems)
	{
		this.mContext = mContext;
		this.mCalculatorItems = localCalculatorItems;
		this.mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * index must be a valid position in the current list or get throws; the redraw that follows
	 * makes the row's icon change at once.
	 */
	public void setSign(int index, String sign)
	{
		mCalculatorItems.get(index).setSign(sign);
		
		this.notifyDataSetChanged();
	}
	
	public void setCalculatorItems(ArrayList<CalculatorItem> calculatorItems)
	{
		this.mCalculatorItems = calculatorItems;
		this.notifyDataSetChanged();
	}
	
	public ArrayList<CalculatorItem> getCalculatorItems()
	{
		return this.mCalculatorItems;
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Reuses the recycled row when the list offers one and inflates item_local_calculator_sub
		// only otherwise; every field is set below on both paths, so no stale text or icon
		// survives reuse.
		if(convertView == null){convertView = mInflater.inflate(R.layout.item_local_calculator_sub, null);}
		
		TextView title = (TextView) convertView.findViewById(R.id.title4itemLocalCalculatorSub);
		TextView detail = (TextView) convertView.findViewById(R.id.detail4itemLocalCalculatorSub);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.image4itemLocalCalculatorSub);
		
		title.setText(this.mCalculatorItems.get(position).getName());
		detail.setText(this.mCalculatorItems.get(position).getAbstracts());
		
		// getSign() must not return null here, since equals is called on it; any other value, an
		// empty string included, shows the unsigned icon.
		if(this.mCalculatorItems.get(position).getSign().equals(DaoUtil_W3.SIGNED_STR))
		{
			imageView.setBackgroundResource(R.drawable.icon_sign_ed);
		}
		else
		{
			imageView.setBackgroundResource(R.drawable.icon_sign_un);
		}
		
		return convertView;
	}
	
	@Override
	public int getCount() 
	{
		return this.mCalculatorItems.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return this.mCalculatorItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0.
		return 0;
	}
}
