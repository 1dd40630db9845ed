/*
 * Holds public sprite, animation and state bytes for one entity; construction sets mode 0, no data
 * and inherited direction 3.
 */
package unnamed;

public final class ScreenState extends BaseEntity
{

	public byte kind;
	public short spriteId;
	public Animation header;
	public Animation footer;
	public byte mode;
	public SlotEntry data;
	public byte moveState;
	public byte stateA, stateB;
	public Animation eliteAnim;

	public ScreenState()
	{
		mode = 0;
		data = null;
		direction = 3;
	}
}
