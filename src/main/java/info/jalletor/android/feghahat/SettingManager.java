/*
 * Stores and reads per-item lesson details and a Persian display flag in the private "eShia"
 * SharedPreferences. It uses one editor, created in the constructor and reused by every setter.
 */
package info.jalletor.android.feghahat;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingManager 
{
	Context context;
	SharedPreferences shp;
	SharedPreferences.Editor editor;
	
	public SettingManager(Context context)
	{
		this.context=context;
		shp=context.getSharedPreferences("eShia", Context.MODE_PRIVATE);
		editor=shp.edit();
	}
	
	/**
	 * Each field key is its name with the number appended, so number "3" writes "lesson3",
	 * "teacher3", "year3" and "address3". The getters must be passed the same number string.
	 */
	public void setSetting(String lesson,String teacher,String year,String address,String number)
	{
		editor.putString("lesson"+number, lesson);
		editor.putString("teacher"+number, teacher);
		editor.putString("year"+number, year);
		editor.putString("address"+number, address);
		editor.commit();
	}
	
	public void setPersianState(int state)
	{
		editor.putInt("persian", state);
		editor.commit();
	}
	
	public int getPersianState()
	{
		return shp.getInt("persian", 0);
	}
	
	public String getLesson(String number)
	{
		return shp.getString("lesson"+number,"-");
	}
	
	public String getTeacher(String number)
	{
		return shp.getString("teacher"+number,"-");
	}
	
	public String getYear(String number)
	{
		return shp.getString("year"+number,"-");
	}

	public String getAddress(String number)
	{
		return shp.getString("address"+number,"-");
	}
}
