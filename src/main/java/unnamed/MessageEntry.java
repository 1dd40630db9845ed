package unnamed;

/** One banner message: shown repeats times, the next one after duration seconds. */
final class MessageEntry {
    private int duration;
    private int repeats;
    private String text;

    MessageEntry(int duration, int repeats, String text) {
        this.duration = duration;
        this.repeats = repeats;
        this.text = text;
    }

    final int getDuration() {
        return this.duration;
    }

    final int getRepeats() {
        return this.repeats;
    }

    final String getText() {
        return this.text;
    }
}
