package unnamed;

/**
*ánh xạ mã phím
 */
public final class KeyCodeMap {
	private static boolean active=false;//ánh xạ có đang bật
	private static int[] keyMap=null;//override keycodes
	private static byte[] defaultKeys={
		-1,
		-2,
		-3,
		-4,
		-5,
		-6,
		-7,
		8,
		'u',
		'j',
		'm',
		'r',
		't',
		'y',
		'f',
		'g',
		'h',
		'v',
		'b',
		'n',};
	/**万能键盘 初始化 KEY_CODE 名称映射 */
	public static void initKeyMap(int keyCode[]){
		keyMap=keyCode;
		for(int i=0;i<keyMap.length;i++){
			if(keyMap[i]==0)//chỉ điền mặc định vào phím chưa ghi
			keyMap[i]=defaultKeys[i];
		}
		//tắt ánh xạ nếu toàn bộ mảng trống
		boolean  isempty=true;
		for(int i=0;keyMap!=null&&i<keyMap.length;i++){
			if(keyMap[i]!=0){
				isempty=false;
				break;
			}
		}
		//chỉ bật ánh xạ khi có phím khác 0
		active=(!isempty)?true:false;
		return;
	}
	
	/**
	 * Trả về mã phím đã ánh xạ; nếu không có ánh xạ thì trả lại mã phím gốc
	 * @param keyCode mã phím gốc
	 * @return
	 */
	public static int mapKeyCode(int keyCode){
		if(!active){
			return keyCode;
		}
		for(int i=0;i<keyMap.length;i++){
			if(keyMap[i]==keyCode){
				switch(i){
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
		return keyCode;
	}
	
}
