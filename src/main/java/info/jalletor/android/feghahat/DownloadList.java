/*
 * Shows the audio and text items stored for one course row, refreshes them from the course's web
 * page, downloads them and opens the ones already downloaded. Each list is read from the database
 * into parallel name, link and location lists ordered by inner_id descending, and a location of
 * "-" marks an item not yet on storage. onCreate and onResume both rebuild these lists and their
 * adapters. The update button's task scrapes the page for unknown links, inserts them as new rows
 * and merges them into the front of the lists in onPostExecute. Tapping an item that is not
 * downloaded runs DownloadFileAsync, which saves audio with pause and resume state or turns a text
 * page into a styled HTML file, then records the relative path and redraws both lists.
 */
package info.jalletor.android.feghahat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * The "number" extra chosen by the caller selects the course; every query, update and insert below
 * is filtered or tagged by it.
 */
public class DownloadList extends Activity {
	/**
	 * Parallel lists for the stored audio rows: index i of names, links and locations describes
	 * the same row, so every add, set and addAll must touch all three at the same index. The
	 * adapters are built on these list objects themselves.
	 */
	ArrayList<String> oldAudioNames = new ArrayList<String>();
	/**
	 * Staging lists filled by the update task with links not yet stored, in page order from index
	 * 0; onPostExecute moves them to the front of the old lists and then clears them.
	 */
	ArrayList<String> newAudioNames = new ArrayList<String>();
	ArrayList<String> oldAudioLinks = new ArrayList<String>();
	ArrayList<String> newAudioLinks = new ArrayList<String>();
	ArrayList<String> oldAudioLocations = new ArrayList<String>();
	ArrayList<String> newAudioLocations = new ArrayList<String>();

