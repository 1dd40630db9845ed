/*
 * Plain data holder for one entry's fields, with no logic.
 */
package unnamed;

final class NetEntry {
    long timestamp;
    String name;
    String title;
    String level;
    String url;
    String tag;
    boolean enabled;
}
