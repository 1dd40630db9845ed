package unnamed;

/** A map portal: its cell (col, row), pixel position, name (label), the portal id and its door animation. */
final class PortalInfo extends BaseEntity {
    short portalId;
    Animation animation;
}
