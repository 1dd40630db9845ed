/*
 * Each of the three constructors fixes the entry type and fills only its own fields; the others
 * keep Java defaults (null, zero, false), so enabled stays false for text and option entries.
 */
package unnamed;

final class MenuCommand {
	byte type; // 0: text, 1: options, 2: command
	byte style;
	byte code;
	String label;
	String value;
	String hint;
	String[] options;
	int index;
	boolean enabled;

	public MenuCommand(String name, String value, byte style) {
		type = 0;
		this.label = name;
		this.value = value;
		this.style = style;
	}

	public MenuCommand(String name, String[] options, byte style) {
		type = 1;
		this.label = name;
		this.options = options;
		this.style = style;
	}

	public MenuCommand(byte code, int icon, String name, String value,
			String hint, boolean enabled, byte style) {
		type = 2;
		this.code = code;
		// Command entries keep their icon number in index.
		this.index = icon;
		this.label = name;
		this.value = value;
		this.hint = hint;
		this.enabled = enabled;
		this.style = style;
	}

}
