package unnamed;

/**
* Sprite chứa một vài giá trị chung
* 
*/
public final class Sprite {
    protected short kind = 0;

    /** Trạng thái của sprite */
    protected byte state = 0;

    protected byte flags = 0;

    /** Các khung hình của sprite */
    protected Frame[] frames = null;

    public final short getImageId() {
        return kind;
    }

    public final byte getFlags() {
        return flags;
    }
}
