/*
 * Holds seven package-visible fields and has no methods or behavior.
 */
package unnamed;

final class GroupInfo {

    String name;
    int level;
    byte sex;
    byte flags;
    short rank;
    short groupId;
    byte state;
}
