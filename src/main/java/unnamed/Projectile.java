package unnamed;

final class Projectile extends Item3 {
    short damage;
    int cooldown;
    byte direction;
    long spawnTime;

    Projectile(ItemOwner owner) {}
}
