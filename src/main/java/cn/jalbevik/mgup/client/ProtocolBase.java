/*
 * Base class for a game session: subclasses such as GameMain implement the handle and lifecycle
 * callbacks, while the final methods build PacketBuffer requests tagged by class ID and send them
 * through the MIDlet's shared ResponseListener. connect must succeed first, since it opens the
 * socket and sends the 0x7d1 handshake with game id, edition and channel. Requests record state
 * for later ones: loginMode from connect goes into sendUserRequest, and sessionId, userId and the
 * player fields hold what was sent.
 */
package cn.jalbevik.mgup.client;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;

public abstract class ProtocolBase {
	/**
	 * -1 until a subclass sets it; sendLogin sends it as is.
	 */
	public long sessionId = -1;
	public long userId = -1;
	protected String platformUrl;
	protected int playerId = 0;
	protected String playerName = null;
	protected String playerInfo = null;
	protected byte loginMode = 0;

	public ProtocolBase() {
	}

	public static MGUPMidlet getMidlet() {
		return MGUPMidlet.getInstance();
	}

	public abstract void init();

	public abstract void reset();

	public abstract void handleText(final String response);

	public abstract void handleEntry(final String info,final String param,final long time, final String url);
	public abstract void handlePacket(final PacketBuffer pkt);
	public abstract void onDisconnect();

	public abstract void onDestroy();

	public abstract void onPause();

	public abstract void handleReply(PacketBuffer reply);

	public abstract void onTick();

	public abstract void handleItems(Item2[] items);

	public abstract void handleUsers(MessageInfo[] users);

	public abstract void handleStates(ChannelInfo[] states);

	public abstract void handleCode(final int type, final String msg);

	public final void sendLogin() {
		final PacketBuffer pkt = newPacket(0x7d6);
		// gameId must be a numeric jad value within short range, or parseShort throws.
		pkt.writeShort(Short.parseShort(MGUPMidlet.getInstance().gameId)); // game
																			// id
		pkt.writeLong(sessionId); // session id
		pkt.writeString(""+MGUPMidlet.getInstance().channel);
		this.send(pkt);
	}

	public final void sendUserRequest(final MessageInfo user) {
		final PacketBuffer pkt = newPacket(0x7d8);
		// The user's getTime value becomes userId and is kept for later use.
		userId = user.getTime();
		pkt.writeLong(userId); // user id
		pkt.writeByte(loginMode);
		this.send(pkt);
	}

	public final void applyRole(final ChannelInfo player) {
		final PacketBuffer pkt = newPacket(0x7de);
		pkt.writeLong(player.updateTime); // player id
		this.send(pkt);
		// The long id is cast to int, keeping its low 32 bits.
		playerId = (int) player.updateTime;
		playerName = player.getUrl();
		playerInfo = "" + player.getCount();
	}


	public static PacketBuffer newPacket(final int classID) {
		return new PacketBuffer(classID);
	}

	/**
	 * Frames the buffer with toPacket, then clears it so the same buffer can be reused empty.
	 */
	public final void send(PacketBuffer pkt) {
		MGUPMidlet.getInstance().connection.send(pkt.toPacket());
		pkt.clear();
	}

	/**
	 * Sends raw bytes with no toPacket framing; connect uses it for the proxy header.
	 */
	public final void sendBytes(final byte[] pkt) {
		MGUPMidlet.getInstance().connection.send(pkt);
	}

	public final boolean isConnected() {
		return MGUPMidlet.getInstance().connection != null
				&& MGUPMidlet.getInstance().connection.isConnected();
	}

	public final Display getDisplay() {
		return MGUPMidlet.getInstance().display;
	}

