/*
 * Lists strings for the chooser popup, inflating a new data_getter_list_item row for every
 * position and passing each row's text through PersianReshape with the persian state read when the
 * adapter is built.
 */
package info.jalletor.android.feghahat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class DataGetterArrayAdapter extends ArrayAdapter<String> {
	
	Context context;
	List<String> list;
	int layout, persianState;
	
	public DataGetterArrayAdapter(Context context, int mlayout, List<String> list) {
		super(context, mlayout, list);
		this.context = context;
		this.layout = mlayout;
		this.list = list;
		
		SettingManager mSetting = new SettingManager(context);
		// Read once per adapter; the choosers build a new adapter each time they open, so each
		// opening sees the current setting.
		persianState = mSetting.getPersianState();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String text = list.get(position);
		
		TextView item;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.data_getter_list_item, null);
		
		item = (TextView) view.findViewById(R.id.data_getter_list_item_txt);
		item.setText(text);
		PersianReshape.setPersian(context, item, persianState, "BMitra.ttf");
		
		return view;
	}
	
}
