/*
 * Builds each row of the main list from a prepared label and a teacher name. For each row it looks
 * the teacher up in the "teachers" table to choose a picture, falling back to "altarad", and
 * resolves that name to a drawable. persianState and the delete flag are read once when the
 * adapter is built, so a change needs a new adapter.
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
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

public class MainListArrayAdapter extends ArrayAdapter<String>{
	Context context;
	List<String> list;
	/**
	 * Parallel to list: index i holds the teacher of row i and is matched against the teachers
	 * table's "persian" column.
	 */
	List<String> teacherName;
	SQLiteDatabase sql;
	DB3 db3;
	int layout;
	int persianState;
	boolean deleteMode;
	SettingManager sm;
	public MainListArrayAdapter(Context context,
			int _layout,
			List<String> _list,List<String> _teacherName,boolean deleteMode) {
		super(context, _layout,_list);
		this.context=context;
		this.layout=_layout;
		this.list=_list;
		this.teacherName=_teacherName;
		sm=new SettingManager(context);
		persianState=sm.getPersianState();
		this.deleteMode=deleteMode;
		
		
	}
	 
	
	@Override
	  public View getView(int position, View convertView, ViewGroup parent) {
		// Opens and closes the database for each row that is drawn.
		db3=new DB3(context);
		sql=db3.getReadableDatabase();
		
		String [] s={String.valueOf(teacherName.get(position))};
		Cursor c=sql.query("teachers", null,"persian=?", s, null, null, null);
		String imageName;
		if(c.moveToFirst()){
		// Column 1 of the matching teachers row is taken as the drawable's name; a teacher with no
		// row gets the fallback picture.
		imageName=c.getString(1);}
		else{imageName="altarad";}
			
		c.close();
		sql.close();
		db3.close();
	    String li = list.get(position);
	    LayoutInflater inflater = (LayoutInflater) context
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE); // Get the layout inflater    
	    // A new view is inflated for every row; convertView is not reused.
	    View view = inflater.inflate(R.layout.list_item_layout, null); // inflate the layout
	    TextView item=(TextView)view.findViewById(R.id.item_text);
	    item.setText(li);
	    
	    ImageView im=(ImageView)view.findViewById(R.id.main_list_item_image);
		// Looks the drawable up by its name at run time in this package, so the name must match a
		// drawable resource.
		int imageId=context.getResources().getIdentifier("info.jalletor.android.feghahat:drawable/"+imageName, null, null);
		im.setImageDrawable(context.getResources().getDrawable(imageId));
		PersianReshape.setPersian(context, item, persianState, "BMitra.ttf");
	    
	    // The marker is only made visible here, and a fresh view starts from its layout's default.
	    if(deleteMode){
	    	RadioButton delete_mode=(RadioButton)view.findViewById(R.id.delete_mode);
	    	delete_mode.setVisibility(View.VISIBLE);
	    }
	    
	    return view;
	  }
	
	

}
