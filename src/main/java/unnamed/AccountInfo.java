/*
 * Account fields; isGameMaster is true only when name equals "GM" exactly, and false for null.
 */
package unnamed;

final class AccountInfo {
    long id;
    String name;
    String nickname;
    byte status;
    byte mode;
    long expiresAt;
    String email;

    final boolean isGameMaster() {
        return "GM".equals(this.name);
    }
}
