package unnamed;

import java.util.ArrayList;

/**
 * Receives the loaded notices, newest first, or null when loading failed.
 */
public interface NoticeCallback {
    void onLoaded(ArrayList<Notice> notices);
}
