/*
 * Drives a two-tab task and activity screen from server packets and sends the player's choices
 * back. handlePacket parses each reply into one of three views chosen by status (a row list, a
 * wrapped text page, or a text page with rewards and selectable gifts), rebuilds the soft-key and
 * menu labels, and caches list replies. setMissionTab replays a cached list through handlePacket
 * or requests it with sendAction. sendAction sets GameCanvas.sceneBusy, which blocks keys and taps
 * and makes paint overlay a dialog until the next handlePacket clears it. Key handling, taps
 * (through the touch rectangles paint stores in canvas.mapTiles) and painting all read the same
 * cursor, offset, line and capacity fields.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import cn.jalbevik.mgup.client.PacketBuffer;

/**
 * status selects which branch of onKeyPressed, pointerPressed and paint runs. Fields keep whatever
 * the last parsed packet left, so a packet that sends nothing for a field keeps the earlier value
 * unless handlePacket clears it.
 */
public final class MissionScreen {

    /**
     * Stays -1 until a packet sets it. 0 is the row list, 1 a wrapped text page, and 2 and 3 a
     * text page with rewards, where 3 also draws a prompt line above the rewards. Any other value
     * takes the default branches: fire or a soft key closes the screen, and paint shows only a
     * back label.
     */
    private byte status = -1;
    /**
     * Chooses the list pair setMissionTab loads: true means categories -2 (tab 0) and -1 (tab 1),
     * false means -3 and -4. paint and handleKey also use it to pick captions and to block actions
     * on the second tab.
     */
    private boolean mission;
    /**
     * Stays true until the first category -2 list is read, so an empty list switches tabs
     * automatically only once per screen instance.
     */
    private boolean nochg = true;
    /**
     * Shared by two views. In the list view it is the tab index 0 or 1; in the reward view it is
     * the index of the selected gift. handlePacket resets it to 0 for every non-list category, so
     * a reward view always opens on the first gift while list replies keep the tab.
     */
    private int line = 0;
    /**
     * In the list view this is the index of the selected row in data. In the text and reward views
     * it is the index of the bottom visible line, which paintList and paintDetail set on first
     * paint.
     */
    private int cursor;
    /**
     * Row of the cursor inside the visible window, kept in 0..capacity-1 by handleKey, so the
     * first visible row is cursor - offset.
     */
    private int offset;
    /**
     * Copies of cursor and offset taken at the start of handlePacket, before both are zeroed. They
     * are copied back only when the packet brings a popup menu, and readItemListProgress reads
     * tmpCursor to find the row the reply is about.
     */
    private int tmpCursor;
    private int tmpOffset;
    /**
     * Rows that fit on one page. -1 means the next paint recomputes it from the panel height;
     * handlePacket sets -1 on every packet because the list and text views use panels of different
     * height.
     */
    private int capacity = -1;
    /**
     * Rows for the list view, or one entry per wrapped line (only notes set) for the text and
     * reward views.
     */
    private ItemInfo[] data;
    /**
     * Gifts offered in the reward view. The selected one, gifts[line], supplies the option byte
     * sent on confirm.
     */
    private Item2[] gifts;
    /**
     * Category and subcategory of the last packet. category is echoed back by every sendAction
     * call from this screen except the tab loads in setMissionTab, which pass their own list
     * category.
     */
    private byte category;
    private byte subcategory;
    /**
     * Entries from slot 1 labels, in the same order as the labels handed to showMenu, so
     * selectItem can map a chosen menu index back to its action kind.
     */
    private LabelEntry[] actions;
    /**
     * Each entry's kind is the action byte that sendAction sends. confirm serves key codes -5 and
     * -6 and cancel serves -7; a cancel kind of -1 closes the screen without a request. hash
     * serves key 35 ('#') and star key 42 ('*').
     */
    private LabelEntry confirm;
    private LabelEntry cancel;
    /**
     * Second slot-2 label of a packet, used only by confirmSelection; it is cleared before every
     * label loop.
     */
    private LabelEntry save;
    private LabelEntry hash;
    private LabelEntry star;
    /**
     * Target id sent back with the action requests in the text and reward views; it is read as the
     * first int of each packet.
     */
    private int id = 0;
    private String title;
    /**
     * Message text from the packet; when the packet also brings menu labels, it becomes the menu's
     * text. It is set to null at the start of each packet, and a null value lets handlePacket
     * clear the soft keys.
     */
    private String content;
    /**
     * Experience and money shown in the reward view; money arrives as a signed short.
     */
    private int rewardExp;
    private short rewardMoney;
    // cached list packets, replayed instead of asking the server again
    private byte[] acceptedListPacket;
    private byte[] availableListPacket;
    private byte[] todayListPacket;
    private byte[] tomorrowListPacket;

