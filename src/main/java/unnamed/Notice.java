package unnamed;

/** A queued server notice: its type (picks the dialog style in BattleAutoPlayer.handleKey -7) and text. */
final class Notice {
    byte type;
    String text;
}
