package unnamed;

final class NetEntry {
    long timestamp;
    String name;
    String title;
    String detail;
    String url;
    String tag;
    boolean enabled;
}
