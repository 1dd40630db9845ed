/*
 * Plain data holder: a name plus four byte fields, with no behaviour.
 */
package unnamed;

public final class ForgeSettings {
	String name;
	public byte kind;
	byte level;
	byte count;
	byte extra;
}
