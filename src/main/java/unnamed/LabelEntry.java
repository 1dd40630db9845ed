/*
 * Pairs a label string with a byte kind as a plain package-private data holder.
 */
package unnamed;

/**
 * 标签条目类
 */
final class LabelEntry {
    String label;
    byte kind;
}
