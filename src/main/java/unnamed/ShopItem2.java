/*
 * Plain data record for a shop entry: title, amount, level range, cost.
 */
package unnamed;

final class ShopItem2 {

	String title;
	int amount;
	short minLevel;
	short maxLevel;
	short cost;
}
