/*
 * Describes one lesson item by subject, title and optional text and voice links, and maps each
 * link to a local file under Android's external storage directory. The download checks look only
 * at whether that file exists, and each first requires a non-empty link.
 */
package info.jalletor.android.feghahat;

import android.os.Environment;

import java.io.File;

public class CourseData {
    private String _subject;
    private String _title;
    private String _textLink;
    private String _voiceLink;

    public String getSubject() {
        return _subject;
    }

    public String getTitle() {
        return _title;
    }

    public String getTextLink() {
        return _textLink;
    }
    /**
     * The text link is appended with no separator added, so a link "/a/b/" gives
     * ".../a/b/default.xml" under the storage root and site folder.
     */
    public String getTextFile() {
        return Environment.getExternalStorageDirectory().toString() + "/www.eshia.ir" + _textLink + "default.xml";
    }
    public boolean has_text() {
        return _textLink != null && !_textLink.isEmpty();
    }

    public String getVoiceLink() {
        return _voiceLink;
    }
    public String getVoiceFile() {
        return Environment.getExternalStorageDirectory().toString() + "/www.eshia.ir" + _voiceLink;
    }
    /**
     * A file with this ".part" suffix marks a voice download that has not finished, so the partly
     * and fully downloaded checks test two different paths.
     */
    public String getVoicePartFile() {
        return getVoiceFile() + ".part";
    }
    /**
     * A null or empty link counts as no voice, so the download checks return false without
     * touching the file system.
     */
    public boolean has_voice() {
        return _voiceLink != null && !_voiceLink.isEmpty();
    }

    public boolean is_voice_downloaded() {
        return has_voice() && (new File(getVoiceFile())).isFile();
    }
    public boolean is_voice_partly_downloaded() {
        return has_voice() && (new File(getVoicePartFile())).isFile();
    }
    public boolean is_text_downloaded() {
        return has_text() && (new File(getTextFile())).isFile();
    }

    public CourseData(String subject, String t, String tLink, String vLink) {
        _subject = subject;
        // A null or empty title is stored as "-", so getTitle never returns null or empty.
        _title = (t == null || t.isEmpty() ? "-" : t);
        _textLink = tLink;
        _voiceLink = vLink;
    }
}
