/*
 * Holds one record's values as package-private fields, with no methods or logic of its own.
 */
package unnamed;

/**
 * 数据记录结构类
 */
public final class DataRecord2 {
    long timestamp;
    short level;
    String name;
    byte type;
    short x;
    short y;
    short width;
    short height;
    short count;
    byte flags;
    boolean enabled;
    byte state;
    String description;
}
