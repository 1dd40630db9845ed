/*
 * Plain data holder for a timestamp, a type byte and text.
 */
package unnamed;

final class SaveRecord {
    long timestamp;
    byte type;
    String text;
}
