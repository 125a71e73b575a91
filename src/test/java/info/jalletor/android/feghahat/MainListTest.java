/*
 * Covers MainList, the first screen: the list of saved courses, its delete mode and the exit
 * prompt. It also covers PersianCheck, which MainList starts on a first start. Each test seeds
 * main_list and the setting before launch, because MainList reads them when it starts. The stored
 * choice decides the texts: 1 shows them reshaped, 2 as written. picture() and text() read a row
 * built by the adapter, and DataGetterTest reuses picture().
 */
package info.jalletor.android.feghahat;

import static info.jalletor.android.feghahat.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainListTest {

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static int picture(View row) {
		// Gives the resource id the row's image was created from, for comparison with R.drawable
		// values.
		return shadowOf(((ImageView) row.findViewById(R.id.main_list_item_image)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void firstStartCreatesTheDatabaseAndAsksForThePersianChoice() {
		MainList main = launch();
		// A first start shows an empty list, and the teachers table already holds its rows in
		// insertion order.
		assertEquals(0, main.getListAdapter().getCount());
		assertEquals("sobhani,makarem", table("SELECT picture FROM teachers"));
		// With no choice stored, MainList starts PersianCheck at once.
		assertEquals(PersianCheck.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void listsSavedCoursesWithTheirTeachersPictures() {
		new SettingManager(app()).setPersianState(1);
		course(1, "خارج فقه", "سبحانی", "۱۳۹۰", "feqh/sobhani/90");
		course(2, "خارج اصول", "جوادی آملی", "۱۳۹۱", "osool/javadi/91");
		MainList main = launch();
		// A stored choice of 1 skips PersianCheck.
		assertNull(shadowOf(main).getNextStartedActivity());
		ListView list = main.getListView();
		assertEquals(2, list.getAdapter().getCount());
		// With choice 1 the row text must equal reshape() of the plain text. The next line adds
		// that it must differ from the plain text, which fails if reshaping changed nothing.
		assertEquals(PersianReshape.reshape("درس: خارج فقه\nاستاد: سبحانی\n۱۳۹۰"), text(row(list, 0), R.id.item_text));
		assertNotEquals("درس: خارج فقه\nاستاد: سبحانی\n۱۳۹۰", text(row(list, 0), R.id.item_text));
		// The first course's teacher has a picture row in teachers; the second's has none and gets
		// the altarad drawable.
		assertEquals(R.drawable.sobhani, picture(row(list, 0)));
		TextView item = row(list, 0).findViewById(R.id.item_text);
		// The row's font comes from the asset font/BMitra.ttf.
		assertTrue(shadowOf(item.getTypeface()).getFontDescription().getFamilyName().endsWith("font/BMitra.ttf"));
		assertEquals(R.drawable.altarad, picture(row(list, 1)));
		// Delete mode stays off until the delete button is pressed.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.delete_mode).getVisibility());
	}

	@Test
	public void persianChoiceYesStoresOneAndReturnsToMainList() {
		PersianCheck check = (PersianCheck) next(launch());
		RadioButton yes = check.findViewById(R.id.yes_reshape), no = check.findViewById(R.id.no_reshape);
		// Both options carry the same text, the yes option reshaped and the no option as written.
		assertEquals(PersianReshape.reshape(no.getText().toString()), yes.getText().toString());
		assertTrue(shadowOf(no.getTypeface()).getFontDescription().getFamilyName().endsWith("font/BMitra.ttf"));
		// PersianCheck consumes back and stores 0.
		assertTrue(check.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(0, new SettingManager(app()).getPersianState());
		// Yes stores 1 and returns to MainList with CLEAR_TOP.
		yes.performClick();
		assertEquals(1, new SettingManager(app()).getPersianState());
		Intent back = shadowOf(check).getNextStartedActivity();
		assertEquals(MainList.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void persianChoiceNoStoresTwoAndTheListUsesItOnReturn() {
		course(1, "خارج فقه", "سبحانی", "۱۳۹۰", "feqh/sobhani/90");
		// The controller is kept so MainList can be paused and resumed rather than launched again.
		ActivityController<MainList> main = Robolectric.buildActivity(MainList.class, launchIntent()).setup();
		PersianCheck check = (PersianCheck) next(main.get());
		check.findViewById(R.id.no_reshape).performClick();
		assertEquals(2, new SettingManager(app()).getPersianState());
		assertEquals(MainList.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
		// After resume, MainList must use the new choice. With 2 the delete dialog's no button
		// shows its text as written, unlike the reshaped text under choice 1.
		main.pause().resume();
		click(main.get(), R.id.delete_btn);
		clickRow(main.get().getListView(), 0);
		assertEquals("خیر", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
	}

	@Test
	public void deleteYesRemovesTheCourseAndRenumbersTheOnesAfterIt() {
		new SettingManager(app()).setPersianState(2);
		// Three courses, each with one audio and one text row whose number is the course id.
		for (int i = 1; i <= 3; i++) {
			course(i, "درس" + Math.min(i, 2), "سبحانی", "۱۳۹۰", "a" + i);
			sql("INSERT INTO audio_list (audio_address, number) VALUES (?, ?)", "v" + i, i);
			sql("INSERT INTO text_list (text_address, number) VALUES (?, ?)", "t" + i, i);
		}
		MainList main = launch();
		click(main, R.id.delete_btn);
		ListView list = main.getListView();
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.delete_mode).getVisibility());
		// Position 1 is course 2.
		clickRow(list, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Deleting course 2 removes its items and moves course 3 and its items down to 3 - 1 = 2,
		// so ids stay 1..n without a gap.
		assertEquals("1,2", table("SELECT _id FROM main_list ORDER BY _id"));
		assertEquals("a1,a3", table("SELECT address FROM main_list ORDER BY _id"));
		assertEquals("v1:1,v3:2", table("SELECT audio_address || ':' || number FROM audio_list ORDER BY number"));
		assertEquals("t1:1,t3:2", table("SELECT text_address || ':' || number FROM text_list ORDER BY number"));
		assertEquals(2, list.getAdapter().getCount());
		// A confirmed delete ends delete mode.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.delete_mode).getVisibility());
	}

	@Test
	public void deleteNoKeepsTheCourseAndATouchOutsideTheListLeavesDeleteMode() {
		new SettingManager(app()).setPersianState(1);
		course(1, "خارج فقه", "سبحانی", "۱۳۹۰", "feqh/sobhani/90");
		MainList main = launch();
		click(main, R.id.delete_btn);
		ListView list = main.getListView();
		clickRow(list, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With choice 1 the dialog's no button text is reshaped.
		assertEquals(PersianReshape.reshape("خیر"), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("1", table("SELECT _id FROM main_list"));
		assertNull(shadowOf(main).getNextStartedActivity());
		// Answering no keeps delete mode on.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.delete_mode).getVisibility());
		// A touch released at y 5000, well below the only row, must leave delete mode.
		main.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5000, 0));
		assertEquals(View.GONE, row(main.getListView(), 0).findViewById(R.id.delete_mode).getVisibility());
	}

	@Test
	public void backAsksBeforeLeaving() {
		new SettingManager(app()).setPersianState(2);
		MainList main = launch();
		// Back only asks for confirmation; the positive button then finishes the activity.
		main.onBackPressed();
		idle();
		assertFalse(main.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
	}
}
