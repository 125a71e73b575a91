package info.jalletor.android.feghahat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * The app's database. main_list holds the saved courses, numbered by _id from 1; audio_list and
 * text_list hold their items, tied to a course by number; download keeps paused audio downloads;
 * teachers gives, in column 1, the drawable name of each teacher's picture.
 */
public class DB3 extends SQLiteOpenHelper {
	static final String DB_NAME = "eShia.db";
	static final String[] SCHEMA = {
			"CREATE TABLE main_list (_id INTEGER PRIMARY KEY, lesson TEXT, teacher TEXT, year TEXT, address TEXT)",
			"CREATE TABLE audio_list (_id INTEGER PRIMARY KEY, audio_address TEXT, audio_name TEXT, audio_location TEXT, number INTEGER, inner_id INTEGER)",
			"CREATE TABLE text_list (_id INTEGER PRIMARY KEY, text_address TEXT, text_name TEXT, text_location TEXT, number INTEGER, inner_id INTEGER)",
			"CREATE TABLE download (_id INTEGER PRIMARY KEY, name TEXT, loc TEXT, remain INTEGER, last_modify TEXT, file_size INTEGER)",
			"CREATE TABLE teachers (_id INTEGER PRIMARY KEY, picture TEXT, persian TEXT)" };
	// picture, persian: one row for each teacher picture in res/drawable
	static final String[][] TEACHERS = { { "sobhani", "سبحانی" }, { "makarem", "مکارم شیرازی" } };

	public DB3(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : SCHEMA)
			db.execSQL(sql);
		for (String[] teacher : TEACHERS)
			db.execSQL("INSERT INTO teachers (picture, persian) VALUES (?, ?)", teacher);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Creates the database with its schema and teachers when it is missing.
	 */
	public void createDataBase() throws IOException {
		openDataBase();
	}

	public void openDataBase() {
		getWritableDatabase();
	}
}
