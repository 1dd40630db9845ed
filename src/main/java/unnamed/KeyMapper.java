/*
 * Translates device key codes into the game's fixed key codes through a slot table. setKeyMap
 * fills unset slots from defaults and enables mapping, and mapKeyCode looks up a pressed code by
 * slot position. All state is static and shared by every caller.
 */
package unnamed;

/**
 * Ánh xạ mã phím của thiết bị sang mã phím chuẩn của game
 */
public final class KeyMapper {
	private static boolean enabled = false;
	public static int keyMap[] = null;
	private static byte keyDefMap[] = { -1, -2, -3, -4, -5, -6, -7, 8,
			'u', 'j', 'm', 'r', 't', 'y', 'f', 'g', 'h', 'v', 'b', 'n' };

	/**
	 * keyMap becomes the passed array itself, so filling defaults also changes the caller's array.
	 * A zero slot takes the default at the same index.
	 */
	public static final void setKeyMap(int keyM[]) {
		keyMap = keyM;
		for (int i = 0; i < keyMap.length; i++) {
			if (keyMap[i] == 0)//chỉ điền mặc định vào phím chưa ghi
			keyMap[i] = keyDefMap[i];
		}
		for (int i = 0; keyMap != null && i < keyMap.length; i++) {
			if (keyMap[i] != 0) {
				enabled = true;
				return;
			}
		}
		enabled = false;
	}

	/**
	 * The first slot holding keyCode decides the result. Slots 0-7 give -1 to -8, 8 and 9 give '*'
	 * and '#', and 10-19 give '0' to '9'; with defaults, 'u' in slot 8 returns '*'. Unmatched
	 * codes, or a disabled map, pass through unchanged.
	 */
	public static final int mapKeyCode(int keyCode) {
		if (enabled) {
			for (int i = 0; i < keyMap.length; i++) {
				if (keyMap[i] == keyCode) {
					switch (i) {
					case 0:
						return -1;
					case 1:
						return -2;
					case 2:
						return -3;
					case 3:
						return -4;
					case 4:
						return -5;
					case 5:
						return -6;
					case 6:
						return -7;
					case 7:
						return -8;
					case 8:
						return '*';
					case 9:
						return '#';
					case 10:
						return '0';
					case 11:
						return '1';
					case 12:
						return '2';
					case 13:
						return '3';
					case 14:
						return '4';
					case 15:
						return '5';
					case 16:
						return '6';
					case 17:
						return '7';
					case 18:
						return '8';
					case 19:
						return '9';
					default:
						System.out.println("--getMyKeyCode default--");
						return keyCode;
					}
				}
			}
		}
		return keyCode;
	}
}
