/*
 * Background service that keeps one line-based TCP link to Util.DEVICE_IP on port 8899 and
 * translates between that link and app broadcasts. onStartCommand, or a RECONNECT_DEVICE_TCP
 * broadcast, starts a thread that connects, blocks in readLine and turns each device line into an
 * action intent. SEND_DATA_TO_DEVICE broadcasts write a line and arm a 3 second reply timeout on
 * the main-thread handler. The socket, reader and writer fields are shared by the reader thread,
 * the short-lived writer and disconnect threads, and the handler. mNetworkBusy stops a second
 * reader from starting while one runs.
 */
package org.zenrarel.cta;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class NativeService extends Service {
	/**
	 * Handler message code for the reply timeout armed on each send.
	 */
	protected static final int DETECT_DATA_RECEIVED = 20;
	public static final String CAPTURE_DEVICE = "com.ypc.camera.capture";
	public static final String RECORD_START_DEVICE = "com.ypc.camera.record.start";
	public static final String RECORD_STOP_DEVICE = "com.ypc.camera.record.stop";
	public static final String DISCONNECT_TO_DEVICE = "com.ypc.camera.record.disconnect";
	public static final String RECONNECT_DEVICE_TCP = "com.ypc.camera.record.reconnecttcp";
	public static final String SEND_DATA_TO_DEVICE = "com.ypc.camera.record.senddata";
	public static final String GET_INFO_DEVICE = "com.ypc.camera.getinfo";
	public static final String RECONNECT_DEVICE = "com.wofeng.doorbell.reconnectdevice";
	public static final String SET_RESOLUTION_SUCCESS = "com.ypc.camera.setreolution";
	/** held by this app alone (signature): other apps can't send the actions above */
	public static final String LINK_PERMISSION = "com.belnora.view.permission.CAMERA_LINK";
	/**
	 * Static so other classes can read the link state. It becomes true when a line arrives and
	 * false on disconnect or on RECONNECT_DEVICE.
	 */
	public static boolean mConnect = false;
	private BroadcastReceiver mBroadcastReceiver;
	private String mSendData = "";
	/**
	 * Cleared on each send and set by the reader thread on any incoming line; the timeout checks
	 * it.
	 */
	private boolean mDataReceive = false;

	public static String mPreviewResolution = "640x480";
	public static int mVideoWidth = 640;
	public static int mVideoHeight = 480;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Clients cannot bind, so the service runs only as a started service.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		Log.i("size", "NativeService onCreate");
		mBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Log.d("size", "onReceive action:" + action);
				// An open, connected socket means nothing to do. Otherwise a reader is started,
				// which is itself a no-op while one is still busy.
				if (RECONNECT_DEVICE_TCP.equals(action)) {
					if (socket != null && socket.isConnected() && !socket.isClosed()) {

					} else {
						startNetworkThread();
					}

				} else if (RECONNECT_DEVICE.equals(action)) {
					Log.i("size", "disconnectTcpNet");
					// Only tears the link down; no reconnect is started from this branch.
					mConnect = false;
					if (socket != null) {
						disconnectTcpNet();
					}
					
				} else if (SEND_DATA_TO_DEVICE.equals(action)) {
					String strdata = intent.getStringExtra("data");
					
					if (socket != null && !socket.isOutputShutdown()) {
						// writer.println adds its own line separator after this "\n", so "X" goes
						// out as "X\n" followed by the separator.
						strdata = strdata + "\n";
						Log.i("size", "send data=" + strdata);
						mSendData = strdata;
						mDataReceive = false;
						// reconnect if no reply arrives within 3 seconds
						mHandler.removeMessages(DETECT_DATA_RECEIVED);
						mHandler.sendEmptyMessageDelayed(DETECT_DATA_RECEIVED, 3*1000);
						// Socket writes are kept off the main thread. The thread reads mSendData
						// when it runs, so a newer send queued before then is what gets written.
						new Thread(new Runnable() {

							@Override
							public void run() {
								PrintWriter writer = out;
								if (writer != null && mSendData != null && mSendData.length() > 0) {
									writer.println(mSendData);
								}
									
							}
						}).start();
					}
				} 
				

			}

		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CAPTURE_DEVICE);				   
		intentFilter.addAction(RECORD_START_DEVICE);
		intentFilter.addAction(RECORD_STOP_DEVICE);
		intentFilter.addAction(RECONNECT_DEVICE_TCP);
		intentFilter.addAction(SEND_DATA_TO_DEVICE);
		intentFilter.addAction(RECONNECT_DEVICE);
		// Senders of these actions must hold LINK_PERMISSION.
		registerReceiver(mBroadcastReceiver, intentFilter, LINK_PERMISSION, null);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("size", "NativeService onStartCommand");
		// Called on every start request; the busy flag turns repeats into no-ops while a reader
		// runs.
		startNetworkThread();
		return super.onStartCommand(intent, flags, startId);
	}


	@Override
	public void onDestroy() {
		
		// Unregistering first stops any reconnect broadcast from restarting the link during
		// teardown.
		unregisterReceiver(mBroadcastReceiver);
		if (socket != null) {
			disconnectTcpNet();
		}
		super.onDestroy();
	}

	/** a network thread is making or reading the link, until initNetwork clears the socket */
	private volatile boolean mNetworkBusy = false;

	private void startNetworkThread() {
		// a second thread would read the same socket
		if (mNetworkBusy) {
			return;
		}
		// Set before the thread starts, so a second call arriving before it runs already sees the
		// flag.
		mNetworkBusy = true;
		new Thread(new Runnable() {

			@Override
			public void run() {
				initNetwork();
			}
		}).start();
	}
	
	
	public Socket socket = null;
	public BufferedReader in = null;
	public PrintWriter out = null;

	public void initNetwork() {
		Log.i("size", "initNetwork");
		String msg = "";
		try {
			// An existing socket is reused. A failed connect leaves it null, so the isConnected
			// call throws into the outer catch, which resets the flags and broadcasts
			// DISCONNECT_TO_DEVICE.
			if (socket == null) {
				try {
					socket = new Socket(Util.DEVICE_IP, 8899);
					Log.i("size", "here");
					
				}  catch (Exception e) {
							Log.i("size", "ZXS error 1");
						}
					}
			
			if(socket.isConnected())
			{
				Log.i("size", "connected server");							//判断socket是否已连接服务器
			}
			
			// receive data
			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			// send data
			out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);

			while (true) {
				Log.i("size", "client receive wait");
				// Blocks until a line arrives. It returns null at end of stream, and it throws if
				// disconnectTcpNet closes the socket.
				msg = in.readLine();
				if (msg == null) {
					break;
				} else {			
					Log.i("size", "client received =" + msg);
					mDataReceive = true;
					mConnect = true;
					// Any line counts as a reply and cancels the pending timeout.
					mHandler.removeMessages(DETECT_DATA_RECEIVED);
					
					// Substring tests, first match wins. A line holding both "PHOTOGRAPH" and
					// "SHOOT" raises only CAPTURE_DEVICE. Only Resolution lines carry the text as
					// the "data" extra, and lines matching nothing are dropped.
					if (msg.contains("PHOTOGRAPH")) {
						Log.i("size", "client capture");
						Intent intent = new Intent(CAPTURE_DEVICE);
						sendBroadcast(intent);
						
					} else if (msg.contains("SHOOT")) {
						
						Intent intent = new Intent(RECORD_START_DEVICE);
						sendBroadcast(intent);
						
					} else if (msg.contains("SHUTDOWN")) {
						
						Intent intent = new Intent(RECORD_STOP_DEVICE);
						sendBroadcast(intent);
						
					} else if (msg.contains("Resolution")) {
						
						Intent intent = new Intent(GET_INFO_DEVICE);
						intent.putExtra("data", msg);
						sendBroadcast(intent);
					}else if (msg.contains("\"12\"")) {
						
						Intent intent = new Intent(SET_RESOLUTION_SUCCESS);
						sendBroadcast(intent);
					}
					}
			}
			Log.i("size", "client read line null");
			in.close();
			if (out != null && socket != null) {
				out.close();
				socket.close();
				socket = null;
			}
			mConnect = false;
			// Clearing the flag lets the next startNetworkThread open a new connection.
			mNetworkBusy = false;
			Intent intent = new Intent(NativeService.DISCONNECT_TO_DEVICE);
			sendBroadcast(intent);
		} catch (Exception e) {
			// Same cleanup as the end-of-stream path; close errors are ignored.
			Log.i("size", "client error " + e);
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e1) {
				}
				socket = null;
			}
			mConnect = false;
			mNetworkBusy = false;
			sendBroadcast(new Intent(NativeService.DISCONNECT_TO_DEVICE));
		}

	}

	/**
	 * Closes off the main thread and nulls the fields afterwards, so the next initNetwork creates
	 * a new socket.
	 */
	public void disconnectTcpNet() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Log.i("size", "disconnectTcpNet 2");
				// the socket first: closing it ends the readLine that holds the reader's lock
				if (socket != null) {

					try {
						socket.close();
					} catch (IOException e) {

						e.printStackTrace();
					}
				}

				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (out != null) {
					out.close();
				}

				in = null;
				out = null;
				socket = null;
			}
		}).start();
	}

	private String msg = "";
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DETECT_DATA_RECEIVED:
				processDataReceived();
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Runs on the main thread at the deadline. If no line arrived since the send, it tears the
	 * link down and broadcasts RECONNECT_DEVICE_TCP, which this service's own receiver turns into
	 * startNetworkThread once the old reader has cleared mNetworkBusy.
	 */
	private void processDataReceived() {
		if (!mDataReceive) {
			mHandler.removeMessages(DETECT_DATA_RECEIVED);
			disconnectTcpNet();
			Intent intent = new Intent(RECONNECT_DEVICE_TCP);
			sendBroadcast(intent);
		}
	}

}