    /**
     * Three layouts: flag true with null text sends 0x7e0 with no text or number; flag true with
     * text sends 0x7d2; flag false sends 0x7d4. The last two carry the text and encrypted number.
     */
    public final void sendPurchase(String text,String number,boolean flag,String desk,String qqId,String qqToken)
    {
    	PacketBuffer pkt;
        if ((flag) && (text == null))
        {
          pkt = newPacket(0x7e0);
        }
        else
        {
        	pkt = newPacket(flag? 0x7d2:0x7d4);
        	pkt.writeString(text);
          pkt.writeString(new Encrypter().encrypt(number));
        }
        pkt.writeString(""+MGUPMidlet.getInstance().channel);
        // One presence byte, 1 followed by the desk string or 0 alone, lets the server read an
        // optional field.
        if ((desk != null) && (desk.length() > 0))
        {
          pkt.writeByte((byte)1);
          pkt.writeString(desk);
        }
        else
        {
          pkt.writeByte((byte)0);
        }

        if ((!flag) || (text != null))
        {

          // Only 0x7d4 appends two identity strings: constants from MGUPMidlet on channel 1126,
          // otherwise qqId and qqToken.
          if (!flag)
          {
        	  if( MGUPMidlet.getInstance().channel == MGUPMidlet.channel_QQ){
        		  pkt.writeString( MGUPMidlet.getUid());
                  pkt.writeString( MGUPMidlet.getSid());
        	  } else {
        		  pkt.writeString(qqId);
        		  pkt.writeString(qqToken);
        	  }
          }
        }
        this.send(pkt);
    }

    public final void sendPing(long session)
    {
      final PacketBuffer pkt = newPacket(2);
      pkt.writeLong(session);
      pkt.writeString(""+MGUPMidlet.getInstance().channel);
      this.send(pkt);
    }

	public final void openPlatformUrl() throws ConnectionNotFoundException {
		this.openUrl(platformUrl);
	}

	public final void openUrl(String url) throws ConnectionNotFoundException {
		MGUPMidlet.getInstance().platformRequest(url);
	}

	/**
	 * Mode 0 takes the WAP route, any other mode a direct socket to the net address; every route
	 * returns before the handshake if the socket did not connect.
	 */
	public final void connect(byte mode) {
		PacketBuffer pkt;
		loginMode = mode;
		final MGUPMidlet m = MGUPMidlet.getInstance();
		if(mode == 0){
			if(m.channel == MGUPMidlet.channel_QQ && MGUPMidlet.getProxyServer()!=null){
				m.connection.connect(MGUPMidlet.getProxyServer());
				if (!m.connection.isConnected()) {
					return;
				}

				// Proxy header: byte 1, the WAP id as an int (0x8e becomes 142), then two zero
				// ints.
				pkt = newPacket(0);
				pkt.writeByte((byte)1);
				pkt.writeInt((int)m.loginServerIpWapId);//ip id
				pkt.writeInt(0x00);
				pkt.writeInt(0x00);
				sendBytes(pkt.getData());

			}else{
				final String url = "socket://" + m.loginServerIpWap + ":" + m.loginServerPortWap;
				m.connection.connect(url);
				if (!m.connection.isConnected()) {
					return;
				}

				// In relay mode the WAP server is told the net server's "host:port" in a 0xfa4
				// packet before the handshake.
				if(m.isRelay()){
					pkt = newPacket(0xfa4);
					pkt.writeString(m.loginServerIpNet + ":"+m.loginServerPortNet);
					send(pkt);
				}

			}

		}else{
			final String url = "socket://" + m.loginServerIpNet + ":" + m.loginServerPortNet;
			m.connection.connect(url);
			if (!m.connection.isConnected()) {
				return;
			}
		}

		pkt = newPacket(0x7d1);
		pkt.writeShort(Short.parseShort(MGUPMidlet.getInstance().gameId));
		pkt.writeString(MGUPMidlet.getInstance().edition);
		pkt.writeString(""+MGUPMidlet.getInstance().channel);
		send(pkt);
	}




	public final void exitGame() {
		MGUPMidlet.getInstance().Exit();
	}

	public final void disconnect() {
		MGUPMidlet.getInstance().connection.close(false);
	}

	public final int getChannel() {
		return MGUPMidlet.getInstance().channel;
	}

    public final void sendAccount(final String userName, final String password, final String deviceId)
    {
      final PacketBuffer pkt = newPacket(0x7e3);
      pkt.writeString(userName);
      pkt.writeString(password);
      pkt.writeString(deviceId);
      this.send(pkt);
    }

    public abstract void handleResult(final boolean isLogin,final String info);

    /**
     * Only constructs an HttpFetcher with the URL, the shared connection and the callback id; the
     * reference is not kept.
     */
    public final void startTask(final String url, final short callBackId)
    {
      new HttpFetcher(url, MGUPMidlet.getInstance().connection, callBackId);
    }
}
