/*
 * Boots the application: it reads jad properties and a bundled channel file, restores the login
 * server addresses from a record store or falls back to built-in defaults chosen by channel, and
 * on start creates the shared ResponseListener and the GameMain session. The constructor stores
 * the single instance in a static field, and ProtocolBase reaches the display, connection,
 * channel, gameId and addresses through it. destroyApp writes the addresses back in the same field
 * order the constructor reads them, so the two must stay in step.
 */
package cn.jalbevik.mgup.client;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import unnamed.GameMain;

//CHECKSTYLE:OFF

public class MGUPMidlet extends MIDlet {
	/**
	 * Set true in startApp and false in Exit.
	 */
	protected static boolean running = false;
	protected Display display = null;
	protected ProtocolBase session = null;
	protected ResponseListener connection = null;

	private static MGUPMidlet instance = null;
	//登陆服务器ip
	public short loginServerIpWapId = 0x8c;
	public String loginServerIpWap;
	public String loginServerIpNet;
	public String loginServerPortWap;
	public String loginServerPortNet;

	protected String gameId, edition, exitUrl;
	protected String bugUrl;
	protected String homeUrl = "http://portal.example";
	protected int channel;
	private boolean relay = false;


	public MGUPMidlet() {
		System.out.println("*****Create Midlet*****:"+System.currentTimeMillis());

		display = Display.getDisplay(this);
		instance = this;

		gameId = readProperty("gameId");
		edition = readProperty("edition");
		// readProperty returns "" for a missing key, so an absent isRelay means false rather than
		// an exception.
		relay = readProperty("isRelay").equals("true");
		byte[] bytes = null;
		// With no AgencyID.txt resource the channel is 1000; if the text does not parse, channel
		// keeps its field default 0.
		if((bytes = readDatas("/AgencyID.txt")) == null) {
			channel = 1000;
		} else {
			String str = null;
			try{
			str = new String(bytes,"UTF-8");
			channel = Integer.parseInt(str.trim());
			}catch(Exception e){
				System.out.println("***********getChannel err:str = "+str);
				e.printStackTrace();
			}
		}
		// Record layout is a short id followed by four strings, matching destroyApp; an empty
		// record leaves every address unset.
		if (( bytes = loadRms("spaceTimeIps")) != null){
			if(bytes.length > 0){
				PacketBuffer pkt = new PacketBuffer(0,bytes);
				loginServerIpWapId = pkt.readShort();
				loginServerIpWap = pkt.readString();
				loginServerIpNet = pkt.readString();
				loginServerPortWap = pkt.readString();
				loginServerPortNet = pkt.readString();
			}
		} else {
			loginServerIpWap = null;
		}

		// Runs on first launch, on an empty record, or whenever the restored WAP host is null.
		if (loginServerIpWap == null) {
			String[][] wapIps = null;
			short[] wapIps_id = null;
			String[][] netIps ;
			// Channel 1126 gets only a WAP id for the proxy path; other channels get a WAP host
			// and port.
			if( channel == 1126){
				netIps = new String[][]{{"203.0.113.1", "2004"}};
				wapIps_id = new short[]{0x8e};
			}else{
				netIps = new String[][]{{"203.0.113.2", "2008"}};
				wapIps = new String[][]{{"203.0.113.3", "2007"}};
			}
			// Time modulo the table length picks an entry; with the one-entry tables here, index
			// is always 0.
			int index = (int)(System.currentTimeMillis()%(long)netIps.length);
			loginServerIpNet = netIps[index][0];
			loginServerPortNet = netIps[index][1];
			if( channel == 1126){
				loginServerIpWapId = wapIps_id[index];
			} else {
				loginServerIpWap = wapIps[index][0];
				loginServerPortWap = wapIps[index][1];
			}
		}
		System.out.println("*****Create succeeded****channel = "+channel);
	}

	/**
	 * getAppProperty returns null for a missing key, so trim throws, and the catch turns that into
	 * "".
	 */
	private String readProperty(final String name) {
		try {
			return getAppProperty(name).trim();
		} catch (final Exception localException) {
			final String str = "***********jad缺少必要的参数:" + name;
			System.out.println(str);
		}
		return "";
	}


