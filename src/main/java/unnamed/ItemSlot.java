package unnamed;

import javax.microedition.lcdui.Image;

public final class ItemSlot extends BaseEntity {
    public boolean selected2 = false;
    public byte level = 0;
    public Image image = null;
    public byte slotIndex = -1;
    public byte npcType;
    public long expireTime;

    public ItemSlot() {
        this.direction = 2;
    }
}
