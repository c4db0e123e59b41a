/*
 * Lists OnlineCalculatorItem entries as rows of name, abstract text and an icon showing whether
 * the item's download flag equals OnlineCalculatorItem.DOWNLOAD_ED. The list is stored exactly as
 * passed, with no null replacement. setOnlineCalculatorItems swaps it and redraws, and
 * getOnlineCalculatorItems returns that same list.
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
import mobile.w3studio.android.da2.item.OnlineCalculatorItem;

public class OnlineCalculatorSubAdapter extends BaseAdapter 
{
	private Context mContext;
	/**
	 * Must be non-null before the list is shown, since getCount and getView call it directly.
	 */
	private ArrayList<OnlineCalculatorItem> mOnlineCalculatorItems;
	private LayoutInflater mInflater;
	
	public OnlineCalculatorSubAdapter(Context mContext, ArrayList<OnlineCalculatorItem> onlineCalculatorItems)
	{
		this.mContext = mContext;
		this.mOnlineCalculatorItems = onlineCalculatorItems;
		this.mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setOnlineCalculatorItems(ArrayList<OnlineCalculatorItem> onlineCalculatorItems)
	{
		this.mOnlineCalculatorItems = onlineCalculatorItems;
		this.notifyDataSetChanged();
	}
	
	public ArrayList<OnlineCalculatorItem> getOnlineCalculatorItems()
	{
		return this.mOnlineCalculatorItems;
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Inflates item_online_calculator_sub only when there is no recycled row; every field is
		// rewritten below on both paths.
		if(convertView == null){convertView = mInflater.inflate(R.layout.item_online_calculator_sub, null);}
		
		TextView title = (TextView) convertView.findViewById(R.id.title4itemOnlineCalculatorSub);
		TextView detail = (TextView) convertView.findViewById(R.id.detail4itemOnlineCalculatorSub);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.image4itemOnlineCalculatorSub);
		
		title.setText(this.mOnlineCalculatorItems.get(position).getName());
		detail.setText(this.mOnlineCalculatorItems.get(position).getAbstracts());
		
		// getIsDownloaded() must not return null here; any value other than DOWNLOAD_ED shows the
		// not-downloaded icon.
		if(this.mOnlineCalculatorItems.get(position).getIsDownloaded().equals(OnlineCalculatorItem.DOWNLOAD_ED))
		{
			imageView.setBackgroundResource(R.drawable.icon_download_ed);
		}
		else
		{
			imageView.setBackgroundResource(R.drawable.icon_download_un);
		}
		
		return convertView;
	}
	
	@Override
	public int getCount() 
	{
		return this.mOnlineCalculatorItems.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return this.mOnlineCalculatorItems.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// Every row reports id 0.
		return 0;
	}
}
