/*
 * Walks DataGetter, the add-a-course screen reached from MainList's add button. Lesson, teacher
 * and year are each chosen from a popup list, and ok saves the course to main_list and returns to
 * MainList. offered() opens a popup and reads its rows through the adapter; pick() taps one and
 * expects the popup to close. The tests check which choices each popup offers, given earlier picks
 * and courses already saved, and how the next course id is found.
 */
package info.jalletor.android.feghahat;

import static info.jalletor.android.feghahat.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataGetterTest {
	MainList main;
	DataGetter getter;

	@Before
	public void persianChosen() {
		// A stored Persian choice lets MainList open directly instead of starting PersianCheck.
		new SettingManager(app()).setPersianState(2);
	}

	void open() {
		main = launch();
		// The add button only records an intent to start DataGetter; next() builds and sets up
		// that activity.
		click(main, R.id.add_btn);
		getter = (DataGetter) next(main);
	}

	/** Opens a popup with its button and returns what it offers. */
	List<String> offered(int button) {
		click(getter, button);
		// The popup just shown by the button; its list has the id listofitem.
		PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView list = pop.getContentView().findViewById(R.id.listofitem);
		List<String> items = new ArrayList<String>();
		// Rows are built from the adapter, so every offered text is read, even rows that would be
		// off screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			items.add(((TextView) row(list, i).findViewById(R.id.data_getter_list_item_txt)).getText().toString());
		return items;
	}

	void pick(int button, String item) {
		List<String> items = offered(button);
		ListView list = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.listofitem);
		// The item must be among those offered for the click to land on it.
		clickRow(list, items.indexOf(item));
		assertFalse(getter.pop.isShowing());
	}

	String shown(int id) {
		return ((TextView) getter.findViewById(id)).getText().toString();
	}

	@Test
	public void addsACoursePickedThroughThePopupsAndMainListShowsIt() {
		open();
		assertEquals(Arrays.asList("خارج فقه", "خارج اصول"), offered(R.id.lesson1_btn));
		pick(R.id.lesson1_btn, "خارج فقه");
		assertEquals(View.VISIBLE, getter.findViewById(R.id.teacher_set).getVisibility());
		assertEquals(Arrays.asList("سبحانی", "مکارم شیرازی"), offered(R.id.teacher1_btn));
		pick(R.id.teacher1_btn, "سبحانی");
		// With no year picked yet, ok stays hidden.
		assertEquals(View.INVISIBLE, getter.findViewById(R.id.ok_btn).getVisibility());
		pick(R.id.year1_btn, "۱۳۹۱");
		assertEquals("۱۳۹۱", shown(R.id.year1));
		click(getter, R.id.ok_btn);

		// In an empty table the new course gets id 1, and its address is built from the picks;
		// year ۱۳۹۱ gives the suffix 91.
		assertEquals("1 خارج فقه سبحانی ۱۳۹۱ feqh/sobhani/91",
				table("SELECT _id||' '||lesson||' '||teacher||' '||year||' '||address FROM main_list"));
		Intent back = shadowOf(getter).getNextStartedActivity();
		// MainList is returned to with CLEAR_TOP, so it is started again here to see the new row.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		MainList shown = (MainList) start(back);
		assertEquals(1, shown.getListAdapter().getCount());
		assertEquals(R.drawable.sobhani, MainListTest.picture(row(shown.getListView(), 0)));
	}

	@Test
	public void yearsAlreadySavedAreNotOfferedAndTheNextIdFollowsTheLargest() {
		// Course 4 already holds year ۱۳۹۰ for this lesson and teacher, so only ۱۳۹۱ is offered.
		// The new course takes 4 + 1 = 5, not the row count plus one (2).
		course(4, "خارج فقه", "سبحانی", "۱۳۹۰", "feqh/sobhani/90");
		open();
		pick(R.id.lesson1_btn, "خارج فقه");
		pick(R.id.teacher1_btn, "سبحانی");
		assertEquals(Arrays.asList("۱۳۹۱"), offered(R.id.year1_btn));
		pick(R.id.year1_btn, "۱۳۹۱");
		click(getter, R.id.ok_btn);
		assertEquals("4,5", table("SELECT _id FROM main_list ORDER BY _id"));
	}

	@Test
	public void pickingALessonAgainClearsTeacherAndYear() {
		open();
		pick(R.id.lesson1_btn, "خارج فقه");
		pick(R.id.teacher1_btn, "مکارم شیرازی");
		pick(R.id.year1_btn, "۱۳۹۰");
		// Merely reopening the lesson popup resets teacher and year to "-" and hides the teacher
		// row and ok, before any new lesson is picked.
		assertEquals(Arrays.asList("خارج فقه", "خارج اصول"), offered(R.id.lesson1_btn));
		assertEquals("-", shown(R.id.teacher1));
		assertEquals("-", shown(R.id.year1));
		assertEquals(View.INVISIBLE, getter.findViewById(R.id.teacher_set).getVisibility());
		assertEquals(View.INVISIBLE, getter.findViewById(R.id.ok_btn).getVisibility());
		// Picking the second lesson from the still-open popup must limit the teacher popup to that
		// lesson's teachers.
		clickRow((ListView) getter.pop.getContentView().findViewById(R.id.listofitem), 1);
		assertEquals(Arrays.asList("جوادی آملی"), offered(R.id.teacher1_btn));
	}

	@Test
	public void backClosesAnOpenPopupBeforeLeaving() {
		open();
		offered(R.id.lesson1_btn);
		// The first back only closes the open popup; the second finishes the activity.
		getter.onBackPressed();
		assertFalse(getter.pop.isShowing());
		assertFalse(getter.isFinishing());
		getter.onBackPressed();
		assertTrue(getter.isFinishing());
	}
}
