package org.zenrarel.cta;

public class Util {
	/** true: playback shows DCIM/photo, false: DCIM/video */
	public static boolean FOLDER_SHOW_PICTURE = true;
	/** the camera's address; the system property device.ip points it elsewhere */
	public static String DEVICE_IP = System.getProperty("device.ip", "192.168.168.1");
}
