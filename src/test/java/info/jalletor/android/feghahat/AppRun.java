package info.jalletor.android.feghahat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: runs the app as Android does and reads its database. */
class AppRun {
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the manifest's launcher activity. */
	static MainList launch() {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return (MainList) start(launch);
	}

	/** Starts the activity that the given one started last. */
	static Activity next(Activity from) {
		return start(shadowOf(from).getNextStartedActivity());
	}

	static Activity start(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static void clickRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
		idle();
	}

	static SQLiteDatabase db() {
		return new DB3(app()).getWritableDatabase();
	}

	static void course(int id, String lesson, String teacher, String year, String address) {
		db().execSQL("INSERT INTO main_list VALUES (?, ?, ?, ?, ?)", new Object[] { id, lesson, teacher, year, address });
	}
}