	/**
	 * The text rows use the same parallel scheme, with their own staging lists.
	 */
	ArrayList<String> oldTextLocations = new ArrayList<String>();
	ArrayList<String> newTextLocations = new ArrayList<String>();
	ArrayList<String> newTextLinks = new ArrayList<String>();
	ArrayList<String> oldTextLinks = new ArrayList<String>();
	ArrayList<String> oldTextNames = new ArrayList<String>();
	ArrayList<String> newTextNames = new ArrayList<String>();
	ListView audioListView, textListView;
	/**
	 * Holds the most recently started DownloadFileAsync; the dialog's cancel button cancels
	 * whatever this field points to.
	 */
	AsyncTask<String, String, String> voiceDownload;
	String lesson = null, teacher = null, year = null, number = null;
	/**
	 * Last page fetched with Jsoup; the update task and the text download branch both overwrite
	 * it.
	 */
	Document doc2 = null;
	/**
	 * Display setting read from SettingManager and passed to every PersianReshape.setPersian call.
	 */
	int persianState=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_layout);
		
		persianState = new SettingManager(this).getPersianState();
		
		number = getIntent().getStringExtra("number");
		DB3 db0 = new DB3(this);
		SQLiteDatabase sql0 = db0.getReadableDatabase();
		// Reads the course row. Columns 1 to 3 give lesson, teacher and year, shown in titles and
		// in the download dialog. Column 4 is a path appended to the site base to form the page
		// address that the update task scrapes. The result of moveToFirst is not checked, so a row
		// must exist for this id.
		Cursor c0 = sql0.query("main_list", null, "_id='" + number + "'",
				null, null, null, null);
		c0.moveToFirst();
		lesson = c0.getString(1);
		teacher = c0.getString(2);
		year = c0.getString(3);
		final String address = "http://git.eshia.ir/" + c0.getString(4);
		c0.close();
		sql0.close();
		db0.close();
		String[] audioCol = { "audio_address", "audio_name", "audio_location" };
		String[] textCol = { "text_address", "text_name", "text_location" };
		DB3 db1 = new DB3(this);
		db1.openDataBase();
		SQLiteDatabase sql1 = db1.getWritableDatabase();
		// Rows come back newest first (inner_id DESC), which is the display order; the update task
		// gives new rows higher inner_id values so they land on top.
		Cursor audioResult = sql1.query("audio_list", audioCol, "number="
				+ number, null, null, null, "inner_id DESC");
		Cursor textResult = sql1.query("text_list", textCol, "number=" + number,
				null, null, null, "inner_id DESC");
		audioResult.moveToFirst();
		textResult.moveToFirst();
		oldAudioLinks.clear();
		oldAudioNames.clear();
		oldAudioLocations.clear();
		oldTextLinks.clear();
		oldTextLocations.clear();
		oldTextNames.clear();

		// Copies each row into the three parallel lists in cursor order; an empty result leaves
		// the lists empty and nothing is shown.
		if (audioResult.moveToFirst()) {
			do {
				oldAudioLinks.add(audioResult.getString(0));
				oldAudioNames.add(audioResult.getString(1));
				oldAudioLocations.add(audioResult.getString(2));
			} while (audioResult.moveToNext());
		}
		if (textResult.moveToFirst()) {
			do {
				oldTextLinks.add(textResult.getString(0));
				oldTextNames.add(textResult.getString(1));
				oldTextLocations.add(textResult.getString(2));
			} while (textResult.moveToNext());
		}
		audioResult.close();
		textResult.close();
		sql1.close();
		db1.close();

		// Adapters wrap the live lists, so a change to the lists is shown once a new adapter is
		// set; this class sets a fresh adapter each time instead of notifying the old one.
		audioListView = (ListView) findViewById(R.id.audio_list);
		PlayerArrayAdapter audioAdapter = new PlayerArrayAdapter(this,
				R.layout.list_item2, R.id.item_text2, oldAudioNames,
				oldAudioLocations,oldAudioLinks);
		audioListView.setAdapter(audioAdapter);

		textListView = (ListView) findViewById(R.id.text_list);
		TextPlayerArrayAdapter textAdapter = new TextPlayerArrayAdapter(this,
				R.layout.list_item2, R.id.item_text2, oldTextNames,
				oldTextLocations);
		textListView.setAdapter(textAdapter);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(lesson + "\n" + teacher);
		PersianReshape.setPersian(this, title, persianState, "BMitra.ttf");

		ImageView update = (ImageView) findViewById(R.id.update);
		update.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Runs the refresh. The dialog blocks the screen while doInBackground scrapes and
				// inserts, and onPostExecute, on the UI thread, merges the staged rows into the
				// visible lists.
				AsyncTask<String, String, String> updateTask = new AsyncTask<String, String, String>() {
					ProgressDialog mProgressDialog = new ProgressDialog(
							DownloadList.this);

					@Override
					protected void onPreExecute() {
						TextView title = new TextView(DownloadList.this);
						title.setText(R.string.wait_msg);
						title.setTextSize(20);
						title.setGravity(Gravity.RIGHT);
						title.setPadding(0, 7, 10, 0);
						PersianReshape.setPersian(DownloadList.this, title, persianState, "BMitra.ttf");
						mProgressDialog.setCustomTitle(title);
						mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						// Not cancelable, so the spinner stays until onPostExecute dismisses it.
						mProgressDialog.setCancelable(false);
						mProgressDialog.show();
						super.onPreExecute();
					}
					@Override
					protected String doInBackground(String... params) {
						int newItems=0;
						Document doc=null;
						int z = 0;
						try {
							// Repeats the fetch while no document came back, at most three times;
							// an IOException leaves the loop at once and lands in the catch below.
							while (z < 3 && doc == null) {
								doc = Jsoup.connect(address).get();
								z++;
							}
							doc2=doc;
						} catch (final IOException e) {
							runOnUiThread(new Runnable() {
								public void run() {
									showToast(R.string.error_connection).show();
								}
							});
							Log.e("DownloadList", "Jsoup.connect: "+e.toString());
						}
						// When doc2 holds no page, the user sees a connection error and nothing is
						// inserted; onPostExecute still runs and merges the empty staging lists.
						if (doc2 == null) {
							runOnUiThread(new Runnable() {
								public void run() {
									showToast(R.string.error_connection).show();
								}
							});
							Log.e("DownloadList", "doc2==null");
							return null;
						} else {
							// Audio links are anchors whose href contains the voice archive path;
							// text links are elements with a text archive href inside
							// td.course-text cells.
							Elements voiceElements = doc2
									.select("a[href*=/feqh/archive/voice/]");

							Elements textElements = doc2
									.select("td.course-text [href*=/feqh/archive/text/]");

							// Walks the anchors from last to first and inserts each unseen link at
							// index 0, so the staging lists end up in page order. Checking both
							// lists skips rows already stored as well as links that repeat on the
							// page.
							for (int i = voiceElements.size() - 1; i >= 0; i--) {
								String elementHtml = voiceElements.get(i).toString();
								// The link is cut out of the element's serialized HTML, from
								// character 9 up to one character before the first "><".
								String link = elementHtml.substring(9, elementHtml
										.indexOf("><") - 1);

								if (!oldAudioLinks.contains(link) && !newAudioLinks.contains(link)) {
									newAudioLinks.add(0, link);
									// The name is the last path segment without the extension; for
									// example a link ending in /lesson12.wma gives lesson12.
									// indexOf(".wma") requires the link to contain that suffix.
									newAudioNames.add(0,

									link.substring(link.lastIndexOf("/") + 1,
											link.indexOf(".wma")));

									// Appended rather than inserted at 0; the order does not
									// matter because every staged location is "-".
									newAudioLocations.add("-");
									newItems++;

								}
							}
							if (newItems > 0) {
								DB3 db3 = new DB3(DownloadList.this);
								db3.openDataBase();
								SQLiteDatabase sql3 = db3.getWritableDatabase();
								
								// Starts from the largest inner_id already used for this course,
								// so each new row gets a higher value and sorts above all existing
								// rows.
								String[] col1 = { "max(inner_id)" };
								int maxInnerId = 1;
								Cursor maxInner = sql3.query("audio_list", col1,
										"number='" + number + "'", null, null, null, null);
								if (maxInner.moveToFirst()) {
									maxInnerId = maxInner.getInt(0);
								}
								maxInner.close();

								// freeId will hold newItems unused _id values; -1 marks a slot
								// that is empty or already used.
								int[] freeId = new int[newItems];

								for (int c = 0; c < newItems; c++) {
									freeId[c] = -1;
								}
								// The query has no filter, so the ids of every course count as
								// taken.
								String[] col2 = { "_id" };
								Cursor availableId = sql3.query("audio_list", col2, null, null, null, null,
										null);
								int[] busyId = null;
								if (availableId.moveToFirst()) {
									busyId = new int[availableId.getCount()];
									int b = 0;
									do {
										busyId[b] = availableId.getInt(0);
										b++;
									} while (availableId.moveToNext());
								}
								availableId.close();
								// Finds the smallest ids missing from busyId by counting up from 1
								// and binary-searching each candidate. Example: busyId {1, 2, 4}
								// with newItems 2 gives freeId {3, 5}. With an empty table the ids
								// are simply 1 to newItems.
								if (busyId != null) {
									int x = 1;
									int v = 0;
									while (v < newItems) {
										if (Arrays.binarySearch(busyId, x) < 0) {
											freeId[v] = x;
											v++;
										}
										x++;
									}
								} else {
									for (int x = 0; x < newItems; x++) {
										freeId[x] = x + 1;
									}
								}

								// Inserts staged rows from the last index down and raises inner_id
								// each time, so the link at index 0 gets the highest value.
								// Example: max inner_id 5 and staged [A, B]: B gets 6 and A gets
								// 7, and the DESC ordering then lists A and B above the older
								// rows.
								for (int i = newItems - 1; i >= 0; i--) {
									ContentValues cv = new ContentValues();
									cv.put("audio_address", newAudioLinks.get(i));
									cv.put("audio_name", newAudioNames.get(i));
									cv.put("audio_location",
											newAudioLocations.get(i));
									cv.put("number", number);
									int m = 0;
									// Takes the first unused id and then marks it -1, so ids are
									// used in ascending order; exactly newItems ids were prepared
									// for newItems inserts.
									while (m < freeId.length && freeId[m] == -1) {
										m++;
									}
									cv.put("_id", freeId[m]);
									maxInnerId++;
									cv.put("inner_id", maxInnerId);
									freeId[m] = -1;
									sql3.insert("audio_list", null, cv);
								}
								
								sql3.close();
								db3.close();
							}
							// Resets the counter so the text pass counts only its own new links;
							// that pass repeats the audio steps against text_list.
							newItems=0;
							for (int k = textElements.size() - 1; k >= 0; k--) {
								String elementHtml = textElements.get(k).toString();
								// Cuts from character 22 up to three characters before the first
								// "title" in the element HTML.
								String link = elementHtml.substring(22, elementHtml
										.indexOf("title") - 3);

								if (!oldTextLinks.contains(link) && !newTextLinks.contains(link)) {
									newTextLinks.add(0, link);
								
									
									// Text names are the whole last path segment, with nothing
									// removed.
									newTextNames.add(0,

									link.substring(link.lastIndexOf("/") + 1,
											link.length()));

									newTextLocations.add("-");
									newItems++;

								}
							}
							if (newItems > 0) {
								DB3 db3 = new DB3(DownloadList.this);
								db3.openDataBase();
								SQLiteDatabase sql3 = db3.getWritableDatabase();
								
								String[] col1 = { "max(inner_id)" };
								int maxInnerId = 1;
								Cursor maxInner = sql3.query("text_list", col1,
										"number='" + number + "'", null, null, null, null);
								if (maxInner.moveToFirst()) {
									maxInnerId = maxInner.getInt(0);
								}
								maxInner.close();

								int[] freeId = new int[newItems];

								for (int c = 0; c < newItems; c++) {
									freeId[c] = -1;
								}
								String[] col2 = { "_id" };
								Cursor availableId = sql3.query("text_list", col2, null, null, null, null,
										null);
								int[] busyId = null;
								if (availableId.moveToFirst()) {
									busyId = new int[availableId.getCount()];
									int b = 0;
									do {
										busyId[b] = availableId.getInt(0);
										b++;
									} while (availableId.moveToNext());
								}
								availableId.close();
								if (busyId != null) {
									int x = 1;
									int v = 0;
									while (v < newItems) {
										if (Arrays.binarySearch(busyId, x) < 0) {
											freeId[v] = x;
											v++;
										}
										x++;
									}
								} else {
									for (int x = 0; x < newItems; x++) {
										freeId[x] = x + 1;
									}
								}

								// Same descending insertion and ascending id use as for the audio
								// rows.
								for (int i = newItems - 1; i >= 0; i--) {
									ContentValues cv = new ContentValues();
									cv.put("text_address", newTextLinks.get(i));
									cv.put("text_name", newTextNames.get(i));
									cv.put("text_location",
											newTextLocations.get(i));
									cv.put("number", number);
									int m = 0;
									while (m < freeId.length && freeId[m] == -1) {
										m++;
									}
									cv.put("_id", freeId[m]);
									maxInnerId++;
									cv.put("inner_id", maxInnerId);
									freeId[m] = -1;
									sql3.insert("text_list", null, cv);
								}
								
								sql3.close();
								db3.close();
							}
						}
						return null;
					}

					@Override
					protected void onPostExecute(String result) {
						mProgressDialog.dismiss();
						// the new items join the lists behind the adapters here, on the UI thread
						oldAudioLinks.addAll(0, newAudioLinks);
						oldAudioNames.addAll(0, newAudioNames);
						oldAudioLocations.addAll(0, newAudioLocations);
						oldTextLinks.addAll(0, newTextLinks);
						oldTextNames.addAll(0, newTextNames);
						oldTextLocations.addAll(0, newTextLocations);
						newAudioLinks.clear();
						newAudioNames.clear();
						newAudioLocations.clear();
						newTextLinks.clear();
						newTextNames.clear();
						newTextLocations.clear();
						audioListView = (ListView) findViewById(R.id.audio_list);
						PlayerArrayAdapter adapter = new PlayerArrayAdapter(
								DownloadList.this, R.layout.list_item2, R.id.item_text2,
								oldAudioNames, oldAudioLocations,oldAudioLinks);
						audioListView.setAdapter(adapter);

						textListView = (ListView) findViewById(R.id.text_list);
						TextPlayerArrayAdapter textAdapter = new TextPlayerArrayAdapter(
								DownloadList.this, R.layout.list_item2, R.id.item_text2,
								oldTextNames, oldTextLocations);
						textListView.setAdapter(textAdapter);
						super.onPostExecute(result);
					}
				};
				// The single empty-string argument is ignored by doInBackground.
				updateTask.execute(new String[] { new String() });

			}
		});

		audioListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A location of "-" means the item is not on storage, so the tap starts a download
				// with the link and with the name used for the file.
				if (oldAudioLocations.get(position).equals("-")) {
					String aurl[] = { oldAudioLinks.get(position),
							oldAudioNames.get(position) };
					voiceDownload = new DownloadFileAsync().execute(aurl);

				} else {

					// Stored locations are relative to the app folder on external storage.
					File file = new File(

							Environment.getExternalStorageDirectory()
									.toString()
									+ "/eShia/"
									+ oldAudioLocations.get(position));


					if (file.isFile()) {
						Intent viewMediaIntent = new Intent();
						viewMediaIntent.setAction(Intent.ACTION_VIEW);
						viewMediaIntent.setDataAndType(Uri.fromFile(file),
								"audio/*");
						viewMediaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(viewMediaIntent);

					} else {
						// The file is gone from storage, so the row goes back to "-" and the next
						// tap downloads it again. The update matches on the location value, so
						// every row holding that path is reset.
						DB3 db = new DB3(DownloadList.this);
						SQLiteDatabase sql = db.getWritableDatabase();
						ContentValues cv = new ContentValues();
						cv.put("audio_location", "-");
						sql.update("audio_list", cv, "audio_location=?",
								new String[] { oldAudioLocations.get(position) });
						sql.close();
						db.close();

						// The list entry changes too and a fresh adapter is set, so the item shows
						// as not downloaded.
						oldAudioLocations.set(position, "-");
						audioListView = (ListView) findViewById(R.id.audio_list);
						PlayerArrayAdapter adapter = new PlayerArrayAdapter(
								DownloadList.this, R.layout.list_item2, R.id.item_text2,
								oldAudioNames, oldAudioLocations,oldAudioLinks);
						audioListView.setAdapter(adapter);

					}
				}
			}
		});
		textListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (oldTextLocations.get(position).equals("-")) {
					String aurl[] = { oldTextLinks.get(position),
							oldTextNames.get(position) };
					voiceDownload = new DownloadFileAsync().execute(aurl);
				} else {
			
					File f = new File(

					Environment.getExternalStorageDirectory().toString()
							+ "/eShia/" + oldTextLocations.get(position));

					// Downloaded text opens in the Text activity, which receives the relative path
					// in the "text" extra.
					if (f.isFile()) {
						Intent i = new Intent(DownloadList.this, Text.class);
						i.putExtra("text", oldTextLocations.get(position));
						startActivity(i);

					} else {
						// The file is missing: the row and the list entry are reset to "-", as in
						// the audio branch.
						DB3 db = new DB3(DownloadList.this);
						SQLiteDatabase sql = db.getWritableDatabase();
						ContentValues cv = new ContentValues();
						cv.put("text_location", "-");
						sql.update("text_list", cv, "text_location=?",
								new String[] { oldTextLocations.get(position) });
						sql.close();
						db.close();

						oldTextLocations.set(position, "-");
						textListView = (ListView) findViewById(R.id.text_list);

						TextPlayerArrayAdapter adapter = new TextPlayerArrayAdapter(
								DownloadList.this, R.layout.list_item2, R.id.item_text2,
								oldTextNames, oldTextLocations);
						textListView.setAdapter(adapter);

					}
				}

			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Reloads both lists from the database each time the screen returns, so locations written
	 * while away show up; onResume also follows onCreate, so the first load happens twice.
	 */
	@Override
	protected void onResume() {

		String[] audioCol = { "audio_address", "audio_name", "audio_location" };
		String[] textCol = { "text_address", "text_name", "text_location" };
		DB3 db1 = new DB3(this);
		db1.openDataBase();
		SQLiteDatabase sql1 = db1.getWritableDatabase();
		Cursor audioResult = sql1.query("audio_list", audioCol, "number="
				+ number, null, null, null, "inner_id DESC");
		Cursor textResult = sql1.query("text_list", textCol, "number=" + number,
				null, null, null, "inner_id DESC");
		audioResult.moveToFirst();
		textResult.moveToFirst();
		oldAudioLinks.clear();
		oldAudioNames.clear();
		oldAudioLocations.clear();
		oldTextLinks.clear();
		oldTextLocations.clear();
		oldTextNames.clear();

		if (audioResult.moveToFirst()) {
			do {
				oldAudioLinks.add(audioResult.getString(0));
				oldAudioNames.add(audioResult.getString(1));
				oldAudioLocations.add(audioResult.getString(2));
			} while (audioResult.moveToNext());
		}
		if (textResult.moveToFirst()) {
			do {
				oldTextLinks.add(textResult.getString(0));
				oldTextNames.add(textResult.getString(1));
				oldTextLocations.add(textResult.getString(2));
			} while (textResult.moveToNext());
		}
		audioResult.close();
		textResult.close();
		sql1.close();
		db1.close();

		
		audioListView = (ListView) findViewById(R.id.audio_list);
		PlayerArrayAdapter adapter = new PlayerArrayAdapter(
				this, R.layout.list_item2, R.id.item_text2,
				oldAudioNames, oldAudioLocations,oldAudioLinks);
		audioListView.setAdapter(adapter);
		textListView = (ListView) findViewById(R.id.text_list);
		TextPlayerArrayAdapter textAdapter = new TextPlayerArrayAdapter(
				this, R.layout.list_item2, R.id.item_text2,
				oldTextNames, oldTextLocations);
		textListView.setAdapter(textAdapter);

		super.onResume();
	}

	/**
	 * Downloads one item given as {link, name}. Audio links (containing /voice/) stream into a
	 * .wma file, with pause and resume state kept in the download table. Text links (containing
	 * /text/) are fetched as a page and saved as styled HTML in an .xml file. On success the
	 * relative path goes into the list row and into oldAudioLocations or oldTextLocations, and
	 * onPostExecute or onCancelled redraws the lists.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {
		private ProgressDialog mProgressDialog;
		/**
		 * Set by the pause button and read by the copy loops on the worker thread; unlike cancel,
		 * a pause keeps the progress for a later resume.
		 */
		private boolean pauseFlag = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(DownloadList.this);
			TextView title = new TextView(DownloadList.this);
			// The dialog title repeats the course's lesson, teacher and year.
			String titleText = getResources().getString(R.string.download_msg)
					+ "\n" + lesson + "\n" + teacher + "\n" + year + "\n";
			title.setText(titleText);
			title.setTextSize(20);
			title.setGravity(Gravity.RIGHT);
			title.setPadding(0, 7, 10, 0);
			PersianReshape.setPersian(DownloadList.this, title, persianState, "BMitra.ttf");
			mProgressDialog.setCustomTitle(title);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(false);
			// Pause only raises the flag; the copy loop stops at its next chunk, and the steps
			// after the loop save the progress.
			mProgressDialog.setButton(AlertDialog.BUTTON_NEUTRAL,

			PersianReshape.reshape(getResources().getString(R.string.pause)),

			new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					pauseFlag=true;

				}

			});
			mProgressDialog.setButton(AlertDialog.BUTTON_NEGATIVE,

			PersianReshape
					.reshape(getResources().getString(R.string.cancel)),

			new DialogInterface.OnClickListener() {

				// Cancels without interrupting the thread. The copy loops poll isCancelled() and
				// stop at the next chunk, after which AsyncTask calls onCancelled instead of
				// onPostExecute.
				public void onClick(DialogInterface dialog, int which) {

					if (voiceDownload.getStatus() == Status.RUNNING) {
						voiceDownload.cancel(false);
					}
				}

			});

			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... aurl) {
			// Without mounted external storage the task only shows a toast and returns.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				runOnUiThread(new Runnable() {
					public void run() {
						showToast(R.string.no_sdcard).show();
					}
				});
				Log.e("DownloadList", "no sdcard");
			} else {
				File baseDirectory = new File(Environment
						.getExternalStorageDirectory().toString() + "/eShia");
				File linkDirectory = new File(baseDirectory.toString() + "/"
						+ aurl[0]);
				// Both the link's folder and the file inside it must resolve under the app folder;
				// otherwise the task writes nothing and returns.
				if (!isInsideFolder(baseDirectory, linkDirectory)
						|| !isInsideFolder(baseDirectory, new File(linkDirectory,
								aurl[1]))) {
					Log.e("DownloadList", "download path outside eShia folder: " + aurl[0]);
					return null;
				}
				File textDirectory = null;
				// Audio or text is decided by the link path alone; a link with neither segment
				// does nothing.
				if (aurl[0].contains("/voice/")) {

					// count is first the number of bytes already saved, read from the download
					// table, and later the byte count of each read; total is the running number of
					// bytes written.
					int count = 0;
					long total = 0;
					boolean downloadFails = false;
					String strLastModified = "";
					String loc = null;
					int downloadFileLength = 0;
					InputStream ins = null;
					RandomAccessFile outFile = null;
					FileOutputStream fos = null;
					// The link path without its extension becomes a folder holding a file named
					// after the item. Example: link /x/y.wma and name n give folder /x/y and file
					// /x/y/n.wma under the app folder.
					File voiceDirectory = new File(Environment
							.getExternalStorageDirectory().toString()
							+ "/eShia/"
							+ aurl[0].substring(0, aurl[0].lastIndexOf(".")));
					try {
						URL url = new URL("http://git.eshia.ir" + aurl[0]);
						URLConnection connection = url.openConnection();
						connection.setConnectTimeout(3000);

						DB3 db = new DB3(DownloadList.this);
						SQLiteDatabase sql = db.getReadableDatabase();
						// Looks for saved progress for this file. Column 2 is read as the saved
						// location, 3 as the bytes already written, 4 as the Last-Modified value
						// seen then and 5 as the full length.
						Cursor downloadList = sql.query("download", null, "loc=?",
								new String[] { aurl[0].substring(0, aurl[0].lastIndexOf(".")) + "/"
										+ aurl[1] + ".wma" }, null, null, null);
						if (downloadList.moveToFirst()) {
							count = downloadList.getInt(3);
							strLastModified = downloadList.getString(4);
							downloadFileLength = downloadList.getInt(5);
							loc = downloadList.getString(2);
						}
						downloadList.close();
						sql.close();
						db.close();
						// With no saved progress the request is plain, and Last-Modified and the
						// content length are recorded for a possible resume.
						if (count == 0) {
							connection.connect();
							strLastModified = connection.getHeaderField("Last-Modified");
							downloadFileLength = connection.getContentLength();
							ins = new BufferedInputStream(url.openStream(), 8192);
						} else {
							// Resuming asks for the bytes from count onward and sends the saved
							// Last-Modified as If-Range; under HTTP the server returns only that
							// range if the resource has not changed.
							connection.setRequestProperty("Range", "bytes=" + count + "-");
							connection.setRequestProperty("If-Range", strLastModified);
							connection.setReadTimeout(30000);
							connection.connect();
							Log.d("AsyncDownloadFile", "new download seek: " + count
									+ "; lengthFile: " + downloadFileLength);
							ins = new BufferedInputStream(connection.getInputStream(), 8192);
						}
						// With a saved row whose partial file still exists, the file is opened for
						// writing at offset count.
						if (loc != null) {
							if (new File(Environment.getExternalStorageDirectory()
									.toString()
									+ "/eShia"
									+ loc).isFile()) {
								outFile = new RandomAccessFile(
										Environment.getExternalStorageDirectory().toString()
												+ "/eShia" + loc, "rw");
								outFile.seek(count);
							} else {

								new File(voiceDirectory, aurl[1] + ".wma").delete();
								voiceDirectory.delete();
								// the part has gone: the whole file is asked for again
								ins.close();
								count = 0;
								ins = new BufferedInputStream(url.openStream(), 8192);
							}
						}

						// A complete file already on disk with no saved progress needs no
						// download; only its location is recorded.
						int progress = 0;
						if (new File(voiceDirectory, aurl[1] + ".wma").isFile()
								&& count <= 0) {
							DB3 db3 = new DB3(DownloadList.this);
							db3.openDataBase();
							SQLiteDatabase sql3 = db3.getWritableDatabase();

							ContentValues cv = new ContentValues();
							cv.put("audio_location",
									(aurl[0]).substring(0, aurl[0].lastIndexOf(".")) + "/"

									+ aurl[1] + ".wma");
							// indexOf finds the list row for this link; the list changes on the
							// worker thread and shows up when onPostExecute rebuilds the adapters.
							oldAudioLocations.set(oldAudioLinks.indexOf(aurl[0]),
									(aurl[0]).substring(0, aurl[0].lastIndexOf(".")) + "/"

									+ aurl[1] + ".wma");
							sql3.update("audio_list", cv, "audio_address=? AND number=" + number,
									new String[] { aurl[0] });
							sql3.close();
							db3.close();
						} else {
							// downloadFails is set before any byte is written, which tells the
							// IOException handler that partial data may exist and its progress
							// should be saved.
							voiceDirectory.mkdirs();
							downloadFails = true;
							byte data[] = new byte[1024];
						
							if (count == 0) {
								fos = new FileOutputStream(voiceDirectory + "/"
										+ aurl[1] + ".wma");
								// Fresh download loop: each read of up to 1024 bytes adds to total
								// and reports a percentage. Example: 512000 of 1024000 bytes gives
								// 50.
								while ((count = ins.read(data)) != -1) {
									if (isCancelled()
											|| pauseFlag)
										break;
									total += count;
									int progress_temp = (int) (total * 100
											/ downloadFileLength);
									publishProgress("" + progress_temp);
									if (progress_temp % 10 == 0

									&& progress != progress_temp) {
										progress = progress_temp;
									}
									fos.write(data, 0, count);
								}
								ins.close();
								fos.close();
							} else {
								// Resume loop: total starts at the bytes already on disk, so the
								// percentage covers the whole file, and the loop also stops once
								// total reaches the recorded length. Example: resuming at 300000
								// of 1000000 reports 30 after the first 1024-byte chunk.
								total = count;
								
								while ((count = ins.read(data, 0, 1024)) != -1) {
									if (isCancelled()
											|| pauseFlag)
										break;
									outFile.write(data, 0, count);
									total += count;
									
									if (total >= downloadFileLength)
										break;
									int progress_temp = (int) (total * 100
											/ downloadFileLength);
									publishProgress("" + progress_temp);
									if (progress_temp % 10 == 0
											&& progress != progress_temp) {
										progress = progress_temp;
									}
								}
								
								outFile.close();
								ins.close();
							}

							// Finished: records the location and drops any saved progress row.
							if (!isCancelled() && !pauseFlag) {
								DB3 db3 = new DB3(DownloadList.this);
								db3.openDataBase();
								SQLiteDatabase sql3 = db3.getWritableDatabase();

								ContentValues cv = new ContentValues();
								cv.put("audio_location",
										(aurl[0]).substring(0, aurl[0].lastIndexOf(".")) + "/"
										+ aurl[1] + ".wma");
								oldAudioLocations.set(oldAudioLinks.indexOf(aurl[0]),
										(aurl[0]).substring(0, aurl[0].lastIndexOf(".")) + "/"
										+ aurl[1] + ".wma");
								sql3.update("audio_list", cv, "audio_address=? AND number=" + number,
										new String[] { aurl[0] });
								if (loc != null) {
									sql3.delete("download", "loc=?",
											new String[] { loc });
								}
								sql3.close();
								db3.close();
							}
							else if ( pauseFlag) {
								DB3 db3 = new DB3(DownloadList.this);
								db3.openDataBase();
								SQLiteDatabase sql3 = db3.getWritableDatabase();
								ContentValues cv = new ContentValues();
								if (loc != null) {

									cv.put("remain", total);
									cv.put("last_modify", strLastModified);
									sql3.update("download", cv, "loc=?",
											new String[] { loc });
								}
								else{
									cv.put("name", aurl[1]);
									cv.put("loc", (aurl[0]).substring(0, aurl[0].lastIndexOf("."))+"/"+aurl[1]+".wma");
									cv.put("remain", total);
									cv.put("last_modify", strLastModified);
									cv.put("file_size", downloadFileLength);
									sql3.insert("download", null, cv);
								}
								sql3.close();
								db3.close();
							}
							else {
								DB3 db4 = new DB3(DownloadList.this);
								SQLiteDatabase sql4 = db4.getWritableDatabase();
								sql4.delete("download", "loc=?",
										new String[] { String.valueOf(loc) });
								sql4.close();
								db4.close();
								int index=oldAudioLinks.indexOf(aurl[0]);
								oldAudioLocations.set(index , "-");
								new File(voiceDirectory, aurl[1] + ".wma")
								.delete();
								voiceDirectory.delete();
							}
						}
					} catch (FileNotFoundException e) {
						Log.e("DownloadList", "voice download FileNotFoundException "+e.toString());
						DB3 db = new DB3(DownloadList.this);
						SQLiteDatabase sql = db.getWritableDatabase();
						sql.delete("download", "loc=?", new String[] { String.valueOf(loc) });
						sql.close();
						db.close();
					} catch (IOException e) {
						Log.e("DownloadList", "voice download IOException "+e.toString());
						runOnUiThread(new Runnable() {
							public void run() {
								showToast(R.string.error_connection).show();
							}
						});
						DB3 db = new DB3(DownloadList.this);
						SQLiteDatabase sql = db.getWritableDatabase();
						if (downloadFails) {

							ContentValues cv = new ContentValues();
							if (loc != null) {

								cv.put("remain", total);
								cv.put("last_modify", strLastModified);
								sql.update("download", cv, "loc=?",
										new String[] { loc });
							}
							else{
								cv.put("name", aurl[1]);
								cv.put("loc", (aurl[0]).substring(0, aurl[0].lastIndexOf("."))+"/"+aurl[1]+".wma");
								cv.put("remain", total);
								cv.put("last_modify", strLastModified);
								cv.put("file_size", downloadFileLength);
								sql.insert("download", null, cv);
							}
							sql.close();
							db.close();
						} else {
							if (loc == null) {

								new File(voiceDirectory, aurl[1] + ".wma").delete();

								voiceDirectory.delete();
								sql.close();
								db.close();
							}
						}

						// Each stream is closed in its own try, because any of them may still be
						// null and the resulting exception is caught and logged there.
						try {
							ins.close();
						} catch (Exception e1) {
							Log.e("DownloadList", e1.toString());
						}
						try {
							fos.close();
						} catch (Exception e2) {

							Log.e("DownloadList", e2.toString());
						}
						try {
							outFile.close();
						} catch (Exception e3) {
							Log.e("DownloadList", e3.toString());
						}

					} catch (Exception e) {
						Log.e("DownloadList", "voice download Exception "+e.toString());
					}
				} else {
					if (aurl[0].contains("/text/")) {
						try {
							// Text saves cannot be paused, so the pause button is hidden; this
							// runs on the UI thread because views may only be changed there.
							runOnUiThread(new Runnable() {
								public void run() {
									mProgressDialog.getButton(
											AlertDialog.BUTTON_NEUTRAL).setVisibility(
											View.INVISIBLE);
								}
							});
							textDirectory = new File(Environment
									.getExternalStorageDirectory().toString()
									+ "/eShia/"

									+ aurl[0]);

							int progress = 0;
							// Downloads only when the .xml file is missing; otherwise the existing
							// file's location is recorded and the task returns.
							if (!new File(textDirectory, aurl[1] + ".xml").isFile()) {
								textDirectory.mkdirs();
								doc2 = Jsoup
										.connect("http://git.eshia.ir" + aurl[0])
										.timeout(3000).get();
								// Keeps only the content div and wraps it in a right-to-left page
								// whose font comes from the app assets. The replacements give
								// plain divs right-to-left justified text and turn header divs and
								// Titr or Sayer spans into red, centred text.
								Elements content = doc2.select("div[id=content]");
								String html = ("<!DOCTYPE html><html><head>  <style type=\"text/css\">"
										+ "@font-face {font-family: BMitra; src: url(\"file:///android_asset/font/BYekan.ttf\")} body { font-family: BMitra;"
										+ "    font-size: medium;   direction:rtl;  text-align: justify; line-height:120%; }"
										+ "</style> </head><body>\n"
										+ content.toString() + "\n</body></html>")
										.replaceAll(
												"<div>",
												"<div dir=\"rtl\" style=\"text-align:justify\">")
										.replaceAll(
												"<div class=\"course-header\">",
												"<div class=\"course-header\" style=\"color:#FF0000;text-align:center\">")
										.replaceAll(
												"<span class=\"Titr\">",
												"<font  dir=\"rtl\" style=\"color:#FF0000;text-align:center\"><big>")
										.replaceAll(
												"<span class=\"Sayer\">",
												"<font  dir=\"rtl\" style=\"color:#FF0000;text-align:center\"><big>")
										.replaceAll("</span>", "</big></font>");
								// The HTML is written through a 1024-byte loop so the dialog can
								// show progress, and cancel can take effect, between chunks.
								InputStream is = new ByteArrayInputStream(
										html.getBytes());
				
								FileOutputStream fos = new FileOutputStream(
										textDirectory + "/" + aurl[1] + ".xml");
								byte data[] = new byte[1024];
								int count;
								long total = 0;
							
								int lengthOfFile = html.getBytes().length;
							
								while ((count = is.read(data)) != -1) {
									if (isCancelled())
										break;
									total += count;
									// The cast applies to total before the multiply, so the math
									// is in int. Example: 2048 of 4096 bytes gives 50.
									int progress_temp = (int) total * 100
											/ lengthOfFile;
								
									publishProgress("" + progress_temp);

									if (progress_temp % 10 == 0
											&& progress != progress_temp) {
										progress = progress_temp;

									}

									fos.write(data, 0, count);

								}
								fos.close();
								// If not cancelled, the relative path link/name.xml is recorded;
								// if cancelled, the file is deleted and the list entry reset to
								// "-".
								if (!isCancelled()) {
									DB3 db3 = new DB3(DownloadList.this);
									db3.openDataBase();
									SQLiteDatabase sql3 = db3
											.getWritableDatabase();

									ContentValues cv = new ContentValues();
									cv.put("text_location", aurl[0] + "/"
											+ aurl[1] + ".xml");
									oldTextLocations
											.set(oldTextLinks.indexOf(aurl[0]),

											aurl[0] + "/" + aurl[1] + ".xml");
									sql3.update("text_list", cv,
											"text_address=? AND number=" + number,
											new String[] { aurl[0] });
									sql3.close();
									db3.close();

								} else {
									new File(textDirectory, aurl[1] + ".xml").delete();
									textDirectory.delete();
									int index=oldTextLinks.indexOf(aurl[0]);
									oldTextLocations.set(index , "-");
								}
							} else {
								DB3 db3 = new DB3(DownloadList.this);
								db3.openDataBase();
								SQLiteDatabase sql3 = db3.getWritableDatabase();

								ContentValues cv = new ContentValues();
								cv.put("text_location", aurl[0] + "/" + aurl[1]
										+ ".xml");
								oldTextLocations.set(
										oldTextLinks.indexOf(aurl[0]),

										aurl[0] + "/" + aurl[1] + ".xml");
								sql3.update("text_list", cv, "text_address=? AND number=" + number,
										new String[] { aurl[0] });
								sql3.close();
								db3.close();
								return null;
							}

						} catch (Exception e) {
							runOnUiThread(new Runnable() {
								public void run() {
									showToast(R.string.error_connection).show();
								}
							});
							Log.e("DownloadList", "text download  "+e.toString());
						
							new File(textDirectory, aurl[1] + ".xml").delete();
							textDirectory.delete();
						}
					}
				}
			}
		
		
			return null;

		}

		/**
		 * Runs on the UI thread with the percentage string passed to publishProgress.
		 */
		protected void onProgressUpdate(String... progress) {
	
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		@SuppressLint("Override")
		protected void onCancelled(String paramObject) {
			mProgressDialog.dismiss();

			runOnUiThread(new Runnable() {
				public void run() {

					audioListView = (ListView) findViewById(R.id.audio_list);
					int p=audioListView.getFirstVisiblePosition();
					PlayerArrayAdapter audioAdapter = new PlayerArrayAdapter(
							DownloadList.this, R.layout.list_item2, R.id.item_text2,
							oldAudioNames, oldAudioLocations,oldAudioLinks);
					audioListView.setAdapter(audioAdapter);
					audioListView.setSelection(p);
					textListView = (ListView) findViewById(R.id.text_list);
					int q=textListView.getFirstVisiblePosition();
					TextPlayerArrayAdapter textAdapter = new TextPlayerArrayAdapter(
							DownloadList.this, R.layout.list_item2, R.id.item_text2,
							oldTextNames, oldTextLocations);
					textListView.setAdapter(textAdapter);
					textListView.setSelection(q);

				}
			});

		}

		/**
		 * Does the same redraw as onCancelled after a normal finish, an early return or a logged
		 * failure.
		 */
		protected void onPostExecute(String unused) {
			mProgressDialog.dismiss();
			runOnUiThread(new Runnable() {
				public void run() {
		
					audioListView = (ListView) findViewById(R.id.audio_list);
					int p=audioListView.getFirstVisiblePosition();
					PlayerArrayAdapter audioAdapter = new PlayerArrayAdapter(
							DownloadList.this, R.layout.list_item2, R.id.item_text2,
							oldAudioNames, oldAudioLocations,oldAudioLinks);
					audioListView.setAdapter(audioAdapter);
					audioListView.setSelection(p);
					textListView = (ListView) findViewById(R.id.text_list);
					int q=textListView.getFirstVisiblePosition();
					TextPlayerArrayAdapter textAdapter = new TextPlayerArrayAdapter(
							DownloadList.this, R.layout.list_item2, R.id.item_text2,
							oldTextNames, oldTextLocations);
					textListView.setAdapter(textAdapter);
					textListView.setSelection(q);

				}
			});

		}

	}

	@Override
	protected void onStop() {

		super.onStop();

	}

	/**
	 * Returning false reports touches that reach the activity as not handled here.
	 */
	public boolean onTouchEvent(MotionEvent mv) {
		
	
		return false;
	}

	/**
	 * Compares canonical paths, which resolve ".." segments and symbolic links. The separator
	 * added to the base stops a sibling folder with the same prefix from matching: base /s/app
	 * becomes /s/app/, which /s/appX/a does not start with. The base folder itself also fails the
	 * check, and any IOException counts as outside.
	 */
	private boolean isInsideFolder(File base, File target) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return target.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Builds a short toast around a large reshaped TextView and returns it without showing it;
	 * callers call show() from the UI thread, as the runOnUiThread wrappers do.
	 */
	private Toast showToast(int stringId) {
		TextView tv =new TextView(this);
		tv.setText(stringId);
	
		tv.setTextSize(30);
	
		PersianReshape.setPersian(this, tv, persianState, "BMitra.ttf");
		Toast t = new Toast(this);
		t.setView(tv);
		t.setDuration(Toast.LENGTH_SHORT);
		return t;
		
	}
	
}
