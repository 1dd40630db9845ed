/*
 * A plain holder of a time, text, kind, count and done flag, without methods.
 */
package unnamed;

final class TimedEntry {
    long time;
    String text;
    byte kind;
    short count;
    boolean done;
}
