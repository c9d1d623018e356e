/*
 * Stand-in for the Wi-Fi camera (a device, not rebuilt here): a plain TCP peer that lets the app run.
 * It listens on 127.0.0.1:8899 and serves one app at a time, one JSON text per line (empty lines are
 * ignored). It keeps the camera's SSID, password and resolution and answers each command:
 * 1 its configuration, 11 SSID/password, 12 resolution, 13 reboot (answers, then drops the link),
 * 14 clears the password. press(word) sends a camera button (PHOTOGRAPH, SHOOT, SHUTDOWN) to the app.
 * Run by itself, `java stubs/CameraStub.java`, it presses each word typed on its input.
 */
package stubs;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CameraStub implements Closeable {

	public static final int PORT = 8899;
	private final ServerSocket server = new ServerSocket();
	private volatile String ssid = "CAMERA";
	private volatile String password = "12345678";
	private volatile String resolution = "1280*720";
	private volatile Socket app;
	private volatile PrintWriter toApp;

	public CameraStub() throws IOException {
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
		Thread thread = new Thread(this::serve, "camera");
		thread.setDaemon(true);
		thread.start();
	}

	private void serve() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				app = socket;
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				toApp = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
				for (String line; (line = in.readLine()) != null; ) {
					if (!line.isBlank() && !answer(line.trim())) {
						break;
					}
				}
			} catch (IOException e) {
				// the app dropped the link, or the camera is switched off
			}
			toApp = null;
		}
	}

	/** Carries out one command and answers it; false when the camera restarts and drops the link. */
	private boolean answer(String line) {
		// a line that is no JSON text (a stray quote leaves a bare word) is refused
		String bare = line.replaceAll("\"(?:[^\"\\\\]|\\\\.)*\"", "S");
		if (!bare.startsWith("{") || !bare.matches("[{}\\[\\]:,S0-9.\\s-]*")) {
			toApp.println("{\"status\":\"1\",\"info\":\"NOT JSON\"}");
			return true;
		}
		String command = field(line, "command");
		if (command.equals("1")) {
			toApp.println("{\"status\":\"0\",\"command\":\"1\",\"info\":[{\"Resolution\":\"" + resolution
					+ "\",\"Ssid\":\"" + ssid + "\",\"Password\":\"" + password + "\"}]}");
			return true;
		} else if (command.equals("11")) {
			String newSsid = field(line, "SSID");
			String newPassword = field(line, "PASSWORD");
			ssid = newSsid.equals("NONE") ? ssid : newSsid;
			password = newPassword.equals("NONE") ? password : newPassword;
		} else if (command.equals("12")) {
			resolution = field(line, "info");
		} else if (command.equals("14")) {
			password = "";
		}
		toApp.println("{\"status\":\"0\",\"command\":\"" + command + "\"}");
		return !command.equals("13");
	}

	private static String field(String line, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(line);
		return m.find() ? m.group(1) : "";
	}

	/** A camera button: sends the app a line carrying the word. */
	public void press(String word) {
		PrintWriter out = toApp;
		if (out != null) {
			out.println("{\"status\":\"0\",\"info\":\"" + word + "\"}");
		}
	}

	public String ssid() {
		return ssid;
	}

	public String password() {
		return password;
	}

	public String resolution() {
		return resolution;
	}

	/** Switches the camera off: the app's link is reset, not ended. */
	@Override
	public void close() throws IOException {
		server.close();
		if (app != null && !app.isClosed()) {
			app.setSoLinger(true, 0);
			app.close();
		}
	}

	public static void main(String[] args) throws IOException {
		CameraStub camera = new CameraStub();
		System.out.println("camera on 127.0.0.1:" + PORT + "; type PHOTOGRAPH, SHOOT or SHUTDOWN to press a button");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String word; (word = in.readLine()) != null; ) {
			if (!word.isBlank()) {
				camera.press(word.trim());
			}
		}
	}
}
