/*
 * Plain field record; the constructor keeps nothing from its owner argument.
 */
package unnamed;

final class MailEntry {
	long time;
	String name;
	String content;
	boolean enabled;

	MailEntry(RelationshipScreen owner) {}
}
