/*
 * Checks a text item of course 1. A tap downloads the item's page from the site, saves it under
 * eShia as styled HTML, and marks the item local; the Text screen then shows that file. A local
 * copy that has vanished is reset to not local. Storage is mounted and the Persian choice stored
 * before each test, so only the item row differs between tests.
 */
package info.jalletor.android.feghahat;

import static info.jalletor.android.feghahat.AppRun.*;
import static info.jalletor.android.feghahat.DownloadListTest.TEXT;
import static info.jalletor.android.feghahat.DownloadListTest.item;
import static info.jalletor.android.feghahat.DownloadListTest.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextDownloadTest {
	/**
	 * The text is saved under the item's own folder with an .xml name; text_location is expected
	 * to hold this path.
	 */
	static final String LOCAL = TEXT + "900701/900701.xml";
	@Rule
	public AppRun.Site site = new AppRun.Site();
	DownloadList list;

	@Before
	public void openCourse() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new SettingManager(app()).setPersianState(2);
		course(1, "خارج فقه", "سبحانی", "۱۳۹۰", "feqh/sobhani/90");
	}

	static File saved() {
		return new File(Environment.getExternalStorageDirectory(), "eShia" + LOCAL);
	}

	String location() {
		return table("SELECT text_location FROM text_list");
	}

	@Test
	public void savesThePagesContentAsStyledHtmlAndTextShowsIt() throws Exception {
		item("text", TEXT + "900701", "900701", "-", 1);
		list = open();
		// Clicks without idle, so the dialog shows while its later UI updates stay queued.
		list.textListView.performItemClick(row(list.textListView, 0), 0, 0);
		Button pause = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL);
		waitForBackground();
		// the download's thread leaves the dialog's views to the UI thread
		assertEquals(View.VISIBLE, pause.getVisibility());
		idle();
		// The queued UI work hides the pause button once the text download has ended.
		assertEquals(View.INVISIBLE, pause.getVisibility());
		String html = new String(Files.readAllBytes(saved().toPath()), StandardCharsets.UTF_8);
		// The saved page keeps the lesson text, the header styling and a link to the BYekan font;
		// the last check requires one string to be absent.
		assertTrue(html, html.contains("متن درس جلسه 1."));
		assertTrue(html, html.contains("font/BYekan.ttf"));
		assertTrue(html, html.contains("<div class=\"course-header\" style=\"color:#FF0000;text-align:center\">"));
		assertTrue(html, html.contains("<big>موضوع: نماز</big></font>"));
		assertFalse(html, html.contains("فهرست"));
		assertEquals(LOCAL, location());
		assertEquals(View.INVISIBLE, row(list.textListView, 0).findViewById(R.id.download_btn).getVisibility());

		clickRow(list.textListView, 0);
		// Opening the now-local item starts Text, which must load exactly the saved HTML.
		Text text = (Text) next(list);
		WebView web = text.findViewById(R.id.text_web_view);
		assertEquals(html, shadowOf(web).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void aLocalCopyThatHasGoneIsMarkedNotLocal() {
		// The row names LOCAL but no file exists there, so the tap must start nothing and reset
		// the row.
		item("text", TEXT + "900701", "900701", LOCAL, 1);
		list = open();
		clickRow(list.textListView, 0);
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals("-", location());
		assertEquals(View.VISIBLE, row(list.textListView, 0).findViewById(R.id.download_btn).getVisibility());
	}
}
