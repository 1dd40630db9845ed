/*
 * Mutable data holder: item code, three texts, kind byte, unlocked flag.
 */
package unnamed;

final class ItemInfo {
    int code;
    String title;
    String description;
    String notes;
    byte kind;
    boolean unlocked;
}
