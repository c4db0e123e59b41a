/*
 * Lists CalculatorItem entries as rows of name and abstract text, reusing a recycled row when the
 * list offers one. Both the constructor and setCalculatorItems turn a null list into an empty one,
 * so getCount is 0 rather than failing. Otherwise the list is kept by reference, so setSign edits
 * the caller's items and getCalculatorItems returns the live list.
 */
package mobile.w3studio.android.da2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import mobile.w3studio.android.da2.R;
import mobile.w3studio.android.da2.item.CalculatorItem;

public class NormalCalculatorAdapter extends BaseAdapter 
{
	private Context mContext;
	private LayoutInflater mInflater;
	
	private ArrayList<CalculatorItem> mCalculatorItems;
	
	public NormalCalculatorAdapter(Context mContext, ArrayList<CalculatorItem> calculatorItems)
	{
		this.mContext = mContext;
		// A null list becomes an empty one, so count and lookups work before any data arrives.
		this.mCalculatorItems = (calculatorItems == null)? new ArrayList<CalculatorItem>() : calculatorItems;
		this.mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setSign(int index, String sign)
	{
		// index must be within the current list or get throws.
		this.mCalculatorItems.get(index).setSign(sign);
		
		this.notifyDataSetChanged();
	}
	
	public void setCalculatorItems(ArrayList<CalculatorItem> calculatorItems)
	{
		this.mCalculatorItems = (calculatorItems == null)? new ArrayList<CalculatorItem>() : calculatorItems;
		this.notifyDataSetChanged();
	}
	
	public ArrayList<CalculatorItem> getCalculatorItems()
	{
		return this.mCalculatorItems;
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Inflates item_normal_calculator only when there is no recycled row; both text fields are
		// rewritten below on every call.
		if(convertView == null){convertView = mInflater.inflate(R.layout.item_normal_calculator, null);}
		
		TextView title = (TextView) convertView.findViewById(R.id.title4itemNormalCalculator);
		TextView detail = (TextView) convertView.findViewById(R.id.detail4itemNormalCalculator);
		
		title.setText(this.mCalculatorItems.get(position).getName());
		detail.setText(this.mCalculatorItems.get(position).getAbstracts());
		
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
