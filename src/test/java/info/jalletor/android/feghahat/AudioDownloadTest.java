/*
 * Drives one saved course's audio item through real taps on DownloadList and checks three things:
 * the saved file under the external storage's eShia folder, the audio_location column, and the
 * download table. The course site is reached through the Site rule's HTTP proxy. Each test seeds
 * course 1 and one audio row, opens the list as a user does, then taps and waits for the
 * AsyncTasks. Pause and cancel are pressed on the progress dialog once some bytes have arrived.
 * Storage is set mounted in each test except the last, which checks the unmounted case.
 */
package info.jalletor.android.feghahat;

import static info.jalletor.android.feghahat.AppRun.*;
import static info.jalletor.android.feghahat.DownloadListTest.VOICE;
import static info.jalletor.android.feghahat.DownloadListTest.item;
import static info.jalletor.android.feghahat.DownloadListTest.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AudioDownloadTest {
	/**
	 * Path of the saved copy below the eShia folder, and the value audio_location is expected to
	 * hold once the file is local; these tests use "-" for an item with no local copy.
	 */
	static final String LOCAL = VOICE + "900701/900701.wma";
	@Rule
	public AppRun.Site site = new AppRun.Site();
	/**
	 * Set by openWith, so every test opens its own list after seeding its rows.
	 */
	DownloadList list;

	@Before
	public void openCourse() {
		// A stored Persian choice keeps MainList from first starting PersianCheck, which it does
		// on a fresh start.
		new SettingManager(app()).setPersianState(2);
		// Course 1 is the one item() ties rows to, through its fixed number 1.
		course(1, "خارج فقه", "سبحانی", "۱۳۹۰", "feqh/sobhani/90");
	}

	void openWith(String location) {
		// The audio row gets inner_id 1, with location either "-" or LOCAL.
		item("audio", VOICE + "900701.wma", "900701", location, 1);
		list = open();
	}

	/**
	 * LOCAL begins with a slash, so this is the storage root, then eShia, then the site path.
	 */
	static File saved() {
		return new File(Environment.getExternalStorageDirectory(), "eShia" + LOCAL);
	}

	static byte[] siteFile() throws Exception {
		// Reads from the same directory the Site rule serves, so it gives the exact bytes a full
		// download must reproduce.
		return Files.readAllBytes(new File("stubs/site" + VOICE + "900701.wma").toPath());
	}

	/** Taps the item, and once some of the file has come, the progress dialog's button. */
	void downloadThenPress(int button) throws Exception {
		// The tap starts the download. The loop polls every 5 ms, up to 2000 times (about 10 s),
		// until the saved file has some bytes, so the button acts on a transfer that has begun.
		clickRow(list.audioListView, 0);
		for (int i = 0; i < 2000 && saved().length() == 0; i++)
			Thread.sleep(5);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// idle runs the button's handlers; waitForTasks then lets the stopped task end and its
		// posted results run.
		idle();
		waitForTasks();
	}

	/** Taps the item again: the download ends with the whole file, marked local, and no part kept. */
	void tapAndGetTheWholeFile() throws Exception {
		clickRow(list.audioListView, 0);
		waitForTasks();
		assertArrayEquals(siteFile(), Files.readAllBytes(saved().toPath()));
		assertEquals(LOCAL, location());
		// table returns an empty string when the query has no rows, so this means the download
		// table is empty.
		assertEquals("", table("SELECT loc FROM download"));
	}

	String location() {
		return table("SELECT audio_location FROM audio_list");
	}

	@Test
	public void downloadsTheWholeFileAndMarksItLocal() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		openWith("-");
		clickRow(list.audioListView, 0);
		// The progress dialog is already up right after the tap, before any task result is posted.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitForTasks();
		assertArrayEquals(siteFile(), Files.readAllBytes(saved().toPath()));
		assertEquals(LOCAL, location());
		// A local item's row hides its download button.
		assertEquals(View.INVISIBLE, row(list.audioListView, 0).findViewById(R.id.download_btn).getVisibility());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void pauseKeepsThePartAndATapResumesItWithARangeRequest() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		openWith("-");
		// BUTTON_NEUTRAL is the dialog's pause.
		downloadThenPress(AlertDialog.BUTTON_NEUTRAL);
		long part = saved().length();
		// A part strictly between empty and whole shows the transfer stopped midway.
		assertTrue(part > 0 && part < siteFile().length);
		// The paused row must hold the name, the local path, remain equal to the bytes already
		// saved, and the file_size value this test expects.
		assertEquals("900701 " + LOCAL + " " + part + " 40000",
				table("SELECT name||' '||loc||' '||remain||' '||file_size FROM download"));
		assertFalse(table("SELECT last_modify FROM download").isEmpty());
		// While only a part is saved, the item stays not local.
		assertEquals("-", location());

		// Resuming must end with bytes identical to the site's, so the kept part and the fetched
		// rest must join with no gap or overlap.
		tapAndGetTheWholeFile();
	}

	@Test
	public void aPausedDownloadWhosePartHasGoneStartsOver() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		openWith("-");
		downloadThenPress(AlertDialog.BUTTON_NEUTRAL);
		// Only the file goes; its download row stays, so the next tap must notice the missing part
		// and fetch from the start.
		saved().delete();
		tapAndGetTheWholeFile();
	}

	@Test
	public void cancelRemovesThePart() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		openWith("-");
		// BUTTON_NEGATIVE cancels, which must delete the part and leave no download row.
		downloadThenPress(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(saved().exists());
		assertEquals("-", location());
		assertEquals("", table("SELECT loc FROM download"));
		assertEquals(View.VISIBLE, row(list.audioListView, 0).findViewById(R.id.download_btn).getVisibility());
	}

	@Test
	public void aLocalCopyPlaysAndOneThatHasGoneIsMarkedNotLocal() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		openWith(LOCAL);
		// A file placed where the app expects the local copy makes the tap play it instead of
		// downloading.
		saved().getParentFile().mkdirs();
		Files.write(saved().toPath(), siteFile());
		clickRow(list.audioListView, 0);
		Intent play = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/eShia/" + LOCAL)), play.getData());
		assertEquals("audio/*", play.getType());

		// With the file gone, the tap must start nothing and reset the row to not local.
		saved().delete();
		clickRow(list.audioListView, 0);
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals("-", location());
		assertEquals(View.VISIBLE, row(list.audioListView, 0).findViewById(R.id.download_btn).getVisibility());
	}

	@Test
	public void withoutExternalStorageTheNoSdcardToastShows() {
		// External storage is not set mounted here, so the app must show the no_sdcard toast and
		// leave the item not local.
		openWith("-");
		clickRow(list.audioListView, 0);
		waitForTasks();
		assertEquals(app().getString(R.string.no_sdcard), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertEquals("-", location());
	}
}
