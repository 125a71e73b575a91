/*
 * Builds each row of a list of items, where each item has a display name, a local location and a
 * link. An item whose location is "-" keeps its download and pause buttons, unless a "download"
 * table row already holds the path built from its link. Any other location hides both buttons.
 * persianState is read once in the constructor and decides how the name is reshaped.
 */
package info.jalletor.android.feghahat;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class PlayerArrayAdapter extends ArrayAdapter<String>{
	Context context;
	List<String> list;
	/**
	 * Parallel to list: "-" marks an item with no local location, and anything else hides both
	 * buttons.
	 */
	List<String> loc;
	List<String> links;
	int layout;
	int persianState;
	SettingManager sm;
	
	
	public PlayerArrayAdapter(Context context,
			int _layout,int textid,
			List<String> _list,List<String> loc,List<String> links) {
		super(context, _layout,textid,_list);
		this.context=context;
		this.layout=_layout;
		this.list=_list;
		this.loc=loc;
		this.links=links;
		sm=new SettingManager(context);
		persianState=sm.getPersianState();
	}
	@Override
	  public View getView(int position, View convertView, ViewGroup parent) {
		 String li = list.get(position);
		 LayoutInflater inflater = (LayoutInflater) context
			        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 View view = inflater.inflate(R.layout.list_item2,null);
		 ImageView down=(ImageView)view.findViewById(R.id.download_btn);
		 ImageView pause=(ImageView)view.findViewById(R.id.pause_btn);
		 DB3 db=new DB3(context);
		 SQLiteDatabase sql=db.getReadableDatabase();
		 // Every row scans the whole download table, which is opened and closed for each row.
		 Cursor download=sql.query("download", null, null, null,null, null,null);
		 
		 if(loc.get(position).equals("-")){
			 // Guards the substring below, since a link with no "." would give lastIndexOf -1 and
			 // make substring throw.
			 if(links.get(position).contains(".")){
			 if(download.moveToFirst()){
				 do{
					 String link=links.get(position);
					 // Swaps the link's extension for a folder named after the item: the link
					 // "a/b.x" with the item "t" gives "a/b/t.wma", which is compared with column
					 // 2 of each download row.
					 String loca=link.substring(0,link.lastIndexOf("."))+"/"+list.get(position)+".wma";
					 if(loca.equals(download.getString(2))){down.setVisibility(View.INVISIBLE);}
				 }
				 while(download.moveToNext());
			 }
			 }
		 }
		 else{down.setVisibility(View.INVISIBLE);
		 // Only here is the pause button hidden; an item with location "-" keeps it visible.
		 pause.setVisibility(View.INVISIBLE);}
		   download.close();
			sql.close();
			db.close();
		 
		 TextView item=(TextView)view.findViewById(R.id.item_text2);
		 item.setText(li);
		 PersianReshape.setPersian(context, item, persianState, "BMitra.ttf");
		 return view;
		 
	}
}
