/*
 * Slot entity state on top of BaseEntity, facing direction 2 by default; init zeroes frameCount
 * and resets topCell when one is set.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ItemSlot extends BaseEntity {
    public boolean selected2 = false;
    public byte level = 0;
    public Image image = null;
    public byte slotIndex = -1;
    public byte npcType;
    public long expireTime;
    public byte stateMode;
    public byte kind;
    public byte frameCount;
    public short order;

    public ItemSlot() {
        this.direction = 2;
    }

    /** Starts the slot's animation from its first frame. */
    public final void init() {
        this.frameCount = 0;
        if (this.topCell != null) {
            this.topCell.reset();
        }
    }
}
