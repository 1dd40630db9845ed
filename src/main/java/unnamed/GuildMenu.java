package unnamed;

/**
 * The guild menu GameCanvas makes at start (initSprites). No file reads it back, so it holds
 * nothing yet.
 */
public final class GuildMenu {
}
