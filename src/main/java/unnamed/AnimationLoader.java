package unnamed;

import cn.jalbevik.mgup.client.PacketBuffer;

/**
 * Reads the .d animation files into an {@link Animation}. Layout (PacketBuffer order):
 * frame count (byte), then per frame (a {@link Sprite}): image id (short), duration in ticks
 * (byte), flags (byte), part count (byte), then per part (a {@link Frame}): srcX, srcY, width,
 * height, offsetX, offsetY (shorts).
 */
public final class AnimationLoader {

    public final Animation load(String path) {
        return parseFrames(GameMain.getMidlet().readDatas(path));
    }

    public static Animation parseFrames(byte[] data) {
        PacketBuffer buffer = new PacketBuffer(0, data);
        Animation animation = new Animation();
        animation.frames = new Sprite[buffer.readByte() & 0xFF];
        for (int i = 0; i < animation.frames.length; i++) {
            Sprite sprite = new Sprite();
            sprite.kind = buffer.readShort();
            sprite.state = buffer.readByte();
            sprite.flags = buffer.readByte();
            sprite.frames = new Frame[buffer.readByte() & 0xFF];
            for (int j = 0; j < sprite.frames.length; j++) {
                Frame f = new Frame();
                f.srcX = buffer.readShort();
                f.srcY = buffer.readShort();
                f.width = buffer.readShort();
                f.height = buffer.readShort();
                f.offsetX = buffer.readShort();
                f.offsetY = buffer.readShort();
                sprite.frames[j] = f;
            }
            animation.frames[i] = sprite;
        }
        return animation;
    }
}
