/*
 * Plain data record pairing an unlock level and flag with an Animation.
 */
package unnamed;

final class SlotEntry {

	short unlockLevel;
	boolean unlocked;
	Animation target;
}
