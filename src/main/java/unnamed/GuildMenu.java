package unnamed;

/**
 * The social menu state GameCanvas makes at start (initSprites) and OptionMenu reads as
 * rankScreen: the menu of messages (type 22, opened from the main menu) and the gang member
 * menus' rights (types 34 and 39). No packet handler of the program fills the rights, so those
 * entries stay off until one does.
 */
public final class GuildMenu {
    public boolean isLeader;
    public int memberCount;
    public boolean canKick;

    /** Menu 22: (1) write a message, in the chat; (2) e-mail: the inbox, filled by the list 10810 asks for. */
    public final void onMenu(int index) {
        GameCanvas game = GameCanvas.getInstance();
        if (index == 0) {
            game.chatMenu.resetView();
        } else {
            game.gameClient.send(GameMain.newPacket(10810));    // the inbox asks for its mails
            GameCanvas.sceneBusy = true;
            game.setSystemState((byte) 51);
        }
    }

    /** Menu 23: no screen of the program opens it. */
    public final void onSubMenu(int index) {
    }
}
