/*
 * Plain data record with an enabled flag, string tags and expiry time.
 */
package unnamed;

final class StoredRecord {

	boolean enabled;
	String[] tags;
	long expiresAt;
}
