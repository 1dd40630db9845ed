package unnamed;

/**
 * A skill or action slot: kind is the skill id (negative for the built-in actions), title its
 * name; level, learnable, description, price, weight and flags come from the skill replies,
 * active marks a known skill (or a worn title in the title list); the rest are the members the
 * scene (BattleAutoPlayer) reads and writes: slot, count, sold, stars from clientSkill.dat, tier
 * the cooldown frame (17 = ready), the borrowed entries' lvlup, cnt, type, status, minLevel.
 */
final class SaveData2 {
    byte kind;
    String title;
    boolean active;
    byte level;
    boolean learnable;
    String description;
    int price;
    short weight;
    byte flags;
    byte slot;
    byte count;
    boolean sold;
    byte stars;
    byte grade;
    byte tier;
    boolean locked;
    byte maxLevel;
    int lvlup;
    short cnt;
    byte type;
    byte status;
    boolean borrowed;
    byte minLevel;
    boolean equipped;
    boolean done;
    long startedAt;
    byte flag;
    long expiresAt;
}
