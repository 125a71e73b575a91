/*
 * Lets the user pick a lesson, then a teacher, then a year from the entries of the monitoring XML
 * resource, and saves the chosen combination as a new row of the main_list table before going to
 * MainList. Each of the three buttons opens the same popup list, which one of the fetch methods
 * fills by parsing the XML again. Picking an item stores it in a field, reveals the next row and
 * feeds the next list. Reopening an earlier chooser clears the later choices and hides the OK
 * button, which is shown again only after a year is tapped.
 */
package info.jalletor.android.feghahat;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DataGetter extends Activity {

	/**
	 * Current picks; each stays null until its list item is tapped and is reset to null when an
	 * earlier chooser is reopened.
	 */
	String selectedLesson, selectedTeacher, selectedYear;
	/**
	 * Single popup shared by all three choosers; onBackPressed checks it before leaving the
	 * screen.
	 */
	PopupWindow pop;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_getter_layout);

		SettingManager mSetting = new SettingManager(this);
		// Read once here and captured by every item click below, so the labels use the value the
		// setting had when this screen was created.
		final int persianState = mSetting.getPersianState();

		// Backing lists for the three choosers; lessons is filled once, while the click listeners
		// clear and refill teachers and years as the picks change.
		final ArrayList<String> lessons = new ArrayList<String>();
		final ArrayList<String> teachers = new ArrayList<String>();
		final ArrayList<String> years = new ArrayList<String>();

		final TextView lesson1Txt = (TextView) findViewById(R.id.lesson1);
		final TextView teacher1Txt = (TextView) findViewById(R.id.teacher1);
		final TextView year1Txt = (TextView) findViewById(R.id.year1);

		// A dash marks a level with nothing picked yet.
		teacher1Txt.setText("-");
		year1Txt.setText("-");

		LayoutInflater inflater = getLayoutInflater();
		final LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_layout);

		final View popupView = inflater.inflate(R.layout.pop_lay, null);

		Display display = getWindowManager().getDefaultDisplay(); 
		// Sized to 80% of the display in each direction, e.g. a width of 600 on a 750-pixel
		// display; the final true makes the popup focusable so its list takes taps and keys.
		pop = new PopupWindow(popupView,(int) (display.getWidth() * 0.8), (int) (display.getHeight() * 0.8), true);
		pop.setAnimationStyle(android.R.style.Animation_Dialog);
		// An empty background goes with the outside-touchable setting so that a touch outside the
		// popup dismisses it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);

		// Lessons need no earlier choice, so they are loaded up front; teachers and years wait for
		// the pick above them.
		fetchLesson(lessons);

		ImageView okBtn = (ImageView) findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The new row id is one above the current largest; if no row is read, max stays 0
				// and the new row gets id 1.
				int max = 0;
				DB3 findMaxIdDb = new DB3(DataGetter.this);
				SQLiteDatabase findMaxIdSql = findMaxIdDb.getReadableDatabase();
				String[] columns={"max(_id)"};
				Cursor cursor = findMaxIdSql.query("main_list", columns, null, null, null, null, null);
				if(cursor.moveToFirst()){
					max = cursor.getInt(0);
				}
				cursor.close();
				findMaxIdSql.close();
				findMaxIdDb.close();

				// Stays null if the address holds neither page name, and is then stored as the
				// row's address.
				String fileAddress = null;

				// Address of the XML entry that matches all three picks.
				String address = findAddress(selectedLesson, selectedTeacher,
						selectedYear);

				// Keep the folder part of the address, without the leading two characters and the page name
				if (address.indexOf("default.htm") != -1) {
					// For "./a/b/default.htm" the page name starts at index 6, so substring(2, 5)
					// gives "a/b", which also drops the slash before the page name.
					fileAddress = address.substring(2,
							address.indexOf("default.htm") - 1);
				} else if (address.indexOf("Default.htm") != -1) {
					// Same cut for the capitalized page name; the lowercase form is tried first.
					fileAddress = address.substring(2,
							address.indexOf("Default.htm") - 1);
				} else {
					Log.w("DataGetter", "No default.htm and no Default.htm");
				}

				DB3 db = new DB3(DataGetter.this);
				SQLiteDatabase sql = db.getWritableDatabase();
				db.openDataBase();
				ContentValues contentValues = new ContentValues();
				// The row records the three picks together with the folder cut from the address.
				contentValues.put("_id", max+1);
				contentValues.put("lesson", selectedLesson);
				contentValues.put("teacher", selectedTeacher);
				contentValues.put("year", selectedYear);
				contentValues.put("address", fileAddress);
				sql.insert("main_list", null, contentValues);
				sql.close();
				db.close();

				Intent intent = new Intent(DataGetter.this, MainList.class);
				// If MainList is already in the task, the screens above it are closed, this one
				// included, instead of stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		ImageView lesson1Btn = (ImageView) findViewById(R.id.lesson1_btn);
		lesson1Btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reopening the lesson chooser invalidates everything below it: the teacher and
				// year rows and the OK button are hidden, picks and lists are cleared, and the
				// labels go back to dashes before the popup is shown.
				DataGetterArrayAdapter lessonAdapter = new DataGetterArrayAdapter(
						DataGetter.this, R.layout.data_getter_layout, lessons);

				LinearLayout teacherSet = (LinearLayout) findViewById(R.id.teacher_set);
				teacherSet.setVisibility(LinearLayout.INVISIBLE);

				LinearLayout yearSet = (LinearLayout) findViewById(R.id.year_set);
				yearSet.setVisibility(LinearLayout.INVISIBLE);

				ImageView okButton = (ImageView) findViewById(R.id.ok_btn);
				okButton.setVisibility(ImageView.INVISIBLE);

				selectedLesson = selectedYear = selectedTeacher = null;
				teachers.clear();
				years.clear();

				teacher1Txt.setText("-");
				year1Txt.setText("-");

				// The same ListView inside the popup serves all three choosers, so each opening
				// sets its own click listener and adapter on it.
				ListView lessonList = (ListView) popupView
						.findViewById(R.id.listofitem);

				lessonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						selectedLesson = lessons.get(position);
						lesson1Txt.setText(selectedLesson);
						PersianReshape.setPersian(DataGetter.this, lesson1Txt, persianState, "BMitra.ttf");
						// Fills teachers from the XML entries for this lesson; the list was
						// cleared when this chooser opened, so no earlier lesson's teachers
						// remain.
						fetchTeacher(teachers, selectedLesson);

						LinearLayout teacherSet = (LinearLayout) findViewById(R.id.teacher_set);
						teacherSet.setVisibility(LinearLayout.VISIBLE);

						ImageView spliter = (ImageView) findViewById(R.id.spliter1);
						spliter.setVisibility(ImageView.VISIBLE);
						pop.dismiss();
					}
				});
				lessonList.setAdapter(lessonAdapter);
				pop.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
			}
		});

		ImageView teacher1Btn = (ImageView) findViewById(R.id.teacher1_btn);
		teacher1Btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Choosing the teacher again keeps the lesson but drops the year and hides OK
				// until a new year is tapped.
				LinearLayout yearSet = (LinearLayout) findViewById(R.id.year_set);
				yearSet.setVisibility(LinearLayout.INVISIBLE);

				ImageView okButton = (ImageView) findViewById(R.id.ok_btn);
				okButton.setVisibility(ImageView.INVISIBLE);

				selectedYear = selectedTeacher = null;
				years.clear();

				year1Txt.setText("-");

				DataGetterArrayAdapter teacherAdapter = new DataGetterArrayAdapter(
						DataGetter.this, R.layout.data_getter_list_item,
						teachers);

				ListView teacherList = (ListView) popupView
						.findViewById(R.id.listofitem);

				teacherList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						DB3 db = new DB3(DataGetter.this);
						SQLiteDatabase sql = db.getReadableDatabase();

						selectedTeacher = teachers.get(position);
						teacher1Txt.setText(selectedTeacher);
						PersianReshape.setPersian(DataGetter.this, teacher1Txt, persianState, "BMitra.ttf");
						// Collects the years the XML offers for this lesson and teacher.
						fetchYear(years, selectedLesson, teachers.get(position));

						// Then removes the years already saved in main_list for the same lesson
						// and teacher, so only combinations not yet stored can be picked; e.g. XML
						// years A and B with A already saved leave only B.
						String[] cols = { "year" };
						Cursor cursor = sql.query("main_list", cols,
								"lesson=? AND teacher=?",
								new String[] { String.valueOf(selectedLesson),
										String.valueOf(selectedTeacher) },
								null, null, null);

						if (cursor.moveToFirst())
							do {
								if (years.contains(cursor.getString(0)))
									years.remove(cursor.getString(0));
							} while (cursor.moveToNext());

						cursor.close();
						sql.close();
						db.close();


						LinearLayout yearSet = (LinearLayout) findViewById(R.id.year_set);
						yearSet.setVisibility(LinearLayout.VISIBLE);

						ImageView spliter = (ImageView) findViewById(R.id.spliter2);
						spliter.setVisibility(ImageView.VISIBLE);
						pop.dismiss();
					}
				});
				teacherList.setAdapter(teacherAdapter);
				pop.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
			}
		});

		ImageView year1Btn = (ImageView) findViewById(R.id.year1_btn);
		year1Btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// OK is hidden while the year list is open and shown again only when a year is
				// tapped.
				ImageView okButton = (ImageView) findViewById(R.id.ok_btn);
				okButton.setVisibility(ImageView.INVISIBLE);

				DataGetterArrayAdapter yearAdapter = new DataGetterArrayAdapter(
						DataGetter.this, R.layout.data_getter_layout, years);

				ListView yearList = (ListView) popupView
						.findViewById(R.id.listofitem);

				yearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						selectedYear = years.get(position);
						year1Txt.setText(selectedYear);
						PersianReshape.setPersian(DataGetter.this, year1Txt, persianState, "BMitra.ttf");
						ImageView okButton = (ImageView) findViewById(R.id.ok_btn);
						okButton.setVisibility(ImageView.VISIBLE);

						ImageView spliter = (ImageView) findViewById(R.id.spliter3);
						spliter.setVisibility(ImageView.VISIBLE);
						pop.dismiss();
					}
				});
				yearList.setAdapter(yearAdapter);
				pop.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Back first closes an open chooser popup; only when none is showing does it leave the
		// screen.
		if (pop != null && pop.isShowing()) {
			pop.setFocusable(false);
			pop.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Walks the monitoring XML to its first update-lists element and adds attribute 3 of each
	 * child start tag to lessons, skipping values already present, so each lesson appears once in
	 * document order. The break stops after that first block. On a parse or read error the list
	 * keeps whatever was gathered so far, and the parser is closed in every case.
	 */
	void fetchLesson(ArrayList<String> lessons) {
		XmlResourceParser xpp = getResources().getXml(R.xml.monitoring);
		try {
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (xpp.getEventType() == XmlPullParser.START_TAG
						&& xpp.getName().equals("update-lists")) {
					xpp.next();
					while (!(xpp.getEventType() == XmlPullParser.END_TAG && xpp
							.getName().equals("update-lists"))) {
						if (xpp.getEventType() == XmlPullParser.START_TAG
								&& !lessons.contains(xpp.getAttributeValue(3)))
							lessons.add(xpp.getAttributeValue(3));
						xpp.next();
					}
					break;
				}
				xpp.next();
			}
		} catch (XmlPullParserException e) {
			Log.d("Xml Parsing error", e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("IO in Xml Parsing error", e.toString());
			e.printStackTrace();
		} finally {
			xpp.close();
		}
	}

	/**
	 * Same walk as fetchLesson, keeping attribute 2 of the children whose attribute 3 equals the
	 * lesson; a teacher listed under several entries is added once.
	 */
	void fetchTeacher(ArrayList<String> teachers, String lesson) {
		XmlResourceParser xpp = getResources().getXml(R.xml.monitoring);
		try {
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (xpp.getEventType() == XmlPullParser.START_TAG
						&& xpp.getName().equals("update-lists")) {
					xpp.next();
					while (!(xpp.getEventType() == XmlPullParser.END_TAG && xpp
							.getName().equals("update-lists"))) {
						if (xpp.getEventType() == XmlPullParser.START_TAG
								&& !teachers.contains(xpp.getAttributeValue(2))) {
							if (xpp.getAttributeValue(3).equals(lesson))
								teachers.add(xpp.getAttributeValue(2));
						}
						xpp.next();
					}
					break;
				}
				xpp.next();
			}
		} catch (XmlPullParserException e) {
			Log.d("Xml Parsing error", e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("IO in Xml Parsing error", e.toString());
			e.printStackTrace();
		} finally {
			xpp.close();
		}
	}

	/**
	 * Same walk, adding attribute 4 of the children that match both the lesson in attribute 3 and
	 * the teacher in attribute 2, without duplicates.
	 */
	void fetchYear(ArrayList<String> years, String lesson, String teacher) {
		XmlResourceParser xpp = getResources().getXml(R.xml.monitoring);
		try {
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (xpp.getEventType() == XmlPullParser.START_TAG
						&& xpp.getName().equals("update-lists")) {
					xpp.next();
					while (!(xpp.getEventType() == XmlPullParser.END_TAG && xpp
							.getName().equals("update-lists"))) {
						if (xpp.getEventType() == XmlPullParser.START_TAG
								&& !years.contains(xpp.getAttributeValue(4))) {
							if (xpp.getAttributeValue(3).equals(lesson))
								if (xpp.getAttributeValue(2).equals(teacher))
									years.add(xpp.getAttributeValue(4));
						}
						xpp.next();
					}
					break;
				}
				xpp.next();
			}
		} catch (XmlPullParserException e) {
			Log.d("Xml Parsing error", e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("IO in Xml Parsing error", e.toString());
			e.printStackTrace();
		} finally {
			xpp.close();
		}
	}

	/**
	 * Returns attribute 1 of the first child of update-lists whose attributes 4, 3 and 2 equal
	 * year, lesson and teacher; the finally block still closes the parser on that early return.
	 * With no match, or after a parse or read error, the result is null.
	 */
	String findAddress(String lesson, String teacher, String year) {
		XmlResourceParser xpp = getResources().getXml(R.xml.monitoring);
		try {
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (xpp.getEventType() == XmlPullParser.START_TAG
						&& xpp.getName().equals("update-lists")) {
					xpp.next();
					while (!(xpp.getEventType() == XmlPullParser.END_TAG && xpp
							.getName().equals("update-lists"))) {
						if (xpp.getEventType() == XmlPullParser.START_TAG
								&& xpp.getAttributeValue(4).equals(year)) {
							if (xpp.getAttributeValue(3).equals(lesson))
								if (xpp.getAttributeValue(2).equals(teacher)) {
									Log.d("DataGetter", lesson + teacher + year
											+ xpp.getAttributeValue(1));

									return xpp.getAttributeValue(1);
								}
						}
						xpp.next();
					}
					break;
				}
				xpp.next();
			}
		} catch (XmlPullParserException e) {
			Log.d("Xml Parsing error", e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("IO in Xml Parsing error", e.toString());
			e.printStackTrace();
		} finally {
			xpp.close();
		}

		return null;
	}
}
