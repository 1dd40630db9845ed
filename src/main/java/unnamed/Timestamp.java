package unnamed;

/**
 * The session's (GameMain.timestamp) serial of the item bound to shortcut 1500, 0 while there is
 * none: KeyConfigScreen sets it when that item is put on a key, the illusion saves and restores it,
 * and the shortcut cell with flags 4 uses it.
 */
final class Timestamp {
    private long timestamp = 0L;

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
