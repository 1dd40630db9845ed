package unnamed;

public final class SaveData {
    short tier;
    long timestamp;
    byte[][] rawData;

    public SaveData() {
        // Five rows, each null until assigned.
        this.rawData = new byte[5][];
    }
}
