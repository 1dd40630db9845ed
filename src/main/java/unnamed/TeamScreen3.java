/*
 * Runs a team panel that decodes the server's team replies, draws the team list, and turns key and
 * pointer input into team requests. readTeamInfo fills GameCanvas.teamMembers, and removeMember
 * and updateLeader keep the local player's entry first and cached in selectedMember. readItemList
 * fills the bag item list. handlePacket applies the results of leader, kick, leave, loot and
 * distribution requests. paint draws one of four views, chosen in order: bag, recipient choice,
 * help text, then the main list with loot options below. handleKeyPressed, handleSoftKeyCommand,
 * pointerPressed and handleMenuAction share the cursor and mode fields, send packets, and set
 * GameCanvas.sceneBusy until a reply handler clears it.
 */
package unnamed;

import cn.jalbevik.mgup.client.PacketBuffer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TeamScreen3 {
    /**
     * Current loot mode as sent by the server. readTeamInfo and packet 0 result 2 set it. paint
     * marks mode 1 or 2 with selectBlankImage, and only mode 2 shows the shared-bag option.
     * readTeamInfo copies it into offsetMenuB so the option cursor starts on the active mode.
     */
    private int lootMode = 1;
    
    
    /**
     * The local player's own record: the member whose timestamp equals playerState.timestamp.
     * readTeamInfo and updateLeader set it, and removeMember clears it. Its enabled flag decides
     * whether the player may send loot requests or hand out bag items. The bag and recipient views
     * read it without a null check, so it must be set before either view is entered.
     */
    public DataRecord2 selectedMember = null;
    private Image bagImage = null;
    private Image selectBlankImage = null;
    
    /**
     * Index of the highlighted entry in GameCanvas.teamMembers. Menu actions, the bag-item
     * recipient, the location line and the leader-transfer result (packet 1, result 3) all target
     * this index.
     */
    private int offsetA = 0;
    
    /**
     * Row of the cursor inside the visible window of the main member list. paint starts drawing at
     * offsetA minus memberScroll, and pointerPressed compares tapped member tiles against this
     * row.
     */
    private int memberScroll = 0;
    
    /**
     * Focused loot option while flagA is true. Value 1 is the upper option, 2 is the lower-left
     * option and 3 is the shared-bag option on the right. Options 1 and 2 are sent as a byte in
     * packet 10442, and option 3 opens the bag.
     */
    private int offsetMenuB = 1;
     
    /**
     * True when focus is in the lower loot-option panel rather than the member list. While it is
     * set, the member actions in handleMenuAction do nothing.
     */
    private boolean flagA = false;
    /**
     * Selects the bag item view. paint, pointerPressed and handleKeyPressed test this field first,
     * so it takes priority over choosingRecipient and helpList.
     */
    private boolean showingBag = false;
    /**
     * Three-slot argument array reused for each chat request passed to inputForm.configure.
     */
    private String[] argsA = new String[3];
    
    /**
     * Result byte of the last reply decoded by readItemList or handlePacket.
     */
    private byte subType;
    
    /**
     * Last outgoing packet built here. It is overwritten on each request.
     */
    private PacketBuffer pendingNetworkPacket = null;
    
    /**
     * Member timestamp taken from the last leader or removal reply.
     */
    private long timestampA;
     
    /**
     * Scratch array used only by removeMember while it compacts the team list. It is set back to
     * null afterwards.
     */
    private DataRecord2[] members = null;
    /**
     * Bag items from the last readItemList. It is null when the server sent none, and it shrinks
     * by one entry after each successful distribution.
     */
    private IconEntry[] items = null;

    
    /**
     * Selects the view in which the player picks a team member to receive the selected bag item.
     */
    private boolean choosingRecipient = false;
    /**
     * Index of the highlighted bag item. itemScroll is its row inside the visible window, so the
     * first drawn item is itemIndex minus itemScroll.
     */
    private int itemIndex = 0;

    private int itemScroll = 0;
    /**
     * Number of list rows that fit on screen, or -1 to have the next paint compute it. The bag
     * view and the main list use different formulas, so every switch between views resets it to
     * -1.
     */
    private int pointerVisibleRows = -1;
        
    /**
     * Touch rectangles for bag rows, each stored as x, y, width, height. paint builds them on the
     * first frame after they are reset to null, and only when the device reports pointer events.
     */
    private int[][] invisibleButtons = null;
    /**
     * Touch rectangles for member rows in the recipient view, filled by paint in the same x, y,
     * width, height layout.
     */
    private int[][] membersButtons = null;
    /**
     * Help text shown in place of the main view while it is non-null. Key -7 clears it.
     */
    private String helpList = null;
    
    public TeamScreen3() {
    	
    	 // Both images are loaded once here. paint uses bagImage for the shared-bag option and
    	 // selectBlankImage to mark the active loot mode.
    	 bagImage = GameImages.loadFromResource("/image/bag.png");
    	 selectBlankImage = GameImages.loadFromResource("/image/selectblank-4.png");
    }

    
    /**
     * Decodes the bag item list reply. Result 0 only shows a dialog. Result 1 resets the bag
     * cursor and touch rectangles so the next paint rebuilds them, then reads one entry per item.
     * sceneBusy is cleared whatever the result, which unblocks input that was held after packet
     * 10439 was sent.
     */
    public final void readItemList(PacketBuffer packetBufferA) {
        
         subType = packetBufferA.readByte();
        GameCanvas canvasA = GameCanvas.getInstance();
        switch(subType){
            case 0:
        
                canvasA.dialogBox.show("Mẹo", "Bạn không cần phải tham gia bất cứ đội", (byte)19);
                break;
            case 1:
            	 items = null;
                this.invisibleButtons = null;
                this.itemIndex = 0;
                this.itemScroll = 0;
                this.pointerVisibleRows = -1;
                
                
                // The count is masked to an unsigned value so counts above 127 stay positive. For
                // example, the byte -56 becomes 200.
                int itemCount = packetBufferA.readByte() & 255;
                // A count of 0 leaves items null. paint then shows the busy dialog only if
                // sceneBusy is still set, and otherwise draws an empty list.
                if(itemCount > 0){
                     this.items = new IconEntry[itemCount];
                }
                
                
                int i = 0;
                while(i < itemCount){
                     this.items[i] = new IconEntry();
                    
                    // This leading type byte chooses which fields follow. Type 2 carries id, name,
                    // type, stackLimit and useType. Type 3 carries id, name, type and price. Type
                    // 4 carries id, name, type, useType and price. Any other value reads nothing
                    // more and leaves an empty entry.
                    byte itemType = packetBufferA.readByte();
                    
                    switch(itemType){
                        case 2:
                             this.items[i].grade = itemType;
                             this.items[i].id = packetBufferA.readLong();
                             this.items[i].name = packetBufferA.readString();
                             this.items[i].type = packetBufferA.readByte();
                             this.items[i].stackLimit = packetBufferA.readByte();
                             this.items[i].useType = packetBufferA.readByte();
                             // The icon path uses the type byte masked to 0–255. For example, type
                             // 7 loads "/image/item/7.png", and a type byte of -1 loads
                             // "/image/item/255.png".
                             this.items[i].icon = GameImages.loadFromResource(new StringBuffer().append("/image/item/").append((int)(this.items[i].type & 255)).append(".png").toString());
                            break;
                        case 3:
                             this.items[i].grade = itemType;
                             this.items[i].id = packetBufferA.readLong();
                             this.items[i].name = packetBufferA.readString();
                             this.items[i].type = packetBufferA.readByte();
                             // paint draws price as two digit sprites: the tens digit and the
                             // units digit.
                             this.items[i].price = packetBufferA.readByte();
                             this.items[i].icon = GameImages.loadFromResource(new StringBuffer().append("/image/item/").append((int)(this.items[i].type & 255)).append(".png").toString());
                            break;
                        case 4:
                             this.items[i].grade = itemType;
                             this.items[i].id = packetBufferA.readLong();
                             this.items[i].name = packetBufferA.readString();
                             this.items[i].type = packetBufferA.readByte();
                             this.items[i].useType = packetBufferA.readByte();
                             this.items[i].price = packetBufferA.readByte();
                             this.items[i].icon = GameImages.loadFromResource(new StringBuffer().append("/image/item/").append((int)(this.items[i].type & 255)).append(".png").toString());
                            break;
                        default:
                            break;
                    }
                    
                    i++;
                }
                
                break;
            default:
               
        }
        
        GameCanvas.sceneBusy = false;
        
        
    }
    
    
    /**
     * Applies the result of a team request, chosen by packetID. Most cases read a result byte into
     * subType and show a dialog for it. sceneBusy is cleared before anything is read, so any reply
     * ends the waiting state that the requests set.
     */
    public final void handlePacket(PacketBuffer packetBufferA, byte packetID) {
    	
        GameCanvas.sceneBusy = false;
    	GameCanvas canvasA = GameCanvas.getInstance();
        
        switch(packetID){
            case 0:
                
                // Packet 0 answers the loot-mode request 10442. Only result 2 carries a payload:
                // the new loot mode, which becomes the mode marked in paint.
                switch(this.subType = packetBufferA.readByte()){
                    case 0:
                        canvasA.dialogBox.show("Mẹo", "Bạn không cần phải vào đội", (byte)19);
                        break;
                    case 1:
                        
                        canvasA.dialogBox.show("Mẹo", "Bạn không phải là đội trưởng, bạn không có sự cho phép", (byte)19);
                        break;
                    case 2:
                        canvasA.dialogBox.show("Mẹo", "Phân phối đã được sửa đổi", (byte)19);
                        this.lootMode = packetBufferA.readByte();
                        break;
                    case 3:
                        
                        canvasA.dialogBox.show("Mẹo", "Trong các bản sao của bản đồ không thể làm được điều này!", (byte)19);
                        break;
                    default:
                        canvasA.dialogBox.show(null, "Bản đồ địa điểm: hoạt động không thành công!", (byte)19);
                        break;
                }
                
                break;
            case 1:
                // Packet 1 answers the leader transfer request 10431, which handleMenuAction case
                // 2 sends.
                switch(this.subType = packetBufferA.readByte()){
                    case 0:
                    	 canvasA.dialogBox.show("Mẹo", "Bạn không cần phải tham gia bất cứ đội", (byte)19);
                        break;
                    case 1:
                        
                        canvasA.dialogBox.show("Mẹo", "Bạn không phải là đội trưởng, bạn không có sự cho phép", (byte)19);
                        break;
                    case 2:
                        canvasA.dialogBox.show("Mẹo", "Team did not this person", (byte)19);
                        break;
                    case 3:
                        
                        canvasA.dialogBox.show("Mẹo", "Việc chuyển giao thành công của việc làm đội trưởng", (byte)19);
                        
                        // On success, every member's enabled flag is cleared and only the entry at
                        // offsetA is set. paint marks that entry with a star. The code assumes
                        // offsetA still points at the member chosen when the request was sent.
                        int i = 0;
                        while(i < canvasA.teamMembers.length){
                            canvasA.teamMembers[i].enabled = false;
                            ++i;
                        }
                        
                        canvasA.teamMembers[this.offsetA].enabled = true;
                        break;
                    default:
                        break;
                }
                
                break;
            case 2:
                
                 // Packet 2 names a member by timestamp. Each entry's enabled flag is cleared, and
                 // only the matching entry gets it back, with a dialog that includes that member's
                 // name.
                 timestampA = packetBufferA.readLong();
                if(canvasA.teamMembers != null){
                    int index = 0;
                    while(index < canvasA.teamMembers.length){
                    	 canvasA.teamMembers[index].enabled = false;
                        if(canvasA.teamMembers[index].timestamp == this.timestampA){
                        	 canvasA.teamMembers[index].enabled = true;
                            
                            canvasA.dialogBox.show("Mẹo", new StringBuffer().append(canvasA.teamMembers[index].name).append("Đã được đặt tên đội trưởng.").toString(), (byte)19);
                        }
                        
                        ++index;
                    }
                }
                
                break;
            case 3:
                
                // Packet 3 answers the kick request 10436. Only result 3 carries the kicked
                // member's timestamp, which is then removed from the list.
                switch(this.subType = packetBufferA.readByte()){
                    case 0:
                    	 canvasA.dialogBox.show("Mẹo", "Bạn không cần phải tham gia bất cứ đội", (byte)19);
                        break;
                    case 1:
                        
                        canvasA.dialogBox.show("Mẹo", "Bạn không phải là đội trưởng, bạn không có sự cho phép", (byte)19);
                        break;
                    case 2:
                        canvasA.dialogBox.show("Mẹo", "Team did not this person", (byte)19);
                        break;
                    case 3:
                        
                        canvasA.dialogBox.show("Mẹo", "pla\u1ef7e đã được thành công đuổi ra khỏi", (byte)19);
                        
                         this.timestampA = packetBufferA.readLong();
                        
                        this.removeMember(this.timestampA);
                        break;
                    default:
                        break;
                }
                
                break;
            // Packet 4 removes the local player from the team. Both member lists and
            // selectedMember are dropped. If the canvas is in state 42, it switches to state 30
            // and clears this screen.
            case 4:
                canvasA.gameplayScene.setTitle("Bạn đã bị đuổi ra khỏi đội");
                
                canvasA.teamMembers = null;
                this.selectedMember = null;
                
                this.members = null;
                
                switch(canvasA.getSystemState2()){
                    case 42:
                        canvasA.setSystemState((byte)30);
                        canvasA.clearTeamScreen3();
                        break;
                    default:
                        break;
                }
                
                break;
            case 5:
                
                // Packet 5 reports that another member was removed. A dialog appears only in state
                // 42, but the removal itself always runs.
                switch(canvasA.getSystemState2()){
                    case 42:
                        canvasA.dialogBox.show(null, "Một số bị đuổi ra khỏi đội ngũ thuyền trưởng", (byte)19);
                        break;
                    default:
                        break;
                }
                
                 timestampA = packetBufferA.readLong();
                
                this.removeMember(this.timestampA);
                break;
            case 6:
                
                // Packet 6 answers the distribution request 10440 from handleSoftKeyCommand.
                // Result 4 returns the id of the item that was handed out.
                switch(this.subType = packetBufferA.readByte()){
                    case 0:
                    	  canvasA.dialogBox.show("Mẹo", "Bạn không cần phải tham gia bất cứ đội", (byte)11);
                        break;
                    case 1:
                        
                        canvasA.dialogBox.show("Mẹo", "Bạn không phải là đội trưởng, bạn không có sự cho phép", (byte)11);
                        break;
                    case 2:
                    	 canvasA.dialogBox.show("Mẹo", "Prop này không tồn tại", (byte)11);
                        break;
                    case 3:
                    	canvasA.dialogBox.show("Mẹo", "Team did not this person", (byte)11);
                        break;
                    case 4:
                        
                        long itemId = packetBufferA.readLong();
                        
                        // Only the first item with a matching id is nulled, so exactly one entry
                        // becomes null before compaction.
                        for(int i = 0; this.items != null && i < this.items.length; ++i){
                            if(this.items[i] != null && this.items[i].id == itemId) {
                             this.items[i] = null;
                             break;
                            }
                        }
                        
                        // This step needs exactly one null entry, because removeNulls builds an
                        // array one shorter. For example, items [a, b, c] with b handed out become
                        // [a, c].
                        this.items = TeamScreen3.removeNulls(this.items);
                        
                         // The touch rectangles are dropped so the next paint builds them again
                         // for the shorter list.
                         this.invisibleButtons = null;
                        
                        canvasA.dialogBox.show("Mẹo", "Thành công cấp phát", (byte)19);
                        break;
                    case 5:
                    	 canvasA.dialogBox.show("Phân bổ thất bại", "Nhóm ba lô đầy không thể nhận được hàng.", (byte)11);
                        break;
                    default:
                        break;
                }
                
                break;
            case 7:
                // Packet 7 carries only a string, which is appended to the dialog text.
                canvasA.dialogBox.show("Mẹo", new StringBuffer().append("Bạn nhận được một thuyền trưởng giao cho đạo cụ của bạn").append(packetBufferA.readString()).toString(), (byte)19);
                break;
            case 8:
                
                // Packet 8 answers the leave request 10433. Result 1 clears the team data and
                // returns to state 30 whatever the current state is.
                switch(this.subType = packetBufferA.readByte()){
                    case 0:
                    	 canvasA.dialogBox.show("Mẹo", "Bạn không cần phải tham gia bất cứ đội", (byte)19);
                        break;
                    case 1:
                    	canvasA.dialogBox.show("Mẹo", "Rời bỏ đội thành công", (byte)19);
                        
                        canvasA.teamMembers = null;
                        this.selectedMember = null;
                        
                        this.members = null;
                        
                        canvasA.setSystemState((byte)30);
                        canvasA.clearTeamScreen3();
                        break;
                    default:
                        break;
                }
                
                break;
            case 9:
                canvasA.gameplayScene.setTitle("Một số người rời khỏi đội tuyển");
                
                // Packet 9 carries the leaving member's id first and then a second member id. The
                // removal runs first, so the search below scans the shortened list. Unlike packet
                // 2, this case sets the flag on the matched entry without clearing the flags of
                // others.
                this.removeMember(packetBufferA.readLong());
                
                long leaderId = packetBufferA.readLong();
                
                int n = 0;
                while(canvasA.teamMembers != null && n < canvasA.teamMembers.length){
                    
                    if(canvasA.teamMembers[n].timestamp == leaderId) {
                     canvasA.teamMembers[n].enabled = true;
					}
                    
                    ++n;
                }
                
                break;
            case 10:
                // Packet 10 drops the team data in the same way as packet 4, leaving state 42 for
                // state 30.
                canvasA.gameplayScene.setTitle("Nhóm bị buộc phải giải thể");
                
                canvasA.teamMembers = null;
                this.selectedMember = null;
                
                this.members = null;
                
                switch(canvasA.getSystemState2()){
                    
                    case 42:
                        canvasA.setSystemState((byte)30);
                        canvasA.clearTeamScreen3();
                        break;
                }
                
                break;
            default:
               
                break;
        }
        
       
    }
    
    /**
     * Copies the non-null entries in order into an array one shorter than the input. The caller
     * must pass exactly one null. For a single null-only entry the result is an empty array, not
     * null, so paint then draws no rows and no scroll bar.
     */
    private static IconEntry[] removeNulls(IconEntry[] outerIconEntry) {
        IconEntry[] outer = new IconEntry[outerIconEntry.length - 1];
        int n = 0;
        int i = 0;
        while(i < outerIconEntry.length){
            if(outerIconEntry[i] != null) {
             outer[n++] = outerIconEntry[i];
			}
            
            ++i;
        }
        
        return outer;
    }
    
    
    /**
     * Decodes the full team list. Result 0 shows a dialog and leaves the list as it was. Result 1
     * reads the loot mode and a member count, rebuilds GameCanvas.teamMembers, caches the local
     * player's record, and then has updateLeader move that record to index 0.
     */
    public final void readTeamInfo(PacketBuffer packetBufferA) {
        byte result = packetBufferA.readByte();
        GameCanvas canvasA = GameCanvas.getInstance();
        switch(result){
            case 0:
                canvasA.dialogBox.show("Mẹo", "Bạn không cần phải tham gia bất cứ đội", (byte)19);
                break;
            case 1:
            	 lootMode = packetBufferA.readByte();
                
                // Unlike the item count, this count is not masked. A byte above 127 therefore
                // reads as negative, which builds no array and leaves teamMembers null.
                int memberCount = packetBufferA.readByte();
                canvasA.teamMembers = null;
                
                if(memberCount > 0){
                    canvasA.teamMembers = new DataRecord2[memberCount];
                }
                
                
                int i = 0;
                while(i < memberCount){
                	 canvasA.teamMembers[i] = new DataRecord2();
                    
                    // The timestamp works as the member's identity. Removal, leader replies and
                    // every member request match or send this value.
                    canvasA.teamMembers[i].timestamp = packetBufferA.readLong();
                    
                    canvasA.teamMembers[i].level = packetBufferA.readShort();
                    canvasA.teamMembers[i].name = packetBufferA.readString();
                    
                    canvasA.teamMembers[i].type = packetBufferA.readByte();
                    // The byte is masked to 0–255 before being widened to short, so it never
                    // becomes negative.
                    canvasA.teamMembers[i].x = (short)(packetBufferA.readByte() & 255);
                    canvasA.teamMembers[i].y = packetBufferA.readShort();
                    canvasA.teamMembers[i].width = packetBufferA.readShort();
                    canvasA.teamMembers[i].height = packetBufferA.readShort();
                    canvasA.teamMembers[i].count = packetBufferA.readShort();
                    canvasA.teamMembers[i].flags =  packetBufferA.readByte();
                    canvasA.teamMembers[i].enabled =  packetBufferA.readBoolean();
                    canvasA.teamMembers[i].state =  packetBufferA.readByte();
                    canvasA.teamMembers[i].description = packetBufferA.readString();
                    
                    // This match against playerState.timestamp finds the local player's record.
                    if(canvasA.teamMembers[i].timestamp == canvasA.playerState.timestamp) {
                     this.selectedMember = canvasA.teamMembers[i];
					}
                    
                    ++i;
                }
                
                this.updateLeader();
                break;
        }
        
        // This copy runs for result 0 as well, so the option cursor then goes back to the loot
        // mode already known.
        this.offsetMenuB = this.lootMode;
        
        GameCanvas.sceneBusy = false;
    }
    
    
    /**
     * Removes the member with the given timestamp by building a list one shorter. Entries before
     * the match keep their index, and entries after it shift down by one. For example, removing B
     * from [A, B, C] gives [A, C]. Afterwards the cursor resets and updateLeader restores
     * selectedMember if the local player is still listed.
     */
    private void removeMember(long memberId) {
        
         GameCanvas canvasA; 
        if ((canvasA = GameCanvas.getInstance()).teamMembers != null){
            this.members = new DataRecord2[canvasA.teamMembers.length - 1];
            
            int index = 0;
            while(index < canvasA.teamMembers.length){
                
                // Entries are copied one by one until the match is found, and the match triggers
                // the shifted copy of the rest. A member id must therefore be present, or the copy
                // runs past the shorter array.
                if(canvasA.teamMembers[index].timestamp != memberId){
                	 this.members[index] = canvasA.teamMembers[index];
                	 ++index;
                	 continue;
                }
                
                for(int next = index + 1; next < canvasA.teamMembers.length; next++) {
                	this.members[next - 1] = canvasA.teamMembers[next];
                }

                canvasA.teamMembers = this.members;
                this.members = null;
                
                 // This is cleared even when someone else left. The updateLeader call at the end
                 // finds the local player again.
                 this.selectedMember = null;
                
                break;
            }
            
            // A team that drops to one member or fewer is treated as no team. For example,
            // removing one of two members leaves teamMembers null.
            if(canvasA.teamMembers.length <= 1) {
            	canvasA.teamMembers = null;
			}

            this.offsetA = 0;
            this.memberScroll = 0;
            // In state 42, the canvas touch tiles are dropped so paint rebuilds them for the new
            // member count.
            if(canvasA.getSystemState2() == 42) {
                canvasA.mapTiles = null;
            }
            
            this.updateLeader();
        }
        
    }
    
    // Moves the local player's entry to the top of the team list.
    private void updateLeader() {
        
         GameCanvas canvasA = GameCanvas.getInstance();
        if(canvasA.teamMembers == null) {
            return;
        }
        // If the local player is already first, the record is only cached here. If the player is
        // not in the list at all, the list stays unchanged and selectedMember keeps its old value.
        if(canvasA.teamMembers[0].timestamp == canvasA.playerState.timestamp) {
         this.selectedMember = canvasA.teamMembers[0];
		}
        if(canvasA.teamMembers.length > 0 && canvasA.teamMembers[0].timestamp != canvasA.playerState.timestamp){
            for(int i = 0; i < canvasA.teamMembers.length; ++i){
            	if(canvasA.teamMembers[i].timestamp == canvasA.playerState.timestamp) {
                 this.selectedMember = canvasA.teamMembers[i];
            	
                    // Each earlier entry shifts up one slot before the player is placed at index
                    // 0, so the others keep their order. For example, [A, B, P] becomes [A, B, B],
                    // then [A, A, B], then [P, A, B].
                    for(int n2 = i; n2 > 0; --n2){
                    	canvasA.teamMembers[n2] = canvasA.teamMembers[n2 - 1];
                    }
                    
                    canvasA.teamMembers[0] = this.selectedMember;
                    
                    return;
				}
            }
            
        }
        
    }
    
    
    /**
     * Draws the screen in one of four views. The bag view is checked first, then the recipient
     * list, then the help text, and otherwise the main view draws the member list with the
     * loot-option panel below it. When touch rectangles are null, each view fills them on that
     * frame so pointerPressed can hit-test against what was drawn.
     */
    public final void paint(Graphics graphics) {
    	
        
        final GameCanvas canvasA = GameCanvas.getInstance();
        final boolean mirrorLayout = GameCanvas.wideScreen;
        int point = 0;
        
        graphics.setColor(5995907);
        graphics.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        
        // x is the height of the title bar, and every panel starts just below it.
        int x = GameImages.titleBlank.getHeight();
        final int screenWidth = GameCanvas.getScreenWidth();
        // screenHeight is the body height: the screen height minus the title bar and the menu bar
        // with 6 px of padding.
        final int screenHeight = GameCanvas.getScreenHeight() - x - (GameImages.menuWord.getHeight() + 6);
        // y is five eighths of the body height. For example, a 200 px body gives 100 + 25 = 125.
        final int y = (screenHeight >> 1) + (screenHeight >> 3);
        
        if(this.showingBag){
            UiDraw.drawBannerText("Ba lô thường gặp",0 , 0,  graphics);
            UiDraw.drawNineSlice(0, x, screenWidth, screenHeight, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), graphics);
            
            graphics.setColor(0);
            graphics.drawString("Tiêu đề", (point = 0) + (mirrorLayout ? 35 : 25) , x + 4, 20);
            graphics.drawString("Chuyên nghiệp", (point = 0) + (mirrorLayout ? 30 : 15) + (screenWidth >> 1), x + 4, 20);
            
            graphics.drawString("Lớp", (point = 0) + (mirrorLayout ? 30 : 15) + (screenWidth >> 1) + (screenWidth >> 2) - 5, x + 4, 20);
            
            if(this.selectedMember.enabled){
            	UiDraw.drawLabelPair("Phân phối", "Quay trở lại",  graphics);
            }else{
            	UiDraw.drawLabelPair("Xem", "Quay trở lại",  graphics);
            }
            
            if(this.pointerVisibleRows == -1) {
             // This counts the rows that fit at a pitch of lineHeight − 1, less one header row.
             // For example, a 200 px body with lineHeight 21 gives 200 / 20 − 1 = 9 rows.
             this.pointerVisibleRows = (GameCanvas.getScreenHeight() - x - (GameImages.menuWord.getHeight() + 6)) / (UiLayout.lineHeight - 1) - 1;
			}
            
            
            // This is the first item drawn. It is clamped at 0 so the window never starts before
            // the list.
            int n2 = this.itemIndex - this.itemScroll;
            if(n2 < 0) {
             n2 = 0;
			}
            
            boolean b = false;
            
            // The flag b limits filling to the frame that created the array. Later frames reuse
            // the same rectangles until something sets the array back to null.
            if(this.invisibleButtons == null && GameCanvas.hasPointerEvents && this.items != null){
             this.invisibleButtons = new int[this.pointerVisibleRows][4];
                b = true;
            }
            
            int n3 = x + UiLayout.lineHeight;
            
            
            if(this.items != null){
                int i = n2;
                while(i < n2 + this.pointerVisibleRows && i < this.items.length){
                    if(this.items[i] != null){
                        if(i == this.itemIndex){
                            UiDraw.fillPanel(21, n3, screenWidth - 30, UiLayout.lineHeight - 2, graphics);
                            
                            UiDraw.drawIcon(6, n3 + 3, graphics);
                        }
                        
                        if(b){
                             // The rectangle is stored at slot i, the item index, and not at the
                             // row within the window.
                             this.invisibleButtons[i][0] = 21;
                             this.invisibleButtons[i][1] = n3;
                             this.invisibleButtons[i][2] = screenWidth - 30;
                             this.invisibleButtons[i][3] = UiLayout.lineHeight - 2;
                        }
                        
                        graphics.setColor(6099336);
                        graphics.drawImage(this.items[i].icon, (point = 0) + (mirrorLayout ? 35 : 25) , n3, 20);
                        graphics.drawString(this.items[i].name, (point = 0) + (mirrorLayout ? 35 : 25)  + GameImages.skillBlank.getWidth(), n3, 20);
                        
                        // The grade chooses the extra columns. Grade 2 shows stackLimit as a
                        // levelNames entry (blank when out of range) and useType as a number.
                        // Grades 3 and 4 show price as digit sprites.
                        switch(this.items[i].grade){
                            case 2:
                            	int itemLevel = this.items[i].stackLimit;
                            	graphics.drawString(itemLevel >= 0 && itemLevel < canvasA.levelNames.length ? canvasA.levelNames[itemLevel] : "", (point = 0) + (mirrorLayout ? 30 : 15) + (screenWidth >> 1), n3, 20);
                            	graphics.drawString(Integer.toString((int)this.items[i].useType), (point = 0) + (mirrorLayout ? 30 : 15) + (screenWidth >> 1) + (screenWidth >> 2), n3, 20);
                                break;
                            case 3:
                            case 4:
                                // Each digit is a strip 5 px wide in icon02. Price 27, for
                                // example, draws the tens sprite from x 10 and the units sprite
                                // from x 35. The tens sprite is drawn only when price is above 9.
                                int quality = this.items[i].price / 10;
                                if(this.items[i].price > 9){
                                	UiDraw.drawImageRegion((point = 0) + (mirrorLayout ? 35 : 25) + 9 - 5, n3 + 7, GameImages.icon02, 5 * quality, 0, 5, GameImages.icon02.getHeight(), graphics);
                                }
                                UiDraw.drawImageRegion((point = 0) + (mirrorLayout ? 35 : 25) + 10, n3 + 8, GameImages.icon02, 5 * (this.items[i].price % 10), 0, 5, GameImages.icon02.getHeight(), graphics);
                                break;
                        }
                        
                        // Rows advance by lineHeight − 3, which is one pixel tighter than the
                        // highlight height of lineHeight − 2.
                        n3 += UiLayout.lineHeight - 3;
                    }
                    ++i;
                }
                
            }else if(GameCanvas.sceneBusy){
                UiDraw.drawDialog(null, graphics);
            }
            
            // The scroll bar appears only when there are more items than visible rows. The bar is
            // positioned from itemIndex.
            if(this.items != null && this.pointerVisibleRows < this.items.length) {
            	UiDraw.drawIndexedBar((point = 0) + screenWidth - 8, 8 + GameImages.titleBlank.getHeight(), 7, screenHeight - 17, this.itemIndex, this.items.length, graphics);
			}
            
            return;
        }
        
        
        // The recipient view draws every member with no scrolling window. The highlight sits on
        // row offsetA + 1, under the header row.
        if(this.choosingRecipient){
            UiDraw.drawBannerText("\u0110\u00f4\u0340ng \u0111\u00f4\u0323i",0, 0, graphics);
            
            UiDraw.drawNineSlice(0, x, screenWidth, screenHeight, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), graphics);
            
            graphics.setColor(0);
            graphics.drawString("Biệt danh", (point = 0) + (mirrorLayout ? 35 : 25) , x + 4, 20);
            graphics.drawString("Chuyên nghiệp", (point = 0) + (mirrorLayout ? 30 : 15) + (screenWidth >> 1), x + 4, 20);
            
            graphics.drawString("Lớp", (point = 0) + (mirrorLayout ? 30 : 15) + (screenWidth >> 1) + (screenWidth >> 2), x + 4, 20);
            
            if(this.selectedMember.enabled){
            	UiDraw.drawLabelPair("Chọn", "Quay trở lại",  graphics);
            }else{
            	UiDraw.drawLabelPair("Xem", "Quay trở lại",  graphics);
            }
            
            boolean b2 = false;
            
            
            if(this.membersButtons == null && GameCanvas.hasPointerEvents && GameCanvas.getInstance().teamMembers != null){
             this.membersButtons = new int[GameCanvas.getInstance().teamMembers.length][4];
                b2 = true;
            }
            
            
            UiDraw.fillPanel((point = 0) + (mirrorLayout ? 30 : 20) , 4 + x + UiLayout.lineHeight * (this.offsetA + 1), screenWidth - (mirrorLayout ? 30 : 20)  - 10, mirrorLayout ? 20 : 16, graphics);
            
            UiDraw.drawIcon((point = 0) + (mirrorLayout ? 30 : 20)  - 15, 4 + x + UiLayout.lineHeight * (this.offsetA + 1), graphics);
            
            // The local player's name gets its own colour. A star marks each member whose enabled
            // flag is set. flags selects a levelNames entry, and state is printed as a number.
            for(int j = 0; j < GameCanvas.getInstance().teamMembers.length; ++j){
            	if(GameCanvas.getInstance().teamMembers[j].timestamp == GameCanvas.getInstance().playerState.timestamp){
            		graphics.setColor(40430);
            	}else{
            		graphics.setColor(6099336);
            	}
                if(GameCanvas.getInstance().teamMembers[j].enabled){
                	UiDraw.drawImageRegion((point = 0) + (mirrorLayout ? 40 : 30) + UiLayout.font.stringWidth(GameCanvas.getInstance().teamMembers[j].name), 4 + x + UiLayout.lineHeight * (j + 1) + 4, GameImages.littleStar, UiLayout.iconRects[0][0], UiLayout.iconRects[0][1], UiLayout.iconRects[0][2], UiLayout.iconRects[0][3], graphics);
                }
                graphics.drawString(GameCanvas.getInstance().teamMembers[j].name, (point = 0) + (mirrorLayout ? 35 : 25) , 4 + x + UiLayout.lineHeight * (j + 1), 20);
                int memberLevel = GameCanvas.getInstance().teamMembers[j].flags;
                graphics.drawString(memberLevel >= 0 && memberLevel < GameCanvas.getInstance().levelNames.length ? GameCanvas.getInstance().levelNames[memberLevel] : "", (point = 0) + (mirrorLayout ? 30 : 15)  + (screenWidth >> 1), 4 + x + UiLayout.lineHeight * (j + 1), 20);
                graphics.drawString(Integer.toString((int)GameCanvas.getInstance().teamMembers[j].state), (point = 0) + (mirrorLayout ? 30 : 15)  + (screenWidth >> 1) + (screenWidth >> 2), 4 + x + UiLayout.lineHeight * (j + 1), 20);
                
                if(b2){
                     // Each member's rectangle starts 15 px left of the name column, where the
                     // selection icon is drawn, and uses the same x and width on every row.
                     this.membersButtons[j][0] = (point = 0) + (mirrorLayout ? 30 : 20)  - 15;
                     this.membersButtons[j][1] = 4 + x + UiLayout.lineHeight * (j + 1);
                     this.membersButtons[j][2] = screenWidth - 30;
                     this.membersButtons[j][3] = UiLayout.lineHeight - 2;
                }
            }
            
            return;
        }
        
        // y2 is the height of the upper panel: y plus 25 px in the wide layout or 15 px otherwise.
        // The lower option panel takes the rest of the body.
        int y2 = y + (mirrorLayout ? 25 : 15);
       
        if(this.helpList != null){
            UiDraw.drawBannerText("Team để giúp",0, 0,  graphics);
            
            graphics.setColor(0);
            UiDraw.drawNineSlice(0, x, screenWidth, screenHeight, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), graphics);
            
            // The help view draws the text inside a margin of 10 px on each side and offers only
            // one soft-key label.
            UiDraw.drawScrollingText(this.helpList, 10, x + 10, screenWidth - 20, screenHeight - 20, graphics);
            
            UiDraw.drawLabelPair(null, "Quay trở lại",  graphics);
            
            return;
        }
        
        UiDraw.drawBannerText("\u0110\u00f4\u0340ng \u0111\u00f4\u0323i",0, 0,  graphics);
        
        
        UiDraw.drawNineSlice(0, x, screenWidth, y2, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), graphics);
        
        
        UiDraw.drawNineSlice(0, x + y2, screenWidth, screenHeight - y2, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), graphics);
        
        // With no team, the left soft-key label changes. Key -6 then shows the help text instead
        // of the member menu.
        if(GameCanvas.getInstance().teamMembers == null || GameCanvas.getInstance().teamMembers.length <= 0){
        	UiDraw.drawLabelPair("Trợ giúp", "Quay trở lại", graphics);
            if(GameCanvas.sceneBusy){
                UiDraw.drawDialog(null, graphics);
            }
        }else{
        	UiDraw.drawLabelPair("Menu", "Quay trở lại",  graphics);
        }
        
        graphics.setColor(0);
        graphics.drawString("Biệt danh", (point = 0) + (mirrorLayout ? 35 : 25) , x + 4, 20);
        graphics.drawString("Chuyên nghiệp", (point = 0) + (mirrorLayout ? 30 : 15) + (screenWidth >> 1), x + 4, 20);
        
        graphics.drawString("Lớp", (point = 0) + (mirrorLayout ? 30 : 15) + (screenWidth >> 1) + (screenWidth >> 2) - 5, x + 4, 20);
        
        if(GameCanvas.getInstance().teamMembers != null){
            // With focus in the option panel, the highlight goes to one of three spots. Option 1
            // sits a quarter of the way down the lower panel, and options 2 and 3 sit halfway down
            // in the left and right columns. For example, an 80 px lower panel puts option 1 at
            // +20 and options 2 and 3 at +40.
            if(this.flagA){
                switch(this.offsetMenuB){
                    case 1:
                    	UiDraw.fillPanel((point = 0) + (mirrorLayout ? 35 : 25), x + y2 + (screenHeight - y2 >> 2), this.selectBlankImage.getWidth() + (UiLayout.fontWidth << 2), 16, graphics);
                        
                    	UiDraw.drawIcon((point = 0) + (mirrorLayout ? 35 : 25)  - 15, x + y2 + (screenHeight - y2 >> 2), graphics);
                        break;
                    case 2:
                    	UiDraw.fillPanel((point = 0) + (mirrorLayout ? 35 : 25), x + y2 + (screenHeight - y2 >> 1), this.selectBlankImage.getWidth() + (UiLayout.fontWidth << 2), 16, graphics);
                        
                    	UiDraw.drawIcon((point = 0) + (mirrorLayout ? 35 : 25)  - 15, x + y2 + (screenHeight - y2 >> 1), graphics);
                        break;
                    case 3:
                    	UiDraw.fillPanel((point = 0) + (mirrorLayout ? 0 : 15) + (screenWidth >> 1), x + y2 + (screenHeight - y2 >> 1), this.selectBlankImage.getWidth() + (UiLayout.fontWidth << 2), 16, graphics);
                        
                    	UiDraw.drawIcon((point = 0) + (mirrorLayout ? 0 : 15) + (screenWidth >> 1) - 15, x + y2 + (screenHeight - y2 >> 1), graphics);
                        break;
                }
            }else{
                // With focus on the list, a strip just above the lower panel shows the highlighted
                // member's description after the label.
                int n7 = x + y2 - UiLayout.lineHeight;
                int boxWidth = screenWidth - 20;
                int boxHeight = UiLayout.lineHeight - 5;

                // location box behind the map name
                graphics.setColor(16777032);
                --boxWidth;
                --boxHeight;
                graphics.fillRect(12, n7, boxWidth, boxHeight);
                graphics.setColor(16777032);
                graphics.drawRect(12, n7, boxWidth, boxHeight);
                
                graphics.setColor(14999736);
                graphics.drawLine(12, n7, 12, n7 + boxHeight);
                graphics.drawLine(12, n7 + boxHeight, boxWidth + 12, n7 + boxHeight);
                graphics.setColor(0);
                graphics.drawString("Bản đồ địa điểm:", 15, x + y2 - UiLayout.lineHeight, 20);
                
                graphics.setColor(15466496);
                graphics.drawString(GameCanvas.getInstance().teamMembers[this.offsetA].description, 15 + UiLayout.font.stringWidth("Bản đồ địa điểm:"), x + y2 - UiLayout.lineHeight, 20);
            }
            
            if(this.pointerVisibleRows == -1) {
             // The main list fits y2 / (lineHeight − 1) rows, less two. For example, y2 = 140 with
             // lineHeight 21 gives 7 − 2 = 5 rows.
             this.pointerVisibleRows = y2 / (UiLayout.lineHeight - 1) - 2;
			}
            
            
            int n8 = this.offsetA - this.memberScroll;
            if(n8 < 0) {
             n8 = 0;
			}
            
            boolean b3 = false;
            
            // The canvas-wide tile array holds one rectangle per member, followed by three option
            // rectangles at indexes n, n + 1 and n + 2 (n is the member count). pointerPressed
            // relies on that order when it maps a tile back to a member or an option.
            if(GameCanvas.getInstance().mapTiles == null && GameCanvas.hasPointerEvents){
            	GameCanvas.getInstance().mapTiles = new int[GameCanvas.getInstance().teamMembers.length + 3][4];
            	b3 = true;
            }
            
            int n9 = x + 4 + UiLayout.lineHeight;
            
            int n10 = n8;
            while(n10 < n8 + this.pointerVisibleRows && GameCanvas.getInstance().teamMembers != null && n10 < GameCanvas.getInstance().teamMembers.length){
                
                
                // The row highlight is skipped while focus is in the option panel, so only one
                // highlight shows at a time.
                if(n10 == this.offsetA && !this.flagA){
                    
                	UiDraw.fillPanel((point = 0) + (mirrorLayout ? 30 : 20) , n9, screenWidth - (mirrorLayout ? 30 : 20)  - 10, mirrorLayout ? 20 : 16, graphics);
                    
                	UiDraw.drawIcon((point = 0) + (mirrorLayout ? 30 : 20)  - 15, n9, graphics);
                }
                
                if(GameCanvas.getInstance().teamMembers[n10].timestamp == GameCanvas.getInstance().playerState.timestamp){
                	graphics.setColor(40430);
                }else{
                	graphics.setColor(6099336);
                }
                
                graphics.drawString(GameCanvas.getInstance().teamMembers[n10].name, (point = 0) + (mirrorLayout ? 35 : 25) , n9, 20);
                int rowLevel = GameCanvas.getInstance().teamMembers[n10].flags;
                graphics.drawString(rowLevel >= 0 && rowLevel < GameCanvas.getInstance().levelNames.length ? GameCanvas.getInstance().levelNames[rowLevel] : "", (point = 0) + (mirrorLayout ? 30 : 15)  + (screenWidth >> 1), n9, 20);
                graphics.drawString(Integer.toString((int)GameCanvas.getInstance().teamMembers[n10].state), (point = 0) + (mirrorLayout ? 30 : 15)  + (screenWidth >> 1) + (screenWidth >> 2), n9, 20);
                
                if(GameCanvas.getInstance().teamMembers[n10].enabled){
                	UiDraw.drawImageRegion((point = 0) + (mirrorLayout ? 40 : 30) + UiLayout.font.stringWidth(GameCanvas.getInstance().teamMembers[n10].name), n9 + 4, GameImages.littleStar, UiLayout.iconRects[0][0], UiLayout.iconRects[0][1], UiLayout.iconRects[0][2], UiLayout.iconRects[0][3], graphics);
                }
                
                if(b3){
                	GameCanvas.getInstance().mapTiles[n10][0] = (point = 0) + (mirrorLayout ? 35 : 25);
                	GameCanvas.getInstance().mapTiles[n10][1] = n9;
                	GameCanvas.getInstance().mapTiles[n10][2] = screenWidth - (mirrorLayout ? 35 : 25);
                	GameCanvas.getInstance().mapTiles[n10][3] = UiLayout.lineHeight;
                }
                
                n9 += UiLayout.lineHeight;
                ++n10;
            }
            
            if(GameCanvas.getInstance().teamMembers != null && this.pointerVisibleRows < GameCanvas.getInstance().teamMembers.length) {
            	UiDraw.drawIndexedBar((point = 0) + screenWidth - 8, x + 8, 7, y2 - 17, this.offsetA, GameCanvas.getInstance().teamMembers.length, graphics);
			}
            
            
            // The option text colour depends on whether the first entry, normally the local player
            // after updateLeader, has its enabled flag set.
            if(GameCanvas.getInstance().teamMembers[0].enabled){
            	graphics.setColor(6099336);
            }else{
            	graphics.setColor(8289918);
            }
            
            graphics.drawImage(GameImages.skillBlank, (point = 0) + (mirrorLayout ? 35 : 25) , x + y2 + (screenHeight - y2 >> 2), 20);
            graphics.drawString("Chọn thay thế", (point = 0) + (mirrorLayout ? 35 : 25)  + GameImages.skillBlank.getWidth(), x + y2 + (screenHeight - y2 >> 2), 20);
            
            if(b3){
            	GameCanvas.getInstance().mapTiles[GameCanvas.getInstance().teamMembers.length][0] = (point = 0) + (mirrorLayout ? 35 : 25);
            	GameCanvas.getInstance().mapTiles[GameCanvas.getInstance().teamMembers.length][1] = x + y2 + (screenHeight - y2 >> 2);
            	GameCanvas.getInstance().mapTiles[GameCanvas.getInstance().teamMembers.length][2] = GameImages.skillBlank.getWidth() + UiLayout.font.stringWidth("Tự do nhặt đồ");
            	GameCanvas.getInstance().mapTiles[GameCanvas.getInstance().teamMembers.length][3] = UiLayout.lineHeight;
            }
            
            graphics.drawImage(GameImages.skillBlank, (point = 0) + (mirrorLayout ? 35 : 25), x + y2 + (screenHeight - y2 >> 1), 20);
            graphics.drawString("Thuyền trưởng phân phối", (point = 0) + (mirrorLayout ? 35 : 25)  + GameImages.skillBlank.getWidth(), x + y2 + (screenHeight - y2 >> 1), 20);

            if(b3){
            	GameCanvas.getInstance().mapTiles[GameCanvas.getInstance().teamMembers.length + 1][0] = (point = 0) + (mirrorLayout ? 35 : 25);
            	GameCanvas.getInstance().mapTiles[GameCanvas.getInstance().teamMembers.length + 1][1] = x + y2 + (screenHeight - y2 >> 1);
            	GameCanvas.getInstance().mapTiles[GameCanvas.getInstance().teamMembers.length + 1][2] = GameImages.skillBlank.getWidth() + UiLayout.font.stringWidth("Thuyền trưởng phân phối");
            	GameCanvas.getInstance().mapTiles[GameCanvas.getInstance().teamMembers.length + 1][3] = UiLayout.lineHeight;
            }
            
            // The shared-bag option is drawn only in loot mode 2, but its tile below is still
            // recorded. pointerPressed checks lootMode before acting on that tile.
            if(this.lootMode == 2){
            	graphics.drawImage(GameImages.skillBlank, (point = 0) + (mirrorLayout ? 0 : 15) + (screenWidth >> 1), x + y2 + (screenHeight - y2 >> 1), 20);
            	graphics.drawImage(this.bagImage, (point = 0) + (mirrorLayout ? 0 : 15) + (screenWidth >> 1), x + y2 + (screenHeight - y2 >> 1), 20);
                graphics.setColor(6099336);
                graphics.drawString("Ba lô chung", (point = 0) + (mirrorLayout ? 0 : 15) + (screenWidth >> 1) + GameImages.skillBlank.getWidth(), x + y2 + (screenHeight - y2 >> 1), 20);
            }
            
            if(b3){
            	GameCanvas.getInstance().mapTiles[GameCanvas.getInstance().teamMembers.length + 2][0] = (point = 0) + (mirrorLayout ? 0 : 15) + (screenWidth >> 1);
            	GameCanvas.getInstance().mapTiles[GameCanvas.getInstance().teamMembers.length + 2][1] = x + y2 + (screenHeight - y2 >> 1);
            	GameCanvas.getInstance().mapTiles[GameCanvas.getInstance().teamMembers.length + 2][2] = GameImages.skillBlank.getWidth() + UiLayout.font.stringWidth("Ba lô chung");
            	GameCanvas.getInstance().mapTiles[GameCanvas.getInstance().teamMembers.length + 2][3] = UiLayout.lineHeight;
            }
            
            // selectBlankImage marks the loot mode that is active, which is separate from the
            // cursor that offsetMenuB moves.
            switch(this.lootMode){
                case 1:
                	graphics.drawImage(selectBlankImage, (point = 0) + (mirrorLayout ? 35 : 25), x + y2 + (screenHeight - y2 >> 2), 20);
                    break;
                case 2:
                	graphics.drawImage(selectBlankImage, (point = 0) + (mirrorLayout ? 35 : 25), x + y2 + (screenHeight - y2 >> 1), 20);
                    break;
            }
        }
        
        if(GameCanvas.sceneBusy){
            UiDraw.drawDialog(null, graphics);
        }
        
    }
    

    
    /**
     * Handles keys in the recipient view. Key -7 goes back to the bag. Key -6 hands the current
     * item to the member at offsetA. Keys -1 and -2 move offsetA within the list bounds. Nothing
     * happens while a request is waiting.
     */
    private void handleSoftKeyCommand(int commandID) {
        if(GameCanvas.sceneBusy){
            return;
        }
    	GameCanvas canvasA = GameCanvas.getInstance();

		switch (commandID) {
		case -7:
			this.choosingRecipient = false;
            this.showingBag = true;
            break;

		case -6:
                // An empty list or a cursor past its end sends nothing.
                if(this.items == null || this.itemIndex >= this.items.length) {
                    break;
                }
                 // The request carries the item id and then the recipient's timestamp. The reply
                 // arrives as packet 6, which removes the item on success.
                 pendingNetworkPacket = GameMain.newPacket(10440);
                 pendingNetworkPacket.writeLong(this.items[this.itemIndex].id);
                 pendingNetworkPacket.writeLong(canvasA.teamMembers[this.offsetA].timestamp);
                canvasA.gameClient.send(this.pendingNetworkPacket);
                GameCanvas.sceneBusy = true;
                
                 // The view returns to the bag with its cursor reset. sceneBusy blocks further
                 // input until the reply clears it.
                 this.choosingRecipient = false;
                 this.itemIndex = 0;
                 this.itemScroll = 0;
                 this.showingBag = true;
            break;
		case -5:

			break;

		case -1:
			if (this.offsetA > 0) {
				 --this.offsetA;
			}

			break;

		case -2:
			if (this.offsetA < canvasA.teamMembers.length - 1) {
				 ++this.offsetA;
			}

			break;
		}
    }
    
    
    /**
     * Turns taps into the same key codes as the keypad, checking the views in the same priority as
     * paint. Tapping a row other than the cursor row sends repeated up (-1) or down (-2) presses
     * through GameCanvas.keyPressed. Tapping the cursor row sends -5.
     */
    public final void pointerPressed(int x, int y) {
        if(GameCanvas.sceneBusy){
            return;
        }
        
        int i = 0;
        
        
        if(this.showingBag){
            while(this.invisibleButtons != null && i < this.invisibleButtons.length){
                // item
                if(UiDraw.isInRect(x, y, this.invisibleButtons[i][0], this.invisibleButtons[i][1], this.invisibleButtons[i][2], this.invisibleButtons[i][3])){
                    // The distance to the tapped slot sets the number of presses. For example,
                    // with itemScroll 3, tapping slot 1 sends two up presses.
                    if(i < this.itemScroll){
                    	// up
                        int n2 = 0;
                        while(n2 < this.itemScroll - i){
                        	GameCanvas.getInstance().keyPressed(-1);
                            
                            ++n2;
                        }
                        
                        return;
                    }else if(i > this.itemScroll){
                    	// down
                        int n3 = 0;
                        while(n3 < i - this.itemScroll){
                            GameCanvas.getInstance().keyPressed(-2);
                            ++n3;
                        }
                        
                        return;
                    }
                    GameCanvas.getInstance().keyPressed(-5);
                    break;
                }
                
                ++i;
            }
            return;
        }
        
        if(this.choosingRecipient){
            // The first tap on a member only selects it. A second tap on the same member confirms
            // through key -6, which sends the distribution request.
            while(i < this.membersButtons.length){
                // member
                if(UiDraw.isInRect(x, y, this.membersButtons[i][0], this.membersButtons[i][1], this.membersButtons[i][2], this.membersButtons[i][3])){
                    
                	  if (!GameCanvas.sceneBusy) {
                          if (offsetA != i) {
                              offsetA = i;
                          } else {
                              handleSoftKeyCommand(-6);
                          }
                      }
                	break;
                }
                
                ++i;
            }
            return;
        }
        
        GameCanvas canvasA = GameCanvas.getInstance();
        while(canvasA.mapTiles != null && i < canvasA.mapTiles.length){
            if(!UiDraw.isInRect(x, y, canvasA.mapTiles[i][0], canvasA.mapTiles[i][1], canvasA.mapTiles[i][2], canvasA.mapTiles[i][3])){
                ++i;
                continue;
            }
            
            // Tiles from n onward are loot options: option number = i − n + 1, where n is the
            // member count. For example, with 4 members tile 5 is option 2. Tapping the focused
            // option acts like key -5, and tapping another one moves focus to it.
            if(i >= canvasA.teamMembers.length){
                // distribution options below the member list
                 this.flagA = true;
                
                if(this.offsetMenuB == i - canvasA.teamMembers.length + 1){
                    this.handleKeyPressed(-5);
                    return;
                }
                
                // The last tile is the shared-bag option. It takes focus only in loot mode 2,
                // while the other option tiles always do.
                if(i != canvasA.mapTiles.length - 1){
                    this.offsetMenuB = i - canvasA.teamMembers.length + 1;
                    return;
                }
                
                if(this.lootMode == 2){
                    this.offsetMenuB = i - canvasA.teamMembers.length + 1;
                    return;
                }
            }else{
                 this.flagA = false;
                
                // Member tiles are compared against memberScroll, the cursor's visible row.
                // Tapping the cursor's own row opens it with -5, and other rows send that many up
                // or down presses.
                int scroll = this.memberScroll;
                if(i < scroll){
                    int n13 = 0;
                    while(n13 < scroll - i){
                    	GameCanvas.getInstance().keyPressed(-1);
                        ++n13;
                    }                        
                }else{
                    if(i <= scroll){
                        GameCanvas.getInstance().keyPressed(-5);
                        return;
                    }
                    
                    int n14 = 0;
                    while(n14 < i - scroll){
                    	GameCanvas.getInstance().keyPressed(-2);
                        ++n14;
                    }                            
                }
            }
            
            break;
        }
         
        
    }

    
    /**
     * Routes keys by view, in the same priority as paint. The bag view handles its own cursor, the
     * recipient view goes to handleSoftKeyCommand, and the help view only closes. The main view
     * moves between the member list and the option panel and sends requests. Nothing happens while
     * sceneBusy is set.
     */
    public final void handleKeyPressed(int keyCode) {
        if(GameCanvas.sceneBusy){
            return;
        }
        
        
        if(this.showingBag){
            switch(keyCode){
            	 case -1:
                     if (this.itemIndex > 0) {
                          --this.itemIndex;
                         if (this.itemScroll > 0) {
                              --this.itemScroll;
                         }
                     }
                     break;
                 case -2:
                     if (this.items != null && this.itemIndex < this.items.length - 1) {
                          ++this.itemIndex;
                         // itemScroll stops one short of the visible row count, so further down
                         // presses move the window instead of the highlight row.
                         if (this.itemScroll < this.pointerVisibleRows - 1) {
                              ++this.itemScroll;
                         }
                     }
                     break;
                 case -7:
                     // Leaving the bag resets the row count, because the main list uses a
                     // different formula.
                     this.showingBag = false;
                      this.offsetA = 0;
                      this.memberScroll = 0;
                      
                      this.pointerVisibleRows = -1;
                     break;
                 case -5:
                 case -6:
                     // Only a local player with the enabled flag set may move on to choosing a
                     // recipient. Otherwise the bag view stays, and only the member cursor is
                     // reset.
                     if (this.selectedMember.enabled) {
                          this.choosingRecipient = true;
                          this.showingBag = false;
                     }
                      this.offsetA = 0;
                      this.memberScroll = 0;
                      
                      this.pointerVisibleRows = -1;
                     break;
            }
            
            return;
        }
        if(this.choosingRecipient){
            this.handleSoftKeyCommand(keyCode);
            return;
        }
        
        if(this.helpList != null){
            if(keyCode == -7){
                this.helpList = null;
            }
            
            return;
        }
        
        GameCanvas canvasA = GameCanvas.getInstance();
        switch(keyCode){
            case -7:
                // This leaves the team screen for state 30 and releases this screen through the
                // canvas.
                canvasA.setSystemState((byte)30);
                canvasA.clearTeamScreen3();
                break;
            case -6:
                if(canvasA.teamMembers != null && canvasA.teamMembers.length > 0){
                    // The menu labels line up in order with the numbered cases of
                    // handleMenuAction. For example, "(6) kick" is the sixth label and corresponds
                    // to case 5.
                    String[] args = new String[]{"(1) View", "(2) chat", "(3) thuyền trưởng", "(4) Bạn bè",
                    		"(5) rời khỏi đội ", "(6) kick", "(7) e-mail", "(8) vào giúp đỡ", "(9) Thuận Nghĩa( di chuyển tức thời?)"};
                    canvasA.hudPanel.show(args, (byte)13, false, true);
                    
                }else{
                     // With no team, help text is shown instead of the member menu.
                     this.helpList = "  组队有四种方法:一.到组队集结官处,查看队伍列表并选择合适的队伍,按左软键或OK键申请入队.二.选中任意一个玩家,按OK键弹出菜单,选择组队即可发送组队申请.三.左软键弹出菜单-社交-附近，选择某位玩家，左软键选择组队即可.四.聊天频道中选择某玩家的聊天记录,按左软键弹出菜单,选择组队即可.";
                }
                
                break;
            case -5:
                // Option 3 requests the shared bag with an empty packet 10439 and switches to the
                // bag view straight away. The busy dialog shows there until readItemList clears
                // sceneBusy.
                if(this.flagA && this.offsetMenuB == 3){
                    this.pendingNetworkPacket = GameMain.newPacket(10439);
                    canvasA.gameClient.send(this.pendingNetworkPacket);
                    GameCanvas.sceneBusy = true;
                    this.showingBag = true;
                    this.pointerVisibleRows = -1;
                    return;
                }
                
                // Options 1 and 2 send the chosen mode only when the local player's enabled flag
                // is set and the current map is not a dungeon. The reply (packet 0, result 2)
                // updates lootMode.
                if(this.flagA && this.selectedMember.enabled){
                    if(canvasA.mapScene.isDungeon()){
                        canvasA.dialogBox.show("Mẹo", "Trong các bản sao của bản đồ không thể làm được điều này!", (byte)11);
                        return;
                    }
                    
                    this.pendingNetworkPacket = GameMain.newPacket(10442);
                    this.pendingNetworkPacket.writeByte((byte)this.offsetMenuB);
                    canvasA.gameClient.send(this.pendingNetworkPacket);
                    GameCanvas.sceneBusy = true;
                    return;
                }
                break;
            case -4:
                if(this.flagA){
                    // Key -4 moves right. Option 0 goes to 1, and option 2 reaches the shared-bag
                    // option 3 only in loot mode 2.
                    if(this.offsetMenuB == 0){
                        ++this.offsetMenuB;
                        return;
                    }
                    
                    if(this.offsetMenuB == 2 && this.lootMode == 2){
                        ++this.offsetMenuB;
                    }
                }
                break;
            case -3:
                // Key -3 moves left, and only from the shared-bag option back to option 2.
                if(this.flagA && this.offsetMenuB == 3){
                    --this.offsetMenuB;
                    return;
                }
                break;
            case -2:
                // In the option panel, down moves from option 1 to option 2 only.
                if(this.flagA){
                    if(this.offsetMenuB == 1){
                        this.offsetMenuB = 2;
                    }
                    break;
                }
                
                if(canvasA.teamMembers != null){
                    if(this.offsetA < canvasA.teamMembers.length - 1){
                        ++this.offsetA;
                        if(this.memberScroll < this.pointerVisibleRows - 1) {
							++this.memberScroll;
						}
                        break;
                    }
                    
                     // Pressing down on the last member moves focus into the option panel at
                     // option 1.
                     this.flagA = true;
                     this.offsetMenuB = 1;
                    return;
                }
                
                break;
            case -1:
                if(this.flagA){
                    // Up from option 2 goes to option 1. From option 1 or 3, focus returns to the
                    // member list with offsetA unchanged.
                    if(this.offsetMenuB == 2){
                        this.offsetMenuB = 1;
                        return;
                    }
                    
                    this.flagA = false;
                    return;
                }
                
                if(canvasA.teamMembers != null && this.offsetA > 0){
                    --this.offsetA;
                    if(this.memberScroll > 0){
                        --this.memberScroll;
                    }
                }
                break;
                
        }
        
    }
    
    
    /**
     * Carries out an entry of the member menu opened by key -6 against the member at offsetA. Most
     * actions send one packet carrying that member's timestamp. Several of them do nothing while
     * focus is in the option panel or when there is no team.
     */
    public final void handleMenuAction(int actionID) {
    	GameCanvas canvasA = GameCanvas.getInstance();
        switch (actionID) {
            case 6: { // E-mail
                // This checks the entry, not the list itself, so teamMembers must already be
                // non-null here.
                if (canvasA.teamMembers[this.offsetA] == null) {
                    canvasA.dialogBox.show("Mẹo", "Xin vui lòng chọn đối tượng mail", (byte) 19);
				} else if (canvasA.teamMembers[this.offsetA].timestamp == canvasA.playerState.timestamp) {
					canvasA.dialogBox.show("Mẹo", "Bạn không thể gửi tin nhắn cho mình", (byte) 19);
				}else {
                    // The mail screen receives the recipient name, a subject built from the local
                    // player's label, and the recipient's timestamp as text. The canvas then
                    // switches to state 51.
                    String[] mailArgs = new String[3];
                    mailArgs[0] = canvasA.teamMembers[this.offsetA].name;
                    mailArgs[1] = "Nhận được đội-mate [" + canvasA.playerState.label + "] Thư";
                    mailArgs[2] = Long.toString(canvasA.teamMembers[this.offsetA].timestamp);
                    canvasA.getMailScreen().setMailData(mailArgs);
                    canvasA.setSystemState((byte)51);
                    canvasA.clearTeamScreen3();
                }
                return;
            }
            case 1: { // chat
                if (canvasA.teamMembers == null || this.flagA) {
						return;
					}
                if (canvasA.teamMembers[this.offsetA].timestamp == canvasA.playerState.timestamp) {
					return;
				}

				// argsA is filled with the number 2 as text, the member's timestamp and the
				// member's name. The array is reused, so each chat request overwrites the previous
				// one.
				this.argsA[0] = Integer.toString(2);
				this.argsA[1] = String.valueOf(canvasA.teamMembers[this.offsetA].timestamp);
				this.argsA[2] = canvasA.teamMembers[this.offsetA].name;

				canvasA.gameClient.inputForm.configure("Hình thức trò chuyện",
						(byte) 8, this.argsA);
                return;
            }
            case 2: { // thuyền trưởng
                if (canvasA.teamMembers == null || this.flagA) {
					return;
				}

                // The reply to this request arrives as packet 1, and result 3 of that reply moves
                // the star to offsetA.
                this.pendingNetworkPacket = GameMain.newPacket(10431);
                this.pendingNetworkPacket.writeLong(canvasA.teamMembers[this.offsetA].timestamp);
                canvasA.gameClient.send(this.pendingNetworkPacket);
                return;
            }
            case 0: { // view
                if (canvasA.teamMembers == null || this.flagA) {
					return;
				}

                // The view request switches to state 48 and blocks input until a reply clears
                // sceneBusy.
                this.pendingNetworkPacket = GameMain.newPacket(10443);
                this.pendingNetworkPacket.writeLong(canvasA.teamMembers[this.offsetA].timestamp);
                canvasA.gameClient.send(this.pendingNetworkPacket);
                
                canvasA.setSystemState((byte)48);
                GameCanvas.sceneBusy = true;
                
                canvasA.clearTeamScreen3();
                return;
            }
            case 5: { // kick
                if (canvasA.teamMembers == null || this.flagA) {
					return;
				}

                // The local player cannot kick themselves. The reply to packet 10436 arrives as
                // packet 3.
                if (canvasA.teamMembers[this.offsetA].timestamp != canvasA.playerState.timestamp) {
                    
                    this.pendingNetworkPacket = GameMain.newPacket(10436);
                    this.pendingNetworkPacket.writeLong(canvasA.teamMembers[this.offsetA].timestamp);
                    canvasA.gameClient.send(this.pendingNetworkPacket);
                }else {
					canvasA.dialogBox.show("Mẹo", "Bạn không có thể chơi riêng của họ", (byte) 19);
				}

                return;
            }
            case 3: { // add friend
                if (canvasA.teamMembers == null || this.flagA) {
					return;
				}

                if (canvasA.teamMembers[this.offsetA].timestamp != canvasA.playerState.timestamp) {
                     // The friend request carries the byte 1 and the member's name, not a
                     // timestamp.
                     this.pendingNetworkPacket = GameMain.newPacket(10417);
                     this.pendingNetworkPacket.writeByte((byte) 1);
                     this.pendingNetworkPacket.writeString(canvasA.teamMembers[this.offsetA].name);
                    GameCanvas.getInstance().gameClient.send(this.pendingNetworkPacket);
                }else {
					GameCanvas.getInstance().dialogBox.show("Mẹo", "Bạn không thể thêm tự như bạn bè", (byte) 19);
				}

                return;
            }
            case 4: { // leave team
                // The leave request has no body. Its reply, packet 8, clears the team data on
                // success.
                this.pendingNetworkPacket = GameMain.newPacket(10433);
                canvasA.gameClient.send(this.pendingNetworkPacket);
                return;
            }
            case 7: { // help
            	 // The help request carries the highlighted member's timestamp. Unlike the other
            	 // member actions, it does not check flagA or whether the list is null.
            	 this.pendingNetworkPacket = GameMain.newPacket(10464);
            	 this.pendingNetworkPacket.writeLong(canvasA.teamMembers[this.offsetA].timestamp);
                canvasA.gameClient.send(this.pendingNetworkPacket);
                return;
            }
            case 8: { // requestTeleport
            	// Teleport is requested only for an entry that is not null. The canvas call does
            	// the work and takes only the member's timestamp.
            	if (canvasA.teamMembers[this.offsetA] != null) {
            		canvasA.requestTeleport(canvasA.teamMembers[this.offsetA].timestamp);
            	}
                return;
            }
        }
    }
    
}
