/*
 * Shows the saved lessons as a list, where tapping an entry opens its downloads and delete mode
 * lets the user remove one. The list is loaded from the "main_list" table into four parallel
 * lists, rebuilt in onCreate and again in every onResume, and shown through a fresh
 * MainListArrayAdapter. A row's position p matches the row whose _id is p+1, and the same number
 * keys its "audio_list" and "text_list" rows. Deleting renumbers the following rows so that rule
 * keeps holding. persianState, read from SettingManager, picks how dialog text is reshaped, and 0
 * sends the user to PersianCheck.
 */
package info.jalletor.android.feghahat;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

public class MainList extends ListActivity{

	/**
	 * When true, rows show their delete marker and a tap asks to delete instead of opening the
	 * entry; every path that changes it rebuilds the adapter, because the adapter copies the flag
	 * when it is built.
	 */
	boolean deleteMode=false;
	/**
	 * Display text for each row; lesson, teacher and year hold the same row's fields at the same
	 * index, so all four must be changed together.
	 */
	ArrayList<String> listItems=new ArrayList<String>();
	ArrayList<String> lesson=new ArrayList<String>();
	ArrayList<String> teacher=new ArrayList<String>();
	ArrayList<String> year=new ArrayList<String>();
	/**
	 * 0 means no choice yet, 1 means reshape Persian text, 2 means show it as is (the values
	 * PersianCheck stores).
	 */
	int persianState=0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainlist_lay);
        
	     // On an IOException the error is only logged and loading still goes on against whatever
	     // database DB3 opens.
	     DB3 db1=new DB3(this);
	 	try {
	      	 
				db1.createDataBase();
	 
	 	} catch (IOException ioe) {
	  
	 		Log.e("create DB in datagetter",ioe.toString());
	 		db1.close();
	  
	  
	 	}

	 	db1.close();
	 DB3 db2=new DB3(this);
	 SQLiteDatabase sql2=db2.getReadableDatabase();
	 // A null projection returns every column; the code reads columns 1, 2 and 3 as lesson,
	 // teacher and year.
	 Cursor dbResult2=sql2.query("main_list",null,null,null,null,null,null);
	 
	 listItems.clear();
 	 lesson.clear();
 	 teacher.clear();
 	 year.clear();
	 Resources res=this.getResources();
 	if (dbResult2.moveToFirst()) {
        do {
	   // Builds a three-line label, for example "Lesson: X", "Teacher: Y", then the year on its
	   // own line.
	   listItems.add(res.getString(R.string.lesson)+": "+dbResult2.getString(1)+"\n"+res.getString(R.string.teacher)+": "+dbResult2.getString(2)+"\n"+dbResult2.getString(3));
	   lesson.add(dbResult2.getString(1));
	   teacher.add(dbResult2.getString(2));
	   year.add(dbResult2.getString(3));
       } 	while (dbResult2.moveToNext());
     }
	 
	 dbResult2.close();
	 sql2.close();
	 db2.close();
	 
	 	MainListArrayAdapter ma = new MainListArrayAdapter(this,
	            android.R.layout.simple_list_item_1, listItems,teacher,false);
	 
	 	this.setListAdapter(ma);
	 	
	 	final ImageView addBtn=(ImageView)this.findViewById(R.id.add_btn);
		addBtn.setOnClickListener(new View.OnClickListener() {
			   @Override
			   public void onClick(View v) {
				   Intent i=new Intent(MainList.this,DataGetter.class);
				   MainList.this.startActivity(i);
			   }
			});
		
		final ImageView deleteBtn=(ImageView)this.findViewById(R.id.delete_btn);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			   @Override
			   public void onClick(View v) {
				   if(deleteMode){ deleteMode=false;}
				   else{ deleteMode=true;}
				   // The adapter is rebuilt rather than updated, since MainListArrayAdapter reads
				   // deleteMode only in its constructor.
				   MainListArrayAdapter ma = new MainListArrayAdapter(MainList.this,
				            android.R.layout.simple_list_item_1, listItems,teacher,deleteMode);
				   MainList.this.setListAdapter(ma);
			   }
			});
		// Runs after the list is shown, so on first launch the list appears briefly before
		// PersianCheck opens on top.
		checkPersian();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event){
    	// Only reaches here for touches that no view consumed, and only a finger release is
    	// checked.
    	switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
        	ListView lv=this.getListView();
        	Rect outRect = new Rect(lv.getLeft(),lv.getTop(),lv.getRight(),lv.getBottom());
        	// a release outside the list leaves delete mode
        	if(!outRect.contains((int)event.getX(),(int)event.getY()) && deleteMode){deleteMode=false;
        	MainListArrayAdapter ma = new MainListArrayAdapter(this,
		            android.R.layout.simple_list_item_1, listItems,teacher,deleteMode);
        	this.setListAdapter(ma);
        	}
        	
        	break;
    	}
    	return super.onTouchEvent(event);
    	
    }
	
    void checkPersian(){
    	SettingManager sm=new SettingManager(this);
		persianState=sm.getPersianState();
		// Only an unset choice opens PersianCheck; states 1 and 2 stay here.
		if(persianState==0){
			Intent i=new Intent(this,PersianCheck.class);
			startActivity(i);
		}
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int pos, long id) {
    	if(!deleteMode){
	    	Intent i=new Intent(this,DownloadList.class);
	    	// Passes pos+1 as a string, the entry's number under the _id numbering rule.
	    	i.putExtra("number",String.valueOf(pos+1));
	    	this.startActivity(i);
    	}
    	else{
    		// Copied into a final local so the dialog listener can use it after this method
    		// returns.
    		final int position=pos;
    		TextView title=new TextView(this);
    		title.setText(listItems.get(position));
    		title.setTextSize(15);
    		title.setGravity(Gravity.RIGHT);
    		title.setPadding(3, 3, 6,3 );
    		// Both views are reshaped per persianState, while the button labels below depend on
    		// the branch taken.
    		PersianReshape.setPersian(this, title, persianState, "BMitra.ttf");
    		
    		TextView msg=new TextView(this);
    		msg.setText(this.getResources().getString(R.string.delete_msg));
    		msg.setTextSize(20);
    		msg.setGravity(Gravity.RIGHT);
    		msg.setPadding(2, 2, 2, 2);
    		PersianReshape.setPersian(this, msg, persianState, "BMitra.ttf");
    		
    		OnClickListener positiveListener = new OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				DB3 db5=new DB3(MainList.this);
    				SQLiteDatabase sql5= db5.getReadableDatabase();
    				String [] s={"_id"};
    				Cursor c=sql5.query("main_list", s, null, null, null, null, null);
    				// The row count is taken before the delete, since the loop needs the old last
    				// number; for example, with 5 rows and position 1, _id 2 is removed and _ids
    				// 3, 4 and 5 become 2, 3 and 4.
    				int count=c.getCount();
    				c.close();
    				sql5.close();
    				db5.close();
    				
    				DB3 db4=new DB3(MainList.this);
    				SQLiteDatabase sql4= db4.getWritableDatabase();
    				// Relies on _ids running 1..n without gaps, which the renumbering loop keeps
    				// true.
    				String[] whereArgs={String.valueOf(position+1)};
    				// The entry row is matched by its _id, so a row with the same lesson, teacher
    				// and year stays.
    				sql4.delete("main_list", "_id=?", whereArgs);
    				// Removes the entry's audio and text rows, which are keyed by the same number
    				// as a string.
    				sql4.delete("audio_list","number='"+String.valueOf(position+1)+"'", null);
    				sql4.delete("text_list","number='"+String.valueOf(position+1)+"'", null);
    				// shift the numbers of the following entries down to close the gap
    				for (int i=position+2;i<=count;i++){
    					ContentValues cv1=new ContentValues();
    				    cv1.put("_id",i-1);
    				    sql4.update("main_list",cv1,"_id='"+i+"'",null);
    				    ContentValues cv2=new ContentValues();
    				    cv2.put("number",i-1);
    				    sql4.update("audio_list",cv2,"number='"+i+"'",null);
    				    sql4.update("text_list",cv2,"number='"+i+"'",null);
    				    
    				}
    				sql4.close();
    				db4.close();
    				// Removes the same index from all four lists so they stay aligned with the
    				// renumbered table.
    				listItems.remove(position);
    				lesson.remove(position);
    				teacher.remove(position);
    				year.remove(position);
    				deleteMode=false;
    				MainListArrayAdapter ma = new MainListArrayAdapter(MainList.this,
    			            android.R.layout.simple_list_item_1, listItems,teacher,deleteMode);
    				MainList.this.setListAdapter(ma);
    				}
    			};
    
    	  OnClickListener negativeListener = new OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			}
    		};
    	// With persianState 0 neither branch runs, so no dialog is shown and nothing is deleted.
    	if(persianState==2){			
    			new AlertDialog.Builder(this)
    			.setCustomTitle(title)
    			.setView(msg)
        		.setNegativeButton(R.string.no, negativeListener)
        		.setPositiveButton(R.string.yes, positiveListener).show();
    			}
    			else if(persianState==1){
    			// In state 1 the Yes and No labels are reshaped too; in state 2 they are used as
    			// stored.
    			new AlertDialog.Builder(this)
    			.setCustomTitle(title)
    			.setView(msg)
        		.setNegativeButton(PersianReshape.reshape(this.getResources().getString(R.string.no)), negativeListener)
        		.setPositiveButton(PersianReshape.reshape(this.getResources().getString(R.string.yes)), positiveListener)
        		.show();
    			}
    	
    	} 
    }
    
    @Override
    protected void onPause(){
    	super.onPause();
    }
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		   // Reloads on every resume, so rows added in DataGetter appear and a choice stored in
		   // PersianCheck is used; the loading matches onCreate. Delete mode ends here.
		   persianState=new SettingManager(this).getPersianState();
		   // Reset before the adapter is rebuilt below with false, so rows and flag agree.
		   deleteMode=false;
		   DB3 db3=new DB3(this);
			 SQLiteDatabase sql3=db3.getReadableDatabase();
			 Cursor dbResult3=sql3.query("main_list",null,null,null,null,null,null);
		   listItems.clear();
		   lesson.clear();
		   teacher.clear();
		   year.clear();
		   Resources res=this.getResources();
		    if (dbResult3.moveToFirst()) {
		        do {
				   listItems.add(res.getString(R.string.lesson)+": "+dbResult3.getString(1)+"\n"+res.getString(R.string.teacher)+": "+dbResult3.getString(2)+"\n"+dbResult3.getString(3));
				   lesson.add(dbResult3.getString(1));
				   teacher.add(dbResult3.getString(2));
				   year.add(dbResult3.getString(3));
		       } 	while (dbResult3.moveToNext());
		     }
			 
			 dbResult3.close();
			 sql3.close();
			 db3.close();
			 
			 // super.onResume is called last, after the list is rebuilt.
			 MainListArrayAdapter ma = new MainListArrayAdapter(this,
			            android.R.layout.simple_list_item_1, listItems,teacher,false);
			 	
		 
			 	this.setListAdapter(ma);
			 
		super.onResume();}
		
		@Override
		public void onBackPressed()
		{
			// Asks for confirmation before leaving; here both labels are always reshaped, whatever
			// persianState is.
			TextView title=new TextView(this);
    		title.setText(R.string.exit);
    		title.setGravity(Gravity.CENTER);
    		title.setTextSize(35);
    		PersianReshape.setPersian(this, title, persianState, "BMitra.ttf");
    		
    		TextView msg=new TextView(this);
    		msg.setText(R.string.exit_msg);
    		msg.setGravity(Gravity.CENTER);
    		msg.setTextSize(25);
    		PersianReshape.setPersian(this, msg, persianState, "BMitra.ttf");
    		
    		OnClickListener positiveListener = new OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				// Calls the Activity's own back handling, which this override otherwise skips;
    				// No just dismisses the dialog.
    				MainList.super.onBackPressed();
    				}
    			};
    
    	  OnClickListener negativeListener = new OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {}};
    		
    		new AlertDialog.Builder(this)
    			.setCustomTitle(title)
    			.setView(msg)
        		.setNegativeButton(PersianReshape.reshape(this.getResources().getString(R.string.no)), negativeListener)
        		.setPositiveButton(PersianReshape.reshape(this.getResources().getString(R.string.yes)), positiveListener)
        		.show();
    			
			
		}

}
