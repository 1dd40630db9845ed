package unnamed;

import java.util.Vector;

/**
 * The notices the map scene shows one at a time on key -7 (the flashing icon in the HUD corner,
 * drawn while pendingItem is not -1, frame pendingItem). pendingItem is the type of the notice
 * at the head, or -1 when the queue is empty.
 */
final class NoticeQueue {
    static byte pendingItem = -1;
    private static Vector notices = new Vector();

    /** Takes the head notice off the queue, or returns null when there is none. */
    static Notice next() {
        if (notices.size() == 0) {
            return null;
        }
        Notice notice = (Notice) notices.elementAt(0);
        notices.removeElementAt(0);
        pendingItem = notices.size() == 0 ? -1 : ((Notice) notices.elementAt(0)).type;
        return notice;
    }

    static void clear() {
        notices.removeAllElements();
        pendingItem = -1;
    }
}
