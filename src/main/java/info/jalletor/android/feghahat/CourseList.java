/*
 * Loads every course once from DB3 at construction and answers queries over that in-memory list.
 * The unselected queries narrow step by step from lesson to teacher to year, while
 * getSelectedYears lists chosen courses. The unselected-lesson list and the selected list are
 * built lazily and cached. refresh_selection drops both caches so the next call rebuilds them
 * after selection flags change.
 */
package info.jalletor.android.feghahat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CourseList {
    private List<CourseInfo> _items;
    private List<String> _notSelectedLessons = null;
    private List<CourseInfo> _selectedYears = null;

    public CourseList(Context context) {
        DB3 db = new DB3(context);
        try {
            _items = db.list_courses();
        } finally {
            db.close();
        }
    }

    /**
     * Linear scan using equals, keeping the first-seen order of the lists built below while
     * skipping duplicates.
     */
    private static boolean _contains(List<String> list, String item) {
        for (int i = 0; i < list.size(); ++i) {
            if (list.get(i).equals(item))
                return true;
        }
        return false;
    }

    /**
     * Returns the first course matching all three fields, or null when none does.
     */
    public CourseInfo find_course(String lesson, String teacher, String year) {
        for (CourseInfo item : _items) {
            if (item.getLesson().equals(lesson) && item.getTeacher().equals(teacher) && item.getYear().equals(year))
                return item;
        }
        return null;
    }

    public List<String> getNotSelectedLessons() {
        if (_notSelectedLessons != null)
            return _notSelectedLessons;

        // Keeps each lesson once, in the order it first appears among unselected courses; for
        // lessons "A", "B", "A" the result is "A", "B".
        _notSelectedLessons = new ArrayList<String>();
        for (int i = 0; i < _items.size(); ++i) {
            CourseInfo item = _items.get(i);
            if (!item.isSelected() && !_contains(_notSelectedLessons, item.getLesson()))
                _notSelectedLessons.add(item.getLesson());
        }
        return _notSelectedLessons;
    }

    /**
     * Built fresh on each call rather than cached, so it always reflects the current flags.
     */
    public List<String> getNotSelectedTeachers(String lesson) {
        ArrayList<String> res = new ArrayList<String>();
        for (int i = 0; i < _items.size(); ++i) {
            CourseInfo item = _items.get(i);
            if (!item.isSelected() && item.getLesson().equals(lesson) && !_contains(res, item.getTeacher()))
                res.add(item.getTeacher());
        }
        return res;
    }

    /**
     * Returns whole course records without removing duplicates, because each year is a distinct
     * course the caller can pick.
     */
    public List<CourseInfo> getNotSelectedYears(String lesson, String teacher) {
        ArrayList<CourseInfo> res = new ArrayList<CourseInfo>();
        for (int i = 0; i < _items.size(); ++i) {
            CourseInfo item = _items.get(i);
            if (!item.isSelected() && item.getLesson().equals(lesson) && item.getTeacher().equals(teacher))
                res.add(item);
        }
        return res;
    }

    public List<CourseInfo> getSelectedYears() {
        if (_selectedYears != null)
            return _selectedYears;

        _selectedYears = new ArrayList<CourseInfo>();
        for (int i = 0; i < _items.size(); ++i) {
            CourseInfo item = _items.get(i);
            if (item.isSelected())
                _selectedYears.add(item);
        }
        return _selectedYears;
    }

    /**
     * Only clears the caches; the lists are rebuilt from the unchanged course list on the next
     * getter call.
     */
    public synchronized void refresh_selection() {
        _notSelectedLessons = null;
        _selectedYears = null;
    }
}
