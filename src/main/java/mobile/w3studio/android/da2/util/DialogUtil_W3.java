/*
 * Inflates the item_helpinfo layout without a parent, puts the given text into its
 * textView4itemhelpinfo view and returns the root RelativeLayout for the caller to attach.
 */
package mobile.w3studio.android.da2.util;

import android.app.Activity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mobile.w3studio.android.da2.R;

public class DialogUtil_W3 {
	
	public static RelativeLayout getCustomTextView(Activity activity , String text){
		RelativeLayout relativeLayoutTemp = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.item_helpinfo,
	    		  null);
		TextView textViewTemp = (TextView) relativeLayoutTemp.findViewById(R.id.textView4itemhelpinfo);
		textViewTemp.setText(text);
		return relativeLayoutTemp;
	}
	
}
