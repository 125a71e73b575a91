package info.jalletor.android.feghahat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.CourseSite;

/** Test helper: runs the app as Android does and reads its database. */
class AppRun {
	/** The course site's stand-in as the JVM's HTTP proxy, for one test. */
	static class Site extends ExternalResource {
		CourseSite site;

		@Override
		protected void before() throws IOException {
			site = new CourseSite(new File("stubs/site"));
			site.useAsProxy();
		}

		@Override
		protected void after() {
			site.stop();
		}
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the manifest's launcher activity. */
	static MainList launch() {
		return (MainList) start(launchIntent());
	}

	/** The intent Android starts the app with. */
	static Intent launchIntent() {
		return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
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

	/** Waits for the AsyncTasks started so far (they run one after another), then for their results. */
	static void waitForTasks() {
		waitForBackground();
		idle();
	}

	/** Waits for the background part of the AsyncTasks started so far; their results stay queued. */
	static void waitForBackground() {
		FutureTask<Void> done = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(done);
		try {
			done.get(30, TimeUnit.SECONDS);
		} catch (Exception e) {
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

	static void sql(String sql, Object... args) {
		DB3 db = new DB3(app());
		db.getWritableDatabase().execSQL(sql, args);
		db.close();
	}

	/** The first column of a query's rows, joined by commas. */
	static String table(String query) {
		DB3 db = new DB3(app());
		Cursor c = db.getReadableDatabase().rawQuery(query, null);
		StringBuilder s = new StringBuilder();
		while (c.moveToNext())
			s.append(c.getString(0)).append(c.isLast() ? "" : ",");
		c.close();
		db.close();
		return s.toString();
	}

	static void course(int id, String lesson, String teacher, String year, String address) {
		sql("INSERT INTO main_list VALUES (?, ?, ?, ?, ?)", id, lesson, teacher, year, address);
	}
}
