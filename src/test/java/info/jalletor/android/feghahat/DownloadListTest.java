/*
 * Opens a saved course's DownloadList from MainList and checks its audio and text lists against
 * the audio_list and text_list rows. It then checks the update button, which fetches the course's
 * page from the site. Rows are seeded straight into the tables through AppRun.sql, so each test
 * starts from the state it names. Besides its tests, it supplies open(), item() and the VOICE and
 * TEXT paths, which AudioDownloadTest and TextDownloadTest reuse.
 */
package info.jalletor.android.feghahat;

import static info.jalletor.android.feghahat.AppRun.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadListTest {
	/**
	 * Site paths of course 1's audio and text items; an item's address is one of these plus its
	 * name.
	 */
	static final String VOICE = "/feqh/archive/voice/sobhani/90/", TEXT = "/feqh/archive/text/sobhani/90/";
	@Rule
	public AppRun.Site site = new AppRun.Site();

	@Before
	public void persianChosen() {
		new SettingManager(app()).setPersianState(2);
	}

	/** Opens the first course from MainList, as a user does. */
	static DownloadList open() {
		MainList main = launch();
		// The row is clicked by position, so the course to open must be the first one MainList
		// shows.
		clickRow(main.getListView(), 0);
		return (DownloadList) next(main);
	}

	static void item(String table, String address, String name, String location, int innerId) {
		// table is audio or text and names both the table and its column prefix. number is always
		// 1, which ties the row to course 1.
		sql("INSERT INTO " + table + "_list (" + table + "_address, " + table + "_name, " + table
				+ "_location, number, inner_id) VALUES (?, ?, ?, 1, ?)", address, name, location, innerId);
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((TextView) row(list, i).findViewById(R.id.item_text2)).getText().toString());
		return names;
	}

	@Test
	public void opensACourseWithItsSavedItemsNewestFirst() {
		course(1, "خارج فقه", "سبحانی", "۱۳۹۰", "feqh/sobhani/90");
		item("audio", VOICE + "900701.wma", "900701", "-", 1);
		item("audio", VOICE + "900702.wma", "900702", VOICE + "900702/900702.wma", 2);
		item("text", TEXT + "900701", "900701", "-", 1);
		DownloadList list = open();
		// The course's number reaches DownloadList as a string extra.
		assertEquals("1", list.getIntent().getStringExtra("number"));
		assertEquals("خارج فقه\nسبحانی", ((TextView) list.findViewById(R.id.title)).getText().toString());
		// Rows show by inner_id descending, here 2 then 1.
		assertEquals(Arrays.asList("900702", "900701"), names(list.audioListView));
		// A row with a local path hides its download button; a row with "-" shows it.
		assertEquals(View.INVISIBLE, row(list.audioListView, 0).findViewById(R.id.download_btn).getVisibility());
		assertEquals(View.VISIBLE, row(list.audioListView, 1).findViewById(R.id.download_btn).getVisibility());
		assertEquals(Arrays.asList("900701"), names(list.textListView));
		assertEquals(View.VISIBLE, row(list.textListView, 0).findViewById(R.id.download_btn).getVisibility());
	}

	@Test
	public void updateAddsTheItemsNotYetKnownOnce() {
		course(1, "خارج فقه", "سبحانی", "۱۳۹۰", "feqh/sobhani/90");
		item("audio", VOICE + "900701.wma", "900701", "-", 1);
		DownloadList list = open();
		// Updating twice checks that the second update adds nothing already stored.
		for (int i = 0; i < 2; i++) {
			click(list, R.id.update);
			waitForBackground();
			// the lists behind the shown adapters change only on the UI thread
			assertEquals(1 + i, list.audioListView.getAdapter().getCount());
			assertEquals(2 * i, list.textListView.getAdapter().getCount());
			// Running the posted work swaps in the new lists.
			idle();
			assertEquals(Arrays.asList("900702", "900701"), names(list.audioListView));
			assertEquals(Arrays.asList("900702", "900701"), names(list.textListView));
			// New rows are stored with location "-", number 1 and inner_id following the existing
			// ones.
			assertEquals(VOICE + "900701.wma 900701 - 1 1," + VOICE + "900702.wma 900702 - 1 2", table(
					"SELECT audio_address||' '||audio_name||' '||audio_location||' '||number||' '||inner_id FROM audio_list ORDER BY inner_id"));
			assertEquals(TEXT + "900701 900701 - 1 1," + TEXT + "900702 900702 - 1 2", table(
					"SELECT text_address||' '||text_name||' '||text_location||' '||number||' '||inner_id FROM text_list ORDER BY inner_id"));
		}
		// Neither update shows a toast, so finding nothing new is not treated as an error.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void aCoursePageTheSiteHasNotShowsTheConnectionErrorToast() {
		// The site has no page for this course, so update must end with the connection error toast
		// and add no rows.
		course(1, "خارج اصول", "جوادی آملی", "۱۳۹۱", "osool/javadi/91");
		DownloadList list = open();
		click(list, R.id.update);
		waitForTasks();
		assertEquals(app().getString(R.string.error_connection),
				((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertEquals(0, list.audioListView.getAdapter().getCount());
	}
}
