/*
 * Adapts a list of item titles to rows with download and pause icons, hiding both icons for
 * positions whose entry in the parallel loc list is anything but "-". The Persian state is read
 * once from SettingManager when the adapter is built, and it is applied with the BMitra font to
 * every row's text.
 */
package info.jalletor.android.feghahat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class TextPlayerArrayAdapter extends ArrayAdapter<String>
{
	Context context;
	int layout;
	List<String> list;
	/**
	 * list and loc are indexed by the same position, so loc must be at least as long as list or
	 * getView throws.
	 */
	List<String> loc;
	SettingManager sm;
	int persianState;
	
	public TextPlayerArrayAdapter(Context context, int mlayout, int textid, List<String> list,List<String> loc) 
	{
		super(context, mlayout, textid, list);
		this.context=context;
		layout=mlayout;
		this.list=list;
		this.loc=loc;
		sm=new SettingManager(context);
		persianState=sm.getPersianState();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		String li=list.get(position);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated for every position and convertView is not reused.
		View rowView = inflater.inflate(R.layout.list_item2, null);
		
		ImageView download=(ImageView) rowView.findViewById(R.id.download_btn); 
		ImageView pause=(ImageView) rowView.findViewById(R.id.pause_btn);
		
		// items already stored locally need no download controls
		if (!loc.get(position).equals("-"))
		{
			download.setVisibility(View.INVISIBLE);
			pause.setVisibility(View.INVISIBLE);
		}
		
		TextView txt=(TextView) rowView.findViewById(R.id.item_text2);
		txt.setText(li);
		PersianReshape.setPersian(context, txt,persianState,"BMitra.ttf");
		
	    return rowView;
	}
}