    /**
     * Parses one server reply in this order: id int, category byte, subcategory byte and a result
     * byte, then an optional notice, a category-specific body and a list of labels. For list
     * categories with subcategory 0, a trailing byte block follows and is cached. Each read takes
     * the next field, so the order must match the sender exactly. Cached list bytes are fed back
     * here by setMissionTab, so they follow this same layout.
     */
    public final void handlePacket(PacketBuffer packet) {
        // Ends the busy state set by sendAction, so keys and taps work again and paint drops its
        // waiting dialog as soon as any reply arrives.
        GameCanvas.sceneBusy = false;
        GameCanvas canvas;
        if ((canvas = GameCanvas.getInstance()).getSystemState2() != 41) {
            canvas.setSystemState((byte) 41);
        }
        // The old selection is saved before zeroing, so a popup menu can restore it and
        // readItemListProgress can tell which row the reply concerns.
        this.tmpCursor = this.cursor;
        this.tmpOffset = this.offset;
        this.offset = 0;
        this.cursor = 0;
        // Dropping the touch rectangles makes the next paint record fresh ones for the new rows or
        // gifts. capacity is reset for the same reason, since the new view may use a different
        // panel height.
        canvas.mapTiles = null;
        this.capacity = -1;
        this.content = null;
        this.id = packet.readInt();
        this.category = packet.readByte();
        this.subcategory = packet.readByte();
        // Categories -1 to -4 are list replies and keep the current tab; any other category starts
        // the gift or tab index from 0.
        if (this.category != -1 && this.category != -2 && this.category != -3 && this.category != -4) {
            this.line = 0;
        }
        // Result byte 2 ends parsing. With the flag set, the message is shown as dialog type 18
        // and the screen stays open; otherwise the screen closes. Either way the labels and the
        // rest of the packet are not read. The byte before the message is read and ignored.
        if (packet.readByte() == 2) {
            if (packet.readBoolean()) {
                packet.readByte();
                canvas.dialogBox.show(null, packet.readString(), (byte) 18);
                return;
            }
            closeScreen();
            return;
        }
        // Any other result may carry a notice, shown as dialog type 19 while parsing continues.
        if (packet.readBoolean()) {
            packet.readByte();
            canvas.dialogBox.show(null, packet.readString(), (byte) 19);
        }
        // Negative categories are list replies, routed by list kind; 1 and 2 are replies about a
        // single entry.
        switch (this.category) {
            case -4:
            case -3:
                this.readItemListProgress(this.subcategory, packet);
                break;
            case -2:
                this.readItemListWithDone(this.subcategory, packet);
                break;
            case -1:
                this.readItemList(this.subcategory, packet);
                break;
            case 1:
                switch (this.subcategory) {
                    case 0:
                        this.status = 1;
                        this.title = packet.readString();
                        this.wrapText(packet.readString());
                        break;
                    case 1:
                        this.status = 2;
                        this.wrapText(packet.readString());
                        this.rewardExp = packet.readInt();
                        this.rewardMoney = packet.readShort();
                        // Gift records in this layout carry a description, an icon number and a
                        // count, but no kind byte. The icon byte is masked with 0xff, so stored
                        // values 128 to 255 still name icon files.
                        this.gifts = new Item2[packet.readByte()];
                        for (int i = 0; i < this.gifts.length; i++) {
                            this.gifts[i] = new Item2();
                            this.gifts[i].description = packet.readString();
                            this.gifts[i].icon = GameImages.loadFromResource("/image/item/" + (packet.readByte() & 0xff) + ".png");
                            this.gifts[i].slot = packet.readByte();
                        }
                        break;
                    case 3:
                        this.content = packet.readString();
                        break;
                    case 4:
                        canvas.dialogBox.show(null, packet.readString(), (byte) 21);
                        break;
                    case 6:
                        // A flag byte of 0 shows a fixed two-string dialog of type 29 and leaves
                        // content null; any other value is followed by text stored in content.
                        if (packet.readByte() == 0) {
                            canvas.dialogBox.show("\u77ac\u79fb th\u1ea5t b\u1ea1i",
                                    "B\u1ea1n kh\u00f4ng t\u01b0\u01a1ng \u1ee9ng v\u1edbi Thu\u1eadn Ngh\u0129a \u0111\u1ea1o c\u1ee5, ngay l\u1eadp t\u1ee9c \u0111\u1ebfn trung t\u00e2m \u0111\u1ec3 mua n\u00f3?",
                                    (byte) 29);
                            break;
                        }
                        this.content = packet.readString();
                        break;
                    default:
                        break;
                }
                // Both mission caches are dropped after entry replies, so the next setMissionTab
                // for a mission tab requests fresh lists instead of replaying ones that predate
                // this reply. The today and tomorrow caches survive.
                this.acceptedListPacket = null;
                this.availableListPacket = null;
                break;
            case 2:
                this.handleStateUpdate(this.subcategory, packet);
                this.acceptedListPacket = null;
                this.availableListPacket = null;
                break;
            default:
                break;
        }

        // Soft keys are cleared only when the reply brought no text and is not one of the listed
        // category and subcategory pairs. Those pairs are the ones whose handlers may open a
        // dialog, so the soft keys of the view underneath are kept for them.
        if (this.content == null && (this.category != 1 || this.subcategory != 4) && (this.category != 1 || this.subcategory != 6)
                && (this.category != 2 || this.subcategory != 2) && (this.category != 2 || this.subcategory != 4)
                && (this.category != -2 || this.subcategory != 2) && (this.category != -2 || this.subcategory != 4)
                && (this.category != -1 || this.subcategory != 1) && (this.category != -1 || this.subcategory != 2)
                && (this.category != -3 || this.subcategory != 2) && (this.category != -3 || this.subcategory != 4)
                && (this.category != -4 || this.subcategory != 1) && (this.category != -4 || this.subcategory != 2)) {
            this.cancel = null;
            this.confirm = null;
            this.star = null;
            this.hash = null;
        }

        // save is rebuilt from this packet's labels every time, unlike confirm and cancel, which
        // may carry over.
        this.save = null;
        Vector menuEntries = null;
        // Each label record is a slot byte, a label string and an action kind byte. Slot 1 feeds
        // the popup menu, 2 confirm or save, 3 cancel, 4 hash and 5 star; other slots are read and
        // dropped.
        byte labelCount = packet.readByte();
        for (int i = 0; i < labelCount; i++) {
            byte slot = packet.readByte();
            LabelEntry entry;
            (entry = new LabelEntry()).label = packet.readString();
            entry.kind = packet.readByte();
            switch (slot) {
                case 1:
                    if (menuEntries == null) {
                        menuEntries = new Vector();
                    }
                    menuEntries.addElement(entry);
                    break;
                case 2:
                    // A slot-2 label fills confirm only if confirm is empty. When confirm survived
                    // from an earlier packet, or a second slot-2 label arrives, the label goes to
                    // save instead.
                    if (this.confirm == null) {
                        this.confirm = entry;
                        break;
                    }
                    this.save = entry;
                    break;
                case 3:
                    // Only an empty cancel is filled, so a cancel kept from an earlier packet wins
                    // over a new one, and later slot-3 labels in the same packet are ignored.
                    if (this.cancel == null) {
                        this.cancel = entry;
                    }
                    break;
                case 4:
                    this.hash = entry;
                    break;
                case 5:
                    this.star = entry;
                    break;
                default:
                    break;
            }
        }

        // When menu labels arrived, the saved list position is restored and the menu is shown with
        // content as its text. selectItem later indexes actions with the chosen entry.
        if (menuEntries != null) {
            this.actions = new LabelEntry[menuEntries.size()];
            String[] labels = new String[menuEntries.size()];
            for (int i = 0; i < menuEntries.size(); i++) {
                this.actions[i] = (LabelEntry) menuEntries.elementAt(i);
                labels[i] = this.actions[i].label;
            }
            this.cursor = this.tmpCursor;
            this.offset = this.tmpOffset;
            canvas.dialogBox.showMenu(this.content, labels, (byte) 20);
        }

        // Only the subcategory-0 reply of each list category holds a full list, and its trailing
        // bytes are kept per tab. setMissionTab feeds them back through handlePacket instead of
        // sending a request.
        switch (this.category) {
            case -4:
                if (this.subcategory == 0) {
                    this.tomorrowListPacket = packet.readBytes();
                }
                break;
            case -3:
                if (this.subcategory == 0) {
                    this.todayListPacket = packet.readBytes();
                }
                break;
            case -2:
                if (this.subcategory == 0) {
                    this.acceptedListPacket = packet.readBytes();
                }
                break;
            case -1:
                if (this.subcategory == 0) {
                    this.availableListPacket = packet.readBytes();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles category 2 bodies by subcategory. 0 reads a further byte choosing a reward view (0),
     * nothing (1) or a text page (2). 1 stores text, 2 shows dialog type 21, 3 reads nothing, and
     * 4 is the flag-checked case that either shows dialog type 29 or stores text.
     */
    private void handleStateUpdate(byte type, PacketBuffer packet) {
        GameCanvas canvas = GameCanvas.getInstance();
        switch (type) {
            case 0:
                switch (packet.readByte()) {
                    case 0:
                        this.status = 2;
                        this.title = packet.readString();
                        this.wrapText(packet.readString());
                        this.rewardExp = packet.readInt();
                        this.rewardMoney = packet.readShort();
                        this.gifts = new Item2[packet.readByte()];
                        for (int i = 0; i < this.gifts.length; i++) {
                            this.gifts[i] = new Item2();
                            // This layout puts a kind byte before each gift's description; the
                            // reward view sends gifts[line].kind as the option on confirm.
                            this.gifts[i].kind = packet.readByte();
                            this.gifts[i].description = packet.readString();
                            this.gifts[i].icon = GameImages.loadFromResource("/image/item/" + (packet.readByte() & 0xff) + ".png");
                            this.gifts[i].slot = packet.readByte();
                        }
                        return;
                    case 1:
                        return;
                    case 2:
                        this.status = 1;
                        this.title = packet.readString();
                        this.wrapText(packet.readString());
                        return;
                    default:
                        return;
                }
            case 1:
                this.content = packet.readString();
                return;
            case 2:
                canvas.dialogBox.show(null, packet.readString(), (byte) 21);
                return;
            case 3:
                return;
            case 4:
                if (packet.readByte() == 0) {
                    canvas.dialogBox.show("\u77ac\u79fb th\u1ea5t b\u1ea1i",
                            "B\u1ea1n kh\u00f4ng t\u01b0\u01a1ng \u1ee9ng v\u1edbi Thu\u1eadn Ngh\u0129a \u0111\u1ea1o c\u1ee5, ngay l\u1eadp t\u1ee9c \u0111\u1ebfn trung t\u00e2m \u0111\u1ec3 mua n\u00f3?",
                            (byte) 29);
                    return;
                }
                this.content = packet.readString();
                break;
            default:
                break;
        }
    }

    /**
     * Handles category -1 bodies. Subcategory 0 is the row list, 1 a dialog of type 21, and 2 the
     * flag-checked dialog or text; other subcategories read nothing.
     */
    private void readItemList(byte type, PacketBuffer packet) {
        GameCanvas canvas = GameCanvas.getInstance();
        switch (type) {
            case 0:
                this.status = 0;
                // Labels for the row's type byte, which is 1-based: 1 picks the first label and 6
                // the last. Any value outside 1..6 throws ArrayIndexOutOfBoundsException while
                // parsing.
                String[] kinds = new String[]{"(NV ch\u00ednh)", "(M\u1edf r\u1ed9ng)", "(Daily)", "(Copy)", "(S\u1ef1 ki\u1ec7n)", "(Ring)"};
                // The count is a signed byte, so a list holds at most 127 rows.
                this.data = new ItemInfo[packet.readByte()];
                for (int i = 0; i < this.data.length; i++) {
                    this.data[i] = new ItemInfo();
                    this.data[i].code = packet.readInt();
                    this.data[i].description = kinds[packet.readByte() - 1];
                    this.data[i].title = packet.readString();
                    this.data[i].kind = packet.readByte();
                    this.data[i].notes = packet.readString();
                    // The kind byte is appended to the title in brackets: title "A" with kind 3
                    // becomes "A[3]". paint draws the title with this suffix.
                    this.data[i].title = this.data[i].title + "[" + this.data[i].kind + "]";
                }
                return;
            case 1:
                canvas.dialogBox.show(null, packet.readString(), (byte) 21);
                return;
            case 2:
                if (packet.readByte() == 0) {
                    canvas.dialogBox.show("\u77ac\u79fb th\u1ea5t b\u1ea1i",
                            "B\u1ea1n kh\u00f4ng t\u01b0\u01a1ng \u1ee9ng v\u1edbi Thu\u1eadn Ngh\u0129a \u0111\u1ea1o c\u1ee5, ngay l\u1eadp t\u1ee9c \u0111\u1ebfn trung t\u00e2m \u0111\u1ec3 mua n\u00f3?",
                            (byte) 29);
                    return;
                }
                this.content = packet.readString();
                break;
            default:
                break;
        }
    }

    /**
     * Handles category -2 bodies. The list layout adds a done byte after the kind byte. For other
     * subcategories, 1 is text, 2 dialog type 21, 3 nothing, and 4 the flag-checked dialog or
     * text.
     */
    private void readItemListWithDone(byte type, PacketBuffer packet) {
        GameCanvas canvas = GameCanvas.getInstance();
        switch (type) {
            case 0:
                this.status = 0;
                String[] kinds = new String[]{"(NV ch\u00ednh)", "(M\u1edf r\u1ed9ng)", "(Daily)", "(Copy)", "(S\u1ef1 ki\u1ec7n)", "(Ring)"};
                this.data = new ItemInfo[packet.readByte()];
                for (int i = 0; i < this.data.length; i++) {
                    this.data[i] = new ItemInfo();
                    this.data[i].code = packet.readInt();
                    this.data[i].description = kinds[packet.readByte() - 1];
                    this.data[i].title = packet.readString();
                    this.data[i].kind = packet.readByte();
                    // A done byte of 1 replaces the type label with a fixed string; any other
                    // value keeps the type label.
                    if (packet.readByte() == 1) {
                        this.data[i].description = "Ho\u00e0n th\u00e0nh";
                    }
                    this.data[i].notes = packet.readString();
                    this.data[i].title = this.data[i].title + "[" + this.data[i].kind + "]";
                }
                // an empty first list switches once to the other tab
                if (this.data.length == 0 && this.nochg) {
                    // handleKey(-4) flips line and calls setMissionTab. That either sends a
                    // request for the other tab or re-enters handlePacket with its cached bytes,
                    // before this packet's labels are read. handleKey only needs data non-null,
                    // which an empty array satisfies.
                    this.handleKey(-4);
                }
                this.nochg = false;
                return;
            case 1:
                this.content = packet.readString();
                return;
            case 2:
                canvas.dialogBox.show(null, packet.readString(), (byte) 21);
                return;
            case 3:
                return;
            case 4:
                if (packet.readByte() == 0) {
                    canvas.dialogBox.show("\u77ac\u79fb th\u1ea5t b\u1ea1i",
                            "B\u1ea1n kh\u00f4ng t\u01b0\u01a1ng \u1ee9ng v\u1edbi Thu\u1eadn Ngh\u0129a \u0111\u1ea1o c\u1ee5, ngay l\u1eadp t\u1ee9c \u0111\u1ebfn trung t\u00e2m \u0111\u1ec3 mua n\u00f3?",
                            (byte) 29);
                    return;
                }
                this.content = packet.readString();
                break;
            default:
                break;
        }
    }

    /**
     * Handles categories -3 and -4. Subcategory 0 is a list whose rows carry an unlocked byte.
     * Other subcategories mean different things depending on whether the row selected before this
     * packet is unlocked.
     */
    private void readItemListProgress(byte type, PacketBuffer packet) {
        GameCanvas canvas = GameCanvas.getInstance();
        if (type == 0) {
            this.status = 0;
            String[] kinds = new String[]{"(NV ch\u00ednh)", "(M\u1edf r\u1ed9ng)", "(Daily)", "(Copy)", "(S\u1ef1 ki\u1ec7n)", "(Ring)"};
            this.data = new ItemInfo[packet.readByte()];
            for (int i = 0; i < this.data.length; i++) {
                this.data[i] = new ItemInfo();
                this.data[i].code = packet.readInt();
                this.data[i].description = kinds[packet.readByte() - 1];
                this.data[i].title = packet.readString();
                this.data[i].kind = packet.readByte();
                // Only unlocked rows carry a done byte, which selects one of two status labels;
                // locked rows keep the type label and go straight to notes.
                this.data[i].unlocked = packet.readByte() == 1;
                if (this.data[i].unlocked) {
                    if (packet.readByte() == 1) {
                        this.data[i].description = "Ho\u00e0n th\u00e0nh";
                    } else {
                        this.data[i].description = "Ch\u01b0a xong";
                    }
                    this.data[i].notes = packet.readString();
                } else {
                    this.data[i].notes = packet.readString();
                }
                this.data[i].title = this.data[i].title + "[" + this.data[i].kind + "]";
            }
            return;
        }
        // tmpCursor holds the row selected before this packet arrived. For an unlocked row, 1 is
        // text, 2 dialog type 21 and 4 the flag-checked dialog or text. For a locked row, or when
        // the index is past the list, 1 is dialog type 21 and 2 the flag-checked dialog or text.
        if (this.tmpCursor < this.data.length && this.data[this.tmpCursor].unlocked) {
            switch (type) {
                case 0:
                    return;
                case 1:
                    this.content = packet.readString();
                    return;
                case 2:
                    canvas.dialogBox.show(null, packet.readString(), (byte) 21);
                    return;
                case 3:
                    return;
                case 4:
                    if (packet.readByte() == 0) {
                        canvas.dialogBox.show("\u77ac\u79fb th\u1ea5t b\u1ea1i",
                                "B\u1ea1n kh\u00f4ng t\u01b0\u01a1ng \u1ee9ng v\u1edbi Thu\u1eadn Ngh\u0129a \u0111\u1ea1o c\u1ee5, ngay l\u1eadp t\u1ee9c \u0111\u1ebfn trung t\u00e2m \u0111\u1ec3 mua n\u00f3?",
                                (byte) 29);
                        return;
                    }
                    this.content = packet.readString();
                    return;
                default:
                    return;
            }
        }
        switch (type) {
            case 0:
                return;
            case 1:
                canvas.dialogBox.show(null, packet.readString(), (byte) 21);
                return;
            case 2:
                if (packet.readByte() == 0) {
                    canvas.dialogBox.show("\u77ac\u79fb th\u1ea5t b\u1ea1i",
                            "B\u1ea1n kh\u00f4ng t\u01b0\u01a1ng \u1ee9ng v\u1edbi Thu\u1eadn Ngh\u0129a \u0111\u1ea1o c\u1ee5, ngay l\u1eadp t\u1ee9c \u0111\u1ebfn trung t\u00e2m \u0111\u1ec3 mua n\u00f3?",
                            (byte) 29);
                    return;
                }
                this.content = packet.readString();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the action of the popup menu entry at index, with the current id and category. index
     * must be within actions, which holds the entries of the last menu built by handlePacket.
     */
    public final void selectItem(int index) {
        sendAction(this.id, this.category, this.actions[index].kind, (byte) -128);
    }

    /**
     * Sends the save action when the last packet carried a second slot-2 label; otherwise it only
     * writes to standard output and sends nothing.
     */
    public final void confirmSelection() {
        if (this.save != null) {
            sendAction(this.id, this.category, this.save.kind, (byte) -128);
            return;
        }
        System.out.println("\n\n\n\ndoSomeThing\n\n\n\n\n\nFuck\n\n\n\n\n\n\n\n\n\n");
    }

    /**
     * Wraps text to the screen width minus 15 pixels in the layout font and replaces data with one
     * entry per line, so the text and reward views page through data as lines.
     */
    private void wrapText(String text) {
        String[] lines = UiDraw.wrapText(text, GameCanvas.getScreenWidth() - 15, UiLayout.font);
        this.data = new ItemInfo[lines.length];
        for (int i = 0; i < lines.length; i++) {
            this.data[i] = new ItemInfo();
            this.data[i].notes = lines[i];
        }
    }

    /**
     * Builds a request with message number 10201 holding the target id, category, action kind and
     * option byte, and sends it. It then sets sceneBusy, so input is ignored until handlePacket
     * runs. Callers pass -128 as the option when no gift is chosen.
     */
    private static void sendAction(int targetId, byte category, byte action, byte option) {
        GameCanvas canvas = GameCanvas.getInstance();
        PacketBuffer packet;
        (packet = GameMain.newPacket(10201)).writeInt(targetId);
        packet.writeByte(category);
        packet.writeByte(action);
        packet.writeByte(option);
        canvas.gameClient.send(packet);
        GameCanvas.sceneBusy = true;
    }

    /**
     * Loads the list for the current tab of the chosen pair. data, star and hash are cleared
     * first, so nothing from the previous tab is drawn or acted on while a request is pending. A
     * cached reply is parsed through handlePacket like a live one; otherwise a request goes out
     * with id 0, the list category and action 0.
     */
    public final void setMissionTab(boolean mission) {
        this.mission = mission;
        this.data = null;
        this.star = null;
        this.hash = null;
        if (this.mission) {
            if (this.line == 0) {
                if (this.acceptedListPacket == null) {
                    sendAction(0, (byte) -2, (byte) 0, (byte) -128);
                    return;
                }
                this.handlePacket(new PacketBuffer(0, this.acceptedListPacket));
                return;
            }
            if (this.availableListPacket == null) {
                sendAction(0, (byte) -1, (byte) 0, (byte) -128);
                return;
            }
            this.handlePacket(new PacketBuffer(0, this.availableListPacket));
            return;
        }
        if (this.line == 0) {
            if (this.todayListPacket == null) {
                sendAction(0, (byte) -3, (byte) 0, (byte) -128);
                return;
            }
            this.handlePacket(new PacketBuffer(0, this.todayListPacket));
            return;
        }
        if (this.tomorrowListPacket == null) {
            sendAction(0, (byte) -4, (byte) 0, (byte) -128);
            return;
        }
        this.handlePacket(new PacketBuffer(0, this.tomorrowListPacket));
    }

    /**
     * Routes a key to the handler for the current view, and drops keys while a request is pending.
     * The list view uses handleKey. The text and reward views share most keys, and the reward view
     * adds gift selection with -3 and -4.
     */
    public final void onKeyPressed(int keyCode) {
        if (GameCanvas.sceneBusy) {
            return;
        }
        switch (this.status) {
            case 0:
                this.handleKey(keyCode);
                return;
            case 1:
                if (this.data != null) {
                    switch (keyCode) {
                        case -7:
                            if (this.cancel != null) {
                                // A cancel kind of -1 closes the screen without contacting the
                                // server; any other kind is sent as an action.
                                if (this.cancel.kind == -1) {
                                    closeScreen();
                                    return;
                                }
                                sendAction(this.id, this.category, this.cancel.kind, (byte) -128);
                                return;
                            }
                            break;
                        case -6:
                        case -5:
                            if (this.confirm != null) {
                                sendAction(this.id, this.category, this.confirm.kind, (byte) -128);
                                return;
                            }
                            break;
                        case -2:
                            if (this.capacity < this.data.length && this.cursor < this.data.length - 1) {
                                this.cursor++;
                                return;
                            }
                            break;
                        case -1:
                            if (this.capacity < this.data.length && this.cursor > this.capacity - 1) {
                                this.cursor--;
                                return;
                            }
                            break;
                        case 35:
                            if (this.hash != null) {
                                sendAction(this.id, this.category, this.hash.kind, (byte) -128);
                                return;
                            }
                            break;
                        case 42:
                            if (this.star != null) {
                                sendAction(this.id, this.category, this.star.kind, (byte) -128);
                                return;
                            }
                            break;
                        default:
                            System.out.println("--showText_key()-default = " + keyCode);
                            break;
                    }
                }
                return;
            case 2:
            case 3:
                if (this.data != null) {
                    switch (keyCode) {
                        case -7:
                            if (this.cancel != null) {
                                if (this.cancel.kind == -1) {
                                    closeScreen();
                                    return;
                                }
                                sendAction(this.id, this.category, this.cancel.kind, (byte) -128);
                                return;
                            }
                            break;
                        case -6:
                        case -5:
                            if (this.confirm != null) {
                                // Confirm sends the selected gift's kind as the option byte, or
                                // -128 when there are no gifts.
                                sendAction(this.id, this.category, this.confirm.kind,
                                        this.gifts != null && this.gifts.length > 0 ? this.gifts[this.line].kind : (byte) -128);
                                return;
                            }
                            break;
                        case -4:
                            if (this.gifts != null && this.gifts.length > 0) {
                                // Gift selection wraps both ways. With 3 gifts, -4 from index 2
                                // goes to 0, and -3 from 0 gives (0+3-1)%3 = 2.
                                this.line = (this.line + 1) % this.gifts.length;
                            }
                            break;
                        case -3:
                            if (this.gifts != null && this.gifts.length > 0) {
                                this.line = (this.line + this.gifts.length - 1) % this.gifts.length;
                                return;
                            }
                            break;
                        case -2:
                            if (this.capacity < this.data.length && this.cursor < this.data.length - 1) {
                                this.cursor++;
                                return;
                            }
                            break;
                        case -1:
                            if (this.capacity < this.data.length && this.cursor > this.capacity - 1) {
                                this.cursor--;
                                return;
                            }
                            break;
                        case 35:
                            if (this.hash != null) {
                                sendAction(this.id, this.category, this.hash.kind, (byte) -128);
                                return;
                            }
                            break;
                        case 42:
                            if (this.star != null) {
                                sendAction(this.id, this.category, this.star.kind, (byte) -128);
                                return;
                            }
                            break;
                        default:
                            break;
                    }
                }
                return;
            default:
                // Outside the known views, key codes -5, -6 and -7 close the screen and other keys
                // do nothing.
                if (keyCode != -5 && keyCode != -6 && keyCode != -7) {
                    break;
                }
                closeScreen();
                break;
        }
    }

    /**
     * Turns a tap into key presses. The star and hash buttons are checked first whenever data has
     * rows. Then the list view handles its tab row and rows, and the reward view its gift tiles,
     * using the rectangles paint stored in canvas.mapTiles.
     */
    public final void pointerPressed(int x, int y) {
        if (GameCanvas.sceneBusy) {
            return;
        }
        if (this.data != null && this.data.length > 0 && (this.star != null || this.hash != null)) {
            // Buttons sit 3 pixels above the bottom edge, take the height of the deleteTask image,
            // and are 41 pixels wide on wide screens and 31 otherwise.
            int buttonY = GameCanvas.getScreenHeight() - GameImages.deleteTask.getHeight() - 3;
            int buttonWidth = GameCanvas.wideScreen ? 41 : 31;
            if (this.star != null && this.hash != null) {
                // With both buttons shown, star occupies the width just left of the centre line
                // and hash the width just right of it.
                if (this.star != null && UiDraw.isInRect(x, y, (GameCanvas.getScreenWidth() >> 1) - buttonWidth, buttonY, buttonWidth, GameImages.deleteTask.getHeight())) {
                    this.onKeyPressed(42);
                    return;
                }
                if (this.hash != null && UiDraw.isInRect(x, y, GameCanvas.getScreenWidth() >> 1, buttonY, buttonWidth, GameImages.deleteTask.getHeight())) {
                    this.onKeyPressed(35);
                    return;
                }
            } else if (this.star != null) {
                // A single button is centred: on a 240-pixel screen with width 31, it starts at
                // (240-31)>>1 = 104.
                if (UiDraw.isInRect(x, y, GameCanvas.getScreenWidth() - buttonWidth >> 1, buttonY, buttonWidth, GameImages.deleteTask.getHeight())) {
                    this.onKeyPressed(42);
                    return;
                }
            } else if (this.hash != null && UiDraw.isInRect(x, y, GameCanvas.getScreenWidth() - buttonWidth >> 1, buttonY, buttonWidth, GameImages.deleteTask.getHeight())) {
                this.onKeyPressed(35);
                return;
            }
        }

        GameCanvas canvas = GameCanvas.getInstance();
        switch (this.status) {
            case 0:
                // the tab row switches between the two lists
                if (y < UiLayout.lineHeight) {
                    // x divided by half the screen width gives the tapped tab, 0 or 1. Tapping the
                    // other tab sends -3, which handleKey treats as a tab switch.
                    if (x / (GameCanvas.getScreenWidth() >> 1) != this.line) {
                        this.onKeyPressed(-3);
                    }
                    return;
                }
                // Each stored rectangle is the x, y, width and height of one visible row, indexed
                // from the first visible row.
                for (int i = 0; canvas.mapTiles != null && i < canvas.mapTiles.length; i++) {
                    if (UiDraw.isInRect(x, y, canvas.mapTiles[i][0], canvas.mapTiles[i][1], canvas.mapTiles[i][2], canvas.mapTiles[i][3])) {
                        // offset is the cursor's place in the window, so the tap becomes that many
                        // up or down presses through the canvas. With offset 2, tapping rectangle
                        // 0 sends -1 twice. Tapping the selected row sends -5 to act on it.
                        int current = this.offset;
                        if (i < current) {
                            for (int n = 0; n < current - i; n++) {
                                GameCanvas.getInstance().keyPressed(-1);
                            }
                            return;
                        }
                        if (i > current) {
                            for (int n = 0; n < i - current; n++) {
                                GameCanvas.getInstance().keyPressed(-2);
                            }
                            return;
                        }
                        GameCanvas.getInstance().keyPressed(-5);
                        return;
                    }
                }
                return;
            case 1:
                return;
            case 2:
            case 3:
                // In the reward view the rectangles are gift tiles. A first tap selects a gift; a
                // tap on the already selected gift sends -5 to confirm it.
                if (canvas.mapTiles == null) {
                    return;
                }
                for (int i = 0; i < canvas.mapTiles.length; i++) {
                    if (UiDraw.isInRect(x, y, canvas.mapTiles[i][0], canvas.mapTiles[i][1], canvas.mapTiles[i][2], canvas.mapTiles[i][3])) {
                        if (this.line != i) {
                            this.line = i;
                            return;
                        }
                        GameCanvas.getInstance().keyPressed(-5);
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the header strip, then one full panel for the text view or two stacked half panels for
     * the list and reward views. It then draws the view content, the star and hash buttons, the
     * soft-key labels, and a waiting dialog while a request is pending. It also fills capacity and
     * canvas.mapTiles when they were reset.
     */
    public final void paint(Graphics g) {
        g.setColor(5995907);
        g.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        int screenWidth = GameCanvas.getScreenWidth();
        byte headerHeight = UiLayout.lineHeight;
        UiDraw.drawNineSlice(0, 0, screenWidth, headerHeight, GameImages.menuBlank, 0, 0, GameImages.menuBlank.getWidth(), GameImages.menuBlank.getHeight(), g);
        int panelY = headerHeight + 0;
        switch (this.status) {
            case 0:
            case 2:
            case 3: {
                // The height left between the header and the bottom bar (menuWord image height
                // plus 6) is halved for the top panel. The lower panel starts 1 pixel higher, so
                // the two overlap by one row.
                int halfHeight = (GameCanvas.getScreenHeight() - panelY - (GameImages.menuWord.getHeight() + 6)) >> 1;
                UiDraw.drawNineSlice(0, panelY, screenWidth, halfHeight, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), g);
                panelY += halfHeight - 1;
                break;
            }
            default:
                break;
        }
        UiDraw.drawNineSlice(0, panelY, screenWidth, GameCanvas.getScreenHeight() - panelY - (GameImages.menuWord.getHeight() + 6), GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), g);
        switch (this.status) {
            case 0: {
                int tabWidth = GameCanvas.getScreenWidth() >> 1;
                // The tab highlight sits in the left or right half of the header according to
                // line, and the two captions swap colours with line.
                UiDraw.drawNineSlice(0 + tabWidth * this.line, 0, tabWidth, UiLayout.lineHeight, GameImages.menuSelect, 0, 0, GameImages.menuSelect.getWidth(), GameImages.menuSelect.getHeight(), g);
                g.setColor(this.line == 0 ? 16777215 : 592137);
                // Channel 1019 of gameClient uses a different pair of caption sets. Captions are
                // centred at a quarter and three quarters of the width.
                if (GameCanvas.getInstance().gameClient.getChannel() == 1019) {
                    g.drawString(this.mission ? "Nh\u1eadn nhi\u1ec7m v\u1ee5" : "H\u00f4m nay", GameCanvas.getScreenWidth() >> 2, 1, 17);
                    g.setColor(this.line == 0 ? 592137 : 16777215);
                    g.drawString(this.mission
                            ? "Nhi\u1ec7m v\u1ee5 m\u00e0 c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c truy c\u1eadp"
                            : "Ng\u00e0y mai ho\u1ea1t \u0111\u1ed9ng", GameCanvas.getScreenWidth() - (GameCanvas.getScreenWidth() >> 2), 1, 17);
                } else {
                    g.drawString(this.mission
                            ? "Nh\u1eadn \u0111\u01b0\u1ee3c danh s\u00e1ch c\u00f4ng vi\u1ec7c"
                            : "H\u00f4m nay danh s\u00e1ch", GameCanvas.getScreenWidth() >> 2, 1, 17);
                    g.setColor(this.line == 0 ? 592137 : 16777215);
                    g.drawString(this.mission
                            ? "Danh s\u00e1ch c\u00f4ng vi\u1ec7c c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c truy c\u1eadp"
                            : "Danh s\u00e1ch c\u00e1c ho\u1ea1t \u0111\u1ed9ng v\u00e0o ng\u00e0y mai",
                            GameCanvas.getScreenWidth() - (GameCanvas.getScreenWidth() >> 2), 1, 17);
                }
                int listTop = 0 + UiLayout.lineHeight;
                int width = GameCanvas.getScreenWidth();
                if (this.data != null) {
                    g.setColor(0);
                    int listHeight = (GameCanvas.getScreenHeight() - listTop - (GameImages.menuWord.getHeight() + 6)) >> 1;
                    // Rows per page divide the panel height minus a 10-pixel margin by the line
                    // pitch lineHeight-1. With listHeight 110 and lineHeight 20, (110-10)/19 = 5
                    // rows.
                    if (this.capacity == -1) {
                        this.capacity = (listHeight - 10) / (UiLayout.lineHeight - 1);
                    }
                    GameCanvas canvas = GameCanvas.getInstance();
                    boolean recordTiles = false;
                    // Rectangles are recorded only on devices with pointer events, and only on the
                    // first paint after handlePacket cleared them. They are sized for one page of
                    // rows.
                    if (canvas.mapTiles == null && GameCanvas.hasPointerEvents) {
                        canvas.mapTiles = new int[this.capacity][4];
                        recordTiles = true;
                    }
                    // The remainder of the division is split above and below the rows. In the
                    // example, 100%19 = 5, so rows start 5+(5>>1) = 7 pixels below listTop.
                    int rowY = listTop + (5 + ((listHeight - 10) % (UiLayout.lineHeight - 1) >> 1));
                    // The first visible row is cursor minus its window position, clamped at 0.
                    int first = this.cursor - this.offset;
                    if (first < 0) {
                        first = 0;
                    }
                    for (int i = first; i < first + this.capacity && i < this.data.length; i++) {
                        // Title width leaves room for the 25-pixel left indent and for the
                        // right-aligned type label, whose right edge is 12 pixels from the screen
                        // edge.
                        int titleWidth = width - 12 - UiLayout.font.stringWidth(this.data[i].description) - 25;
                        // A selected title scrolls as a marquee when it is too wide. Other titles
                        // are clipped to titleWidth, and the clip is restored to the full screen
                        // afterwards.
                        if (i == this.cursor) {
                            UiDraw.fillPanel(21, rowY, width - 30, UiLayout.lineHeight - 2, g);
                            UiDraw.drawIcon(6, rowY + 3, g);
                            g.setColor(0);
                            if (UiLayout.font.stringWidth(this.data[i].title) > titleWidth) {
                                UiDraw.drawMarquee(this.data[i].title, 25, rowY, titleWidth, g);
                            } else {
                                UiDraw.drawColoredText(this.data[i].title, 25, rowY, 0, g);
                            }
                        } else {
                            g.setClip(25, rowY, titleWidth, UiLayout.lineHeight - 2);
                            UiDraw.drawColoredText(this.data[i].title, 25, rowY, 0, g);
                            g.setClip(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
                        }
                        // Each rectangle is stored at the row's position in the window, i - first,
                        // matching the offset arithmetic in pointerPressed.
                        if (recordTiles) {
                            try {
                                canvas.mapTiles[i - first][0] = 21;
                                canvas.mapTiles[i - first][1] = rowY;
                                canvas.mapTiles[i - first][2] = width - 30;
                                canvas.mapTiles[i - first][3] = UiLayout.lineHeight - 2;
                            } catch (Exception e) {
                                System.out.println(i + "/" + canvas.mapTiles.length);
                                e.printStackTrace();
                            }
                        }
                        g.drawString(this.data[i].description, width - 12 - UiLayout.font.stringWidth(this.data[i].description), rowY, 20);
                        rowY += UiLayout.lineHeight;
                    }
                    // The scroll bar appears only when the list is longer than one page, and marks
                    // cursor out of data.length.
                    if (this.capacity < this.data.length) {
                        UiDraw.drawIndexedBar(width + 0 - 8, UiLayout.lineHeight + 8, 7, listHeight - 16, this.cursor, this.data.length, g);
                    }
                    // The selected row's notes fill the lower half panel, 5 pixels inside its
                    // edges.
                    if (this.cursor < this.data.length) {
                        int notesHeight = (GameCanvas.getScreenHeight() - UiLayout.lineHeight - (GameImages.menuWord.getHeight() + 6)) >> 1;
                        int notesTop = UiLayout.lineHeight + notesHeight;
                        g.setColor(0);
                        UiDraw.drawScrollingText(this.data[this.cursor].notes, 8, notesTop + 5, width - 16, notesHeight - 10, g);
                    }
                }
                break;
            }
            case 1:
                this.paintList(g);
                break;
            case 2:
            case 3:
                this.paintDetail(g);
                break;
            default:
                UiDraw.drawLabelPair(null, "Quay tr\u1edf l\u1ea1i", g);
                break;
        }
        // Bottom buttons are drawn in every view except the second activity tab, and only when
        // data has rows and star or hash exists. pointerPressed uses the same button layout.
        if ((this.mission || this.status != 0 || this.line != 1) && this.data != null && this.data.length > 0 && (this.star != null || this.hash != null)) {
            GameImages.deleteTask.getHeight();
            if (this.star != null && this.hash != null) {
                // With both buttons, star's icon is drawn only for mission lists or an unlocked
                // selected row. This matches handleKey, which refuses star on locked rows outside
                // mission mode.
                if (this.mission || this.data != null && this.cursor < this.data.length && this.data[this.cursor].unlocked) {
                    UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 0, 24, g);
                }
                UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 1, 20, g);
            } else if (this.star != null) {
                UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 0, 17, g);
            } else if (this.hash != null) {
                UiDraw.drawBottomIcon(GameCanvas.getScreenWidth() >> 1, 1, 17, g);
            }
        }
        UiDraw.drawLabelPair(this.confirm == null ? null : this.confirm.label, this.cancel == null ? null : this.cancel.label, g);
        // While sceneBusy is set, a dialog is drawn over everything to mark the pending request.
        if (GameCanvas.sceneBusy) {
            UiDraw.drawDialog(null, g);
        }
    }

    /**
     * Handles keys for the list view and does nothing until data exists. Actions on a row send the
     * row's code as the target id, with the current category and the kind of confirm, hash or
     * star.
     */
    private void handleKey(int keyCode) {
        if (this.data == null) {
            return;
        }
        switch (keyCode) {
            case -7:
                if (this.cancel != null) {
                    if (this.cancel.kind == -1) {
                        closeScreen();
                        return;
                    }
                    sendAction(this.id, this.category, this.cancel.kind, (byte) -128);
                    return;
                }
                break;
            case -6:
            case -5:
                // Fire on the second activity tab shows a fixed message of type 19 instead of
                // sending anything.
                if (!this.mission && this.line == 1) {
                    GameCanvas.getInstance().dialogBox.show(null,
                            "Kh\u00f4ng c\u00f3 ho\u1ea1t \u0111\u1ed9ng n\u00e0o ch\u01b0a b\u1eaft \u0111\u1ea7u.",
                            (byte) 19);
                    return;
                }
                if (this.cursor < this.data.length) {
                    sendAction(this.data[this.cursor].code, this.category, this.confirm.kind, (byte) -128);
                    return;
                }
                break;
            case -4:
            case -3:
                this.line = (this.line + 1) % 2;
                this.setMissionTab(this.mission);
                break;
            case -2:
                // Moving down advances offset until it reaches capacity-1; after that the window
                // scrolls. With capacity 5, pressing -2 on row 4 at offset 4 moves to row 5 and
                // keeps offset 4, so rows 1 to 5 show.
                if (this.cursor < this.data.length - 1) {
                    this.cursor++;
                    if (this.offset < this.capacity - 1) {
                        this.offset++;
                        return;
                    }
                }
                break;
            case -1:
                // Moving up mirrors this: offset falls first, and the window scrolls up only once
                // the cursor is on the top visible row.
                if (this.cursor > 0) {
                    this.cursor--;
                    if (this.offset > 0) {
                        this.offset--;
                        return;
                    }
                }
                break;
            case 35:
                // '#' acts on the selected row, except on the second activity tab, past the end of
                // data, or when no hash action was sent.
                if (!this.mission && this.line == 1 || this.cursor >= this.data.length || this.hash == null) {
                    break;
                }
                sendAction(this.data[this.cursor].code, this.category, this.hash.kind, (byte) -128);
                return;
            case 42:
                // '*' adds an unlocked check outside mission mode, so locked activity rows cannot
                // use it.
                if (!this.mission && this.line == 1 || this.cursor >= this.data.length || this.star == null
                        || !this.mission && (this.data == null || this.cursor >= this.data.length || !this.data[this.cursor].unlocked)) {
                    break;
                }
                sendAction(this.data[this.cursor].code, this.category, this.star.kind, (byte) -128);
                return;
            default:
                break;
        }
    }

    /**
     * Draws the text view: the title in the header, then a page of wrapped lines over the full
     * panel height.
     */
    private void paintList(Graphics g) {
        if (this.title != null) {
            g.setColor(6099336);
            UiDraw.drawColoredText(this.title, 8, 1, 6099336, g);
        }
        if (this.data != null) {
            byte top = UiLayout.lineHeight;
            int width = GameCanvas.getScreenWidth();
            int listHeight = GameCanvas.getScreenHeight() - top - (GameImages.menuWord.getHeight() + 6);
            if (this.capacity == -1) {
                this.capacity = (listHeight - 10) / (UiLayout.lineHeight - 1);
            }
            int rowY = top + (5 + ((listHeight - 10) % (UiLayout.lineHeight - 1) >> 1));
            // On first paint, cursor becomes the last line of the first page, or the last line
            // when the text is shorter. 8 lines with capacity 5 give 4; 3 lines give 2.
            if (this.cursor == 0) {
                this.cursor = Math.min(this.capacity - 1, this.data.length - 1);
            }
            int first = this.cursor + 1 - this.capacity;
            if (first < 0) {
                first = 0;
            }
            g.setColor(0);
            for (int i = first; i < first + this.capacity && i < this.data.length; i++) {
                UiDraw.drawColoredText(this.data[i].notes, 8, rowY, 0, g);
                rowY += UiLayout.lineHeight;
            }
            if (this.capacity < this.data.length) {
                // The bar position counts lines scrolled past the first page: with 8 lines,
                // capacity 5 and cursor 6, it is 2 of 3.
                UiDraw.drawIndexedBar(width + 0 - 8, UiLayout.lineHeight + 8, 7, listHeight - 16, this.cursor - this.capacity + 1, this.data.length - this.capacity, g);
            }
        }
    }

    /**
     * Draws the reward view. Wrapped text goes in the upper half panel, followed by the experience
     * and money amounts. Then come the gift icons with counts and a frame on gifts[line], and the
     * selected gift's description in the remaining space.
     */
    private void paintDetail(Graphics g) {
        if (this.title != null) {
            g.setColor(6099336);
            UiDraw.drawColoredText(this.title, 8, 1, 6099336, g);
        }
        if (this.data != null) {
            byte top = UiLayout.lineHeight;
            int width = GameCanvas.getScreenWidth();
            // The text uses only the upper half panel, so capacity comes from half the height,
            // unlike paintList.
            int listHeight = (GameCanvas.getScreenHeight() - top - (GameImages.menuWord.getHeight() + 6)) >> 1;
            if (this.capacity == -1) {
                this.capacity = (listHeight - 10) / (UiLayout.lineHeight - 1);
            }
            int rowY = top + (5 + ((listHeight - 10) % (UiLayout.lineHeight - 1) >> 1));
            if (this.cursor == 0) {
                this.cursor = Math.min(this.capacity - 1, this.data.length - 1);
            }
            int first = this.cursor + 1 - this.capacity;
            if (first < 0) {
                first = 0;
            }
            g.setColor(0);
            for (int i = first; i < first + this.capacity && i < this.data.length; i++) {
                UiDraw.drawColoredText(this.data[i].notes, 8, rowY, 0, g);
                rowY += UiLayout.lineHeight;
            }
            if (this.capacity < this.data.length) {
                UiDraw.drawIndexedBar(width + 0 - 8, UiLayout.lineHeight + 8, 7, listHeight - 16, this.cursor, this.data.length, g);
            }
            int contentHeight = GameCanvas.getScreenHeight() - UiLayout.lineHeight - (GameImages.menuWord.getHeight() + 6);
            // Rewards start 7 pixels into the lower panel, 5 more on wide screens. Status 3 adds a
            // prompt line and pushes them down one line.
            int rewardY = UiLayout.lineHeight + (contentHeight >> 1) + 7;
            if (GameCanvas.wideScreen) {
                rewardY += 5;
            }
            if (this.status == 3) {
                g.setColor(0);
                g.drawString("H\u00e3y l\u1ef1a ch\u1ecdn c\u00e1c gi\u1ea3i th\u01b0\u1edfng sau", GameCanvas.getScreenWidth() >> 1, rewardY, 17);
                rewardY += UiLayout.lineHeight;
            }
            g.setColor(6099336);
            g.drawString("Kinh nghi\u00ea\u0323m", 8, rewardY - (UiLayout.lineHeight - GameImages.icon01.getHeight() >> 1), 20);
            // Number glyphs are taken from icon01 in cells one eleventh of its width.
            UiDraw.drawNumber(this.rewardExp, 9 + UiLayout.font.stringWidth("Kinh nghi\u00ea\u0323m"), rewardY, GameImages.icon01, GameImages.icon01.getWidth() / 11, g, 20);
            g.drawImage(GameImages.moneyIcon, GameCanvas.getScreenWidth() >> 1, rewardY, 20);
            UiDraw.drawNumber(this.rewardMoney, (GameCanvas.getScreenWidth() >> 1) + GameImages.moneyIcon.getWidth() + 1, rewardY, GameImages.icon01, GameImages.icon01.getWidth() / 11, g, 20);
            if (this.gifts != null && this.gifts.length > 0) {
                // Spacing assumes four icons of the first gift's width with five equal gaps. A
                // 240-pixel screen with 32-pixel icons gives (240-128)/5 = 22 pixels.
                int gap = (GameCanvas.getScreenWidth() - (this.gifts[0].icon.getWidth() << 2)) / 5;
                int giftX = gap;
                int giftY = rewardY + UiLayout.lineHeight;
                GameCanvas canvas = GameCanvas.getInstance();
                boolean recordTiles = false;
                if (canvas.mapTiles == null && GameCanvas.hasPointerEvents) {
                    canvas.mapTiles = new int[this.gifts.length][4];
                    recordTiles = true;
                }
                for (int i = 0; i < this.gifts.length; i++) {
                    g.drawImage(this.gifts[i].icon, giftX, giftY, 20);
                    // stack count drawn as one or two digits
                    if (this.gifts[i].slot > 0) {
                        // The count is drawn from 5-pixel digit cells of icon02 near the icon's
                        // lower right, 16 pixels in. A count of 12 draws cell 1 then cell 2; a
                        // count of 0 or less draws nothing.
                        if (this.gifts[i].slot > 9) {
                            UiDraw.drawImageRegion(giftX + 16 - 10, giftY + 16 - GameImages.icon02.getHeight(), GameImages.icon02, 5 * (this.gifts[i].slot / 10), 0, 5, GameImages.icon02.getHeight(), g);
                        }
                        UiDraw.drawImageRegion(giftX + 16 - 5, giftY + 16 - GameImages.icon02.getHeight(), GameImages.icon02, 5 * (this.gifts[i].slot % 10), 0, 5, GameImages.icon02.getHeight(), g);
                    }
                    if (i == this.line) {
                        UiDraw.drawSmallCornerFrame(giftX - 2, giftY - 2, this.gifts[i].icon.getWidth() + 3, this.gifts[i].icon.getHeight() + 3, g);
                    }
                    // Tile rectangles match the selection frame, 2 pixels outside the icon. They
                    // are indexed by gift, so pointerPressed can set line directly.
                    if (recordTiles) {
                        canvas.mapTiles[i][0] = giftX - 2;
                        canvas.mapTiles[i][1] = giftY - 2;
                        canvas.mapTiles[i][2] = this.gifts[i].icon.getWidth() + 3;
                        canvas.mapTiles[i][3] = this.gifts[i].icon.getHeight() + 3;
                    }
                    giftX += gap + this.gifts[i].icon.getWidth();
                }
                giftY += 20;
                if (GameCanvas.wideScreen) {
                    giftY += 5;
                }
                // The selected gift's description fills what is left above the bottom bar, with a
                // 6-pixel margin.
                int descriptionHeight = GameCanvas.getScreenHeight() - giftY - (GameImages.menuWord.getHeight() + 6) - 6;
                g.setColor(0);
                UiDraw.drawScrollingText(this.gifts[this.line].description, 8, giftY, GameCanvas.getScreenWidth() - 16, descriptionHeight, g);
            }
        }
    }

    /**
     * Leaves the screen by putting the canvas in state 30 and asking it to clear this screen.
     * Parsing code and key handlers call it directly when a reply or the cancel key ends the
     * screen.
     */
    public static void closeScreen() {
        GameCanvas canvas;
        (canvas = GameCanvas.getInstance()).setSystemState((byte) 30);
        canvas.clearMissionScreen();
    }
}