	/**
	 * Sizes the buffer from available() and reads byte by byte when read() returns fewer; a
	 * missing or empty resource gives null.
	 */
	public byte[] readDatas(final String path){
		DataInputStream dataInputStream = null;
		byte[] bytes = null;
		try {
			InputStream inputStream = this.getClass().getResourceAsStream(path);
			if(inputStream != null){
				dataInputStream = new DataInputStream(inputStream);
				if(dataInputStream.available() > 0){
					bytes = new byte[dataInputStream.available()];
					int isize = dataInputStream.read(bytes);
					while(isize < bytes.length){
						bytes[isize++] = dataInputStream.readByte();
					}
				}
			}
		} catch (Exception e){
			System.out.println("----ReadBytes-Err1-----path = "+path);
			e.printStackTrace();
		} finally{
			try{
				if(dataInputStream != null){
					dataInputStream.close();
				}
			} catch (IOException e1){
				System.out.println("----ReadBytes-Err2-----path = "+path);
				e1.printStackTrace();
			}
		}
		return bytes;
	}

	protected static MGUPMidlet getInstance() {
		return instance;
	}

	/**
	 * Persists the addresses before notifying the session.
	 */
	public void destroyApp(boolean unconditional) {
		PacketBuffer pkt = new PacketBuffer(0);
		pkt.writeShort(loginServerIpWapId);
		pkt.writeString(loginServerIpWap);
		pkt.writeString(loginServerIpNet);
		pkt.writeString(loginServerPortWap);
		pkt.writeString(loginServerPortNet);
		saveRms("spaceTimeIps", pkt.getData());

		session.onDestroy();
	}

	public void pauseApp() {
		session.onPause();
	}

	/**
	 * Clears running, persists state, then tells the platform the MIDlet is finished.
	 */
	public void Exit() {
		running = false;
		destroyApp(true);
		notifyDestroyed();
	}

	/**
	 * startApp can run again after pauseApp; the null checks keep one connection and initialise
	 * the session only once.
	 */
	public void startApp() {
		System.out.println("*****startApp*****:"+System.currentTimeMillis());
		running = true;
		if (connection == null) {
			connection = new ResponseListener(this);
		}

		if(session == null) {
			try {
				session = new GameMain();
			}catch(Exception e) {
				e.printStackTrace();
			}
			session.init();

		}
	}

	public boolean isRelay(){
		return relay;
	}

	public void setRelay(boolean b){
		relay = b;
	}

	public String getHomeUrl(){
		return homeUrl;
	}

	public String getExitUrl(){
		return exitUrl;
	}

	public String getBugUrl(){
		return bugUrl;
	}

    public static final short channel_QQ = 1126;

    /**
     * These purchase hooks have empty bodies, so calls do nothing.
     */
    public static void qbBuyGoods(final Displayable display,final String name,final short id,final int price){}
    public static void shenZhouFuBuyGoods(final Displayable display,final String name,final short id){}
    public static void smsBuyGoods(final Displayable display,final String name,final short id){}

    /**
     * Opens, creating if needed, and returns only record 1; gives null when the store is empty or
     * any call fails, and always tries to close the store.
     */
    public static byte[] loadRms(final String rmsname){
        RecordStore rs= null;
        byte[]  b=null;
        try{
            rs = RecordStore.openRecordStore(rmsname, true);
            if(rs != null){
        		if(rs.getNumRecords() > 0){
					b = rs.getRecord(1);
        		}
        	}
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try{
                if(rs != null){
                    rs.closeRecordStore();
            	}
            }catch(RecordStoreNotOpenException e){
                e.printStackTrace();
            }catch(RecordStoreException e){
                e.printStackTrace();
            }
        }
        return b;
    }
    /**
     * Keeps a single record: overwrites record 1 when one exists, otherwise adds it, which in a
     * new store gets id 1.
     */
    public static void saveRms(final String rmsname,final byte[] b){
        RecordStore rs= null;
        try{
            rs = RecordStore.openRecordStore(rmsname, true);
            if(rs.getNumRecords() > 0){
            	rs.setRecord(1, b,0, b.length);
            }else{
            	rs.addRecord(b, 0, b.length);
            }
			System.out.println(rmsname+"------save rms size = "+b.length);

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try{
                if(rs != null){
                    rs.closeRecordStore();
            	}
            }catch(RecordStoreNotOpenException e){
                e.printStackTrace();
            }catch(RecordStoreException e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Fixed values sent by ProtocolBase.sendPurchase for channel 1126.
     */
    public static String getUid(){
        return "qq";
    }
    public static String getSid(){
        return "qq";
    }
    /**
     * Because this returns null, ProtocolBase.connect never takes its proxy branch.
     */
    public static String getProxyServer(){
        return null;
    }
}
//CHECKSTYLE:ON
