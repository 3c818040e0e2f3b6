/*
 * Finds the server host and port for a user account and stores them in mServerHost and
 * mServerPort, which the getters return once getServerHostAndPort has run. One fixed public mail
 * domain gets a fixed address. Any other domain is looked up first in the local DbServerAddress
 * table. If that misses, the code tries a TCP connect to "eq.<domain>". If the connect fails, it
 * sends a protobuf GetServerHost request to the route server and reads back a framed reply.
 */
package com.c35.eq.modules;

import android.util.Log;

import com.c35.eq.BaseConfig;
import com.c35.eq.ErrorDict;
import com.c35.eq.modules.db.DbServerAddress;
import com.c35.eq.server.internal.protobuf.Common.MessageType;
import com.c35.eq.server.internal.protobuf.ConnectionProtocol;
import com.c35.eq.server.internal.protobuf.EqProtocolFrame;
import com.c35.eq.server.internal.protobuf.EqProtocolHeader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

/*
 * 现在的逻辑应该是
 * 1、公共邮箱域直接使用固定的服务器地址
 * 2、从本地数据库查询，如果查询到服务器地址，直接返回
 * 3、连接eq.<域名>，如果连接失败则到第4步，否则直接返回
 * 4、连接EQRoute，获取服务器地址
 * 5、返回
 */
public class EqGetServerHostModule {
	private static final String TAG = EqGetServerHostModule.class.getSimpleName();
	
	/**
	 * Stays null or 0 until a lookup succeeds, and keeps the previous values when a later lookup
	 * fails.
	 */
	private String mServerHost;
	private int mServerPort;
	
	/**
	 * Opens its own DbServerAddress and closes it in finally. Errors from close are ignored, while
	 * errors from the insert still reach the caller.
	 */
	public static void insertServerAddress(String username, String serverHost, int serverPort) {
		DbServerAddress dbServerAddress = new DbServerAddress();
		try {
			dbServerAddress.insertServerAddress(username, serverHost, serverPort);
		} finally {
			try {
				dbServerAddress.close();
			} catch (Exception e) {
			}
		}
	}
	
	public static void deleteServerAddress(String username) {
		DbServerAddress dbServerAddress = new DbServerAddress();
		try {
			dbServerAddress.deleteServerAddress(username);
		} finally {
			try {
				dbServerAddress.close();
			} catch (Exception e) {
			}
		}
	}
	
	public int getServerHostAndPort(String username) {
		int result = 0;
		
		int index = username.lastIndexOf("@");
		String domain = username.substring(index + 1);
		
		if(domain.equals("provider.example")) {
			// 公共邮箱域
			mServerHost = "mail.provider.example";
			mServerPort = 5225;
		} else {
			// 其他域
			ConnectionProtocol.GetServerHostReplyMessage getServerHostReplyMessage = null;
			DbServerAddress dbServerAddress = new DbServerAddress();
			try {
				getServerHostReplyMessage = dbServerAddress.getServerAddress(username);
			} finally {
				try {
					dbServerAddress.close();
				} catch (Exception e) {
				}
			}
			
			if(getServerHostReplyMessage != null) {
				mServerHost = getServerHostReplyMessage.getServerHost();
				mServerPort = getServerHostReplyMessage.getServerPort();
				Log.i(TAG, "从本地数据库获取服务器地址成功：" + mServerHost);
			} else {
				Socket tcpSocket = new Socket();
				try {
					// This connection only tests reachability and is closed in finally. The stored
					// host is the resolved IP address text, not the "eq." name.
					tcpSocket.connect(
							new InetSocketAddress(InetAddress.getByName("eq." + domain), 5225), BaseConfig.CONNECT_TO_SERVER_TIMEOUT);			
					mServerHost = tcpSocket.getInetAddress().getHostAddress();
					mServerPort = tcpSocket.getPort();
					Log.i(TAG,"连接EQ服务器成功：" + mServerHost);				
				} catch (Exception e) {
					//可能是eq.domain不存在，从eqroute获取服务器地址
					Log.e(TAG, e.toString());
					// Any failure here, such as an unknown host or a timeout, falls back to the
					// route server, whose code becomes the return value.
					result = this.getServerHostAndPortFromEqRoute(username, domain);
				} finally {
					try {
						if(tcpSocket != null) {
							tcpSocket.close();
						}
					} catch (Exception e) {
					}
				}
			}
		}
		// Returns 0 for every path except the route-server fallback.
		return result;
	}
	
	private int getServerHostAndPortFromEqRoute(String username, String domain) {
		// Stays NETWORK_ERROR if connecting, writing or reading throws, or if the reply header
		// carries another message type.
		int result = ErrorDict.NETWORK_ERROR;
		Socket tcpSocket = new Socket();
		try {
			tcpSocket.connect(
					new InetSocketAddress(InetAddress.getByName("eqroute.provider.example"), 5225), BaseConfig.CONNECT_TO_SERVER_TIMEOUT);
			ConnectionProtocol.GetServerHostMessage.Builder getServerHostMessageBuilder = ConnectionProtocol.GetServerHostMessage.newBuilder();
			getServerHostMessageBuilder.setUsername(username);
			getServerHostMessageBuilder.setDomain(domain);
			OutputStream outStream = tcpSocket.getOutputStream();
			outStream.write(EqProtocolFrame.create(0,
					MessageType.MESSAGE_TYPE_GET_SERVER_HOST_VALUE,
					getServerHostMessageBuilder.build()).array());
			

			InputStream inStream = tcpSocket.getInputStream();
			// 1、接收消息头
			byte[] headerBuf = new byte[EqProtocolHeader.EQ_PROTOCOL_HEAD_SIZE];
			// The fixed-size header must be read in full before decoding, because the body length
			// comes from it.
			readNBytes(inStream, headerBuf, 0, EqProtocolHeader.EQ_PROTOCOL_HEAD_SIZE);
			EqProtocolHeader header = new EqProtocolHeader();
			header.decode(ByteBuffer.wrap(headerBuf));
			if(header.getMessageType() == MessageType.MESSAGE_TYPE_GET_SERVER_HOST_REPLY_VALUE) {
				// 2、接收消息体
				byte[] msgBodyBuf = new byte[header.getBodyLen()];
				readNBytes(inStream, msgBodyBuf, 0, header.getBodyLen());
					
				// 3、处理消息
				ConnectionProtocol.GetServerHostReplyMessage msg = ConnectionProtocol.GetServerHostReplyMessage
						.parseFrom(msgBodyBuf);
				// A nonzero server code is returned as it is, and the host and port fields are
				// left untouched.
				result = msg.getResultCode();
				if (result == 0) {
					mServerHost = msg.getServerHost();
					mServerPort = msg.getServerPort();
					Log.i(TAG, "从EQRoute获取服务器成功：" + mServerHost);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			try {
				if(tcpSocket != null) {
					tcpSocket.close();
				}
			} catch (IOException e) {
			}
		}
		return result;
	}
	
	/**
	 * Loops because read may return fewer bytes than asked for. A return of -1 (end of stream)
	 * becomes an IOException, which the caller catches.
	 */
	private static void readNBytes(InputStream in, byte[] buf, int index,
			int readBytes) throws IOException {
		while (readBytes > 0) {
			int actualRead = in.read(buf, index, readBytes);
			if (actualRead < 0) {
				throw new IOException("remote close socket");
			}
			index += actualRead;
			readBytes -= actualRead;
		}
	}
	
	public String getServerHost() {
		return mServerHost;
	}
	
	public int getServerPort() {
		return mServerPort;
	}
}
