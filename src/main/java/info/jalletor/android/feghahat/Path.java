/*
 * Wraps a path string using forward slashes, where a trailing slash marks a directory and a
 * leading "./" or "../" marks a relative path. getParent and getLeaf split at the last separator.
 * merge resolves a relative path against this one by dropping one trailing segment for each "../".
 */
package info.jalletor.android.feghahat;

public class Path {
    String _path;

    public Path() {
    }
    public Path(String value) {
        this(value, false);
    }
    public Path(String value, boolean as_dir) {
        // The regex matches one backslash, so "a\b" becomes "a/b".
        _path = value.replaceAll("\\\\", "/");
        if (as_dir && !is_directory())
            _path = _path + "/";
    }
    public boolean is_directory() {
        return _path.endsWith("/");
    }
    public boolean is_relative() {
        return _path.startsWith("./") || _path.startsWith("../");
    }
    public Path getParent() {
        int n = _path.lastIndexOf('/');
        // "a/b/c" gives "a/b", and a directory "a/b/" gives "a/b"; a path without a slash returns
        // this same object.
        return (n != -1 ? new Path(_path.substring(0, n)) : this);
    }
    public String getLeaf() {
        int end = _path.length();
        if (is_directory())
            --end;
        // search before the trailing separator of a directory path
        int start = _path.lastIndexOf('/', end - 1);
        // For "a/b/", end is 3 and the search from index 2 finds the slash at 1, giving "b";
        // without a slash start is -1 and the whole path is returned.
        return _path.substring(start + 1, end);
    }
    public Path merge(String p) {
        return merge(new Path(p));
    }
    // Resolves a relative path ("./", "../") against this path.
    public Path merge(Path p) {
        // Paths not starting with "./" or "../", including absolute ones, are returned unchanged.
        if (!p.is_relative())
            return p;
        int pickup_count = 0;
        String p2 = p._path;
        while (true) {
            if (p2.startsWith("./"))
                p2 = p2.substring(2);
            else if (p2.startsWith("../")) {
                p2 = p2.substring(3);
                ++pickup_count;
            } else
                break;
        }
        String p1 = _path;
        // The trailing slash is removed first, so that each "../" cuts one real segment: base
        // "a/b/" with "../x" gives "a/x".
        if (is_directory())
            p1 = p1.substring(0, p1.length() - 1);
        while (pickup_count != 0) {
            int n = p1.lastIndexOf('/');
            // Once no separator is left, any remaining "../" steps are ignored rather than
            // climbing above the first segment.
            if (n == -1)
                break;
            p1 = p1.substring(0, n);
            --pickup_count;
        }
        p = new Path(p1 + "/" + p2);
        return p;
    }
    public String toString() {
        return _path;
    }
}
