/*
 * Field-only record of text, small byte codes, a score and a timestamp.
 */
package unnamed;

final class RankEntry {
    String title;
    String guild;
    byte rank;
    byte vip;
    byte status;
    short score;
    long timestamp;
}
