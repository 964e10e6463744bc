/*
 * Sends one TLV request over a raw TCP socket on a background thread and hands the reply back on
 * the main thread. doInBackground packs the request TLVs into a string and writes it as bytes. It
 * then reads a two-byte length header and that many payload bytes, and turns the whole frame back
 * into a string to parse. mIntSuccess starts each run at 999 and is set to 0 only after a long
 * enough reply has been parsed. onPostExecute passes that flag, the text and mResponseTlvs to the
 * SocketResponseListener, together with the caller's listener and the transaction ID.
 */
package com.torritor.sdk;

import android.os.AsyncTask;

import com.torritor.sdk.model.Tlv;
import com.torritor.sdk.util.ByteUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;

class PosPSocket extends AsyncTask<String, Integer, String> {

	/**
	 * Called on the main thread; intSucces is 0 on success and 999 otherwise, and listResponseTlvs
	 * is null unless parsing succeeded.
	 */
	public interface SocketResponseListener { //Socket返回监听
		void onSocketResponse(PosPCaller.AllPayListener allPayListener, int intTransId, int intSucces, String strResponse, List<Tlv> listResponseTlvs);
	}

	SocketResponseListener mListener; // 监听信息返回
	int mIntPort; // 连接的端口号
	String mStrServer; // 服务器的地址
	int mIntTransId; // 命令ID
	int mIntSuccess = 0; // 返回标识
	List<Tlv> mRequestTlvs;
	List<Tlv> mResponseTlvs;
	PosPCaller.AllPayListener mAllPayListener;
	static final int TIMEOUT = 60 * 1000; // connect and read timeout in ms
	
	public PosPSocket(PosPCaller.AllPayListener allPayListener, SocketResponseListener listener,
			String strServer, int intPort, int intTransId, List<Tlv> requestTlvs) {
		mListener = listener;
		mIntPort = intPort;
		mStrServer = strServer;
		mIntTransId = intTransId;
		mRequestTlvs = requestTlvs;
		mAllPayListener = allPayListener;
	}

	@Override
	protected void onPreExecute() {
	}
	
	@Override
	protected String doInBackground(String... params) {
		Socket socket = null;
		DataOutputStream out = null;
		DataInputStream in = null;
		String strResponse = "";
		try {
			// Set before any I/O so that every exception path below returns with the failure flag.
			mIntSuccess = 999; // 错误标识
			socket = new Socket(); // 根据服务地址和服务端口，创建一个套接字
			// A host that does not answer ends the task with a timeout instead of holding it,
			// and the serial executor with it, for ever.
			socket.connect(new InetSocketAddress(mStrServer, mIntPort), TIMEOUT);
			socket.setSoTimeout(TIMEOUT);
			out = new DataOutputStream(socket.getOutputStream()); // 创建一个DataOutputStream,用于向服务器发送消息
			// 把请求字符串打包到参数包数据中
			String strRequest = TlvUtil.packRequest(mRequestTlvs);
			byte sendMsgByte[] = ByteUtil.getHexByte(strRequest);
			out.write(sendMsgByte);
			in = new DataInputStream(socket.getInputStream()); //创建一个DataInputStream，用于接收来自服务器的消息
			// 前两个字节为报文长度（高位在前）
			byte bLenBuf[] = new byte[2];
			in.readFully(bLenBuf, 0, 2);
			// Big-endian unsigned length: header bytes 0x01 0x2C give 1*256 + 44 = 300, so bRecv
			// holds 302 bytes with the payload from offset 2.
			int intLen = bLenBuf[0] & 0xFF;
			intLen = intLen * 256;
			intLen += bLenBuf[1] & 0xFF;
			byte[] bRecv = new byte[intLen+2];
			// readFully throws EOFException if the peer closes before intLen bytes arrive, which
			// ends up in the generic catch below.
			in.readFully(bRecv, 2, intLen);
			// The header is copied back in front so the parsed string covers the whole frame,
			// length included.
			bRecv[0] = bLenBuf[0];
			bRecv[1] = bLenBuf[1];
			out.close();
			in.close();
			socket.close();
			strResponse = ByteUtil.getHexStr(bRecv); // 获取服务器端返回的请求字符串
			// Replies under 15 characters are treated as incomplete and reported as text behind a
			// fixed prefix, without parsing.
			if (strResponse == null || strResponse.length() < 15) {
				strResponse = "\u670d\u52a1\u5668\u54cd\u5e94\u5f02\u5e38\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\uff01" + strResponse;// 返回响应不完整
			} else {
				// Tlv解析
				mResponseTlvs = TlvUtil.buildResponseTlvList(mIntTransId, mRequestTlvs, strResponse);
				mIntSuccess = 0;
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
			// Thrown when the host name cannot be resolved; the message is a fixed prefix plus the
			// exception text.
			strResponse = "\u5f53\u524d\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01" + e.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			strResponse = e.getMessage();
		} finally {
			// Runs on every path; an error while closing is only printed, so it never replaces
			// strResponse.
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
				if (socket != null) {
					socket.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return strResponse;
	}

	@Override
	/**
	 * 把返回信息交给监听者
	 */
	protected void onPostExecute(String strResponse) {
		mListener.onSocketResponse(
				mAllPayListener, mIntTransId, mIntSuccess, strResponse, mResponseTlvs);
	}
}
