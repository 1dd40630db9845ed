package unnamed;

/**
 * One chat line: timestamp is the sender's id, name the sender, value the text, flag the channel.
 */
final class DataRecord {
    long timestamp;
    String name;
    String value;
    byte flag;
}
