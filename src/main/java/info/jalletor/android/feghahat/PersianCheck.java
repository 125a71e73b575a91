/*
 * Asks once whether Persian text should be reshaped, and stores the answer through SettingManager
 * as 1 for yes or 2 for no. The first change in the radio group saves the choice and returns to
 * MainList with FLAG_ACTIVITY_CLEAR_TOP, so the activities above MainList, this one included, are
 * cleared. Key presses are swallowed, so the screen cannot be left without choosing.
 */
package info.jalletor.android.feghahat;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class PersianCheck extends Activity{
	ContentValues cv=new ContentValues();
	RadioButton rb1,rb2;
	RadioGroup rg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.persian_check_layout);
		 rb1=(RadioButton)this.findViewById(R.id.yes_reshape);
		 rb1.setTypeface(Typeface.createFromAsset(getAssets(),"font/BMitra.ttf"));
		 // Only the "yes" label is reshaped, so it shows how reshaped text looks; the "no" label
		 // keeps only the font.
		 String reshapedstr1=PersianReshape.reshape(rb1.getText().toString());
		 rb1.setText(reshapedstr1);
		 rb2=(RadioButton)this.findViewById(R.id.no_reshape);
		 rb2.setTypeface(Typeface.createFromAsset(getAssets(),"font/BMitra.ttf"));
		 
		  rg=(RadioGroup)this.findViewById(R.id.radio_group);
				rg.setOnCheckedChangeListener (new RadioGroup.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId){
						if(checkedId==R.id.yes_reshape){
							new SettingManager(PersianCheck.this).setPersianState(1);
							Intent i=new Intent(PersianCheck.this,MainList.class);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							PersianCheck.this.startActivity(i);
						}
						else{
							new SettingManager(PersianCheck.this).setPersianState(2);
							Intent i=new Intent(PersianCheck.this,MainList.class);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							PersianCheck.this.startActivity(i);
						}
					}
				});
				
	}
	
	// keys are swallowed until a choice is made
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	      return true;
	    }

}
