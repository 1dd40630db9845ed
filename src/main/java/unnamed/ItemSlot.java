package unnamed;

import javax.microedition.lcdui.Image;

public final class ItemSlot extends BaseEntity {
    public boolean selected2 = false;
    public byte level = 0;
    public Image icon = null;
    public byte slotIndex = -1;
    public long expireTime;

    public ItemSlot() {
        this.direction = 2;
    }
}
