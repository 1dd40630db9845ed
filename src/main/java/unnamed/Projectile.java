/*
 * Entity with damage, cooldown, direction and spawn-time fields, built from an owning entity.
 */
package unnamed;

final class Projectile extends BaseEntity {
    short damage;
    int cooldown;
    byte direction;
    long spawnTime;

    Projectile(BaseEntity owner) {}
}
