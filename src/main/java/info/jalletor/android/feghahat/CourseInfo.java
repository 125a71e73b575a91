/*
 * Holds one course record: identifier, lesson, teacher in two forms, year and URL, plus a
 * selection flag. The flag is the only field not fixed by the constructor.
 */
package info.jalletor.android.feghahat;

public class CourseInfo {
	private long _id;
	private String _lesson;
	private String _teacher;
	private String _teacher_eng;
	private String _year;
	private String _url;
    /**
     * Package-visible with no setter here, so code in this package can flip selection; cached
     * views in CourseList then need refreshing.
     */
    boolean _selected;

    public long getId() { return _id; }
	public String getLesson() { return _lesson; }
	public String getTeacher() { return _teacher; }
	public String getEnglishTeacher() { return _teacher_eng; }
	public String getYear() { return _year; }
	public String getURL() { return _url; }
	public boolean isSelected() { return _selected; }

    public CourseInfo(long id, String lesson, String teacher, String teacherEng, String year, String url, boolean selected) {
        _id = id;
        _lesson = lesson;
        _teacher = teacher;
        _teacher_eng = teacherEng;
        _year = year;
        _url = url;
        _selected = selected;
    }
}
