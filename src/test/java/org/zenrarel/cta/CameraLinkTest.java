/*
 * Runs NativeService under Robolectric against a CameraStub on port 8899 and checks what reaches
 * the app as broadcasts. The service's threads run for real, so each step is followed by waitFor,
 * which polls a count of recorded broadcasts of one action while running the main looper's queued
 * tasks. Before each test the service is started and linked, and the camera's configuration answer
 * is awaited. After each test the service is destroyed and, if a socket was set, its disconnect
 * broadcast is awaited before the camera is closed.
 */
package org.zenrarel.cta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.belnora.view.R;

import java.net.Socket;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.CameraStub;

/** NativeService and the settings screen against the camera stand-in, with device.ip at 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class CameraLinkTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private CameraStub camera;
	private ServiceController<NativeService> controller;
	private NativeService service;

	/**
	 * Polls up to 500 times with 10 ms sleeps, about 5 s, idling the main looper each round so
	 * that receivers on it handle broadcasts sent from other threads. On timeout the assert fails
	 * the test; the last idle runs whatever the final step posted.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The service reads the camera's lines in turn: once a button line after them is read, they reached the app. */
	private void delivered() throws InterruptedException {
		// Counted before the press, so captures from earlier steps cannot satisfy the wait.
		long presses = broadcasts(NativeService.CAPTURE_DEVICE);
		camera.press("PHOTOGRAPH");
		waitFor(() -> broadcasts(NativeService.CAPTURE_DEVICE) > presses);
	}

	@Before
	public void connect() throws Exception {
		camera = new CameraStub();
		controller = Robolectric.buildService(NativeService.class).create().startCommand(0, 1);
		service = controller.get();
		// Nothing is sent before the service has set out.
		waitFor(() -> service.out != null);
		// the camera's answer: the link is up at both ends
		app.sendBroadcast(new Intent(NativeService.SEND_DATA_TO_DEVICE).putExtra("data", "{\"command\":\"1\"}"));
		// Exactly one: each test starts from this single GET_INFO_DEVICE broadcast.
		waitFor(() -> broadcasts(NativeService.GET_INFO_DEVICE) == 1);
	}

	@After
	public void disconnect() throws Exception {
		// Read before destroy; only a set socket leads to a disconnect broadcast being awaited.
		boolean linked = service.socket != null;
		long downs = broadcasts(NativeService.DISCONNECT_TO_DEVICE);
		controller.destroy();
		// the link ends within this test
		if (linked) {
			waitFor(() -> broadcasts(NativeService.DISCONNECT_TO_DEVICE) > downs);
		}
		camera.close();
	}

	private long broadcasts(String action) {
		// the service's threads add to this list
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		synchronized (sent) {
			return sent.stream().filter(i -> action.equals(i.getAction())).count();
		}
	}

	private void send(String action) {
		app.sendBroadcast(new Intent(action));
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private SettingActivity openSettings() throws InterruptedException {
		long answers = broadcasts(NativeService.GET_INFO_DEVICE);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Opening the screen must bring a new GET_INFO_DEVICE broadcast; delivered() then makes
		// sure the lines read before the button press reached the app.
		waitFor(() -> broadcasts(NativeService.GET_INFO_DEVICE) > answers);
		delivered();
		return settings;
	}

	@Test
	public void cameraLinesBecomeBroadcasts() throws Exception {
		// the home screen starts the service each time it opens: still one reader
		controller.startCommand(0, 2);
		camera.press("PHOTOGRAPH");
		camera.press("SHOOT");
		camera.press("SHUTDOWN");
		// The three words together must give one broadcast of each of the three actions.
		waitFor(() -> broadcasts(NativeService.CAPTURE_DEVICE) == 1 && broadcasts(NativeService.RECORD_START_DEVICE) == 1
				&& broadcasts(NativeService.RECORD_STOP_DEVICE) == 1);
		assertTrue(NativeService.mConnect);
		// switched off, the camera resets the link
		camera.close();
		waitFor(() -> broadcasts(NativeService.DISCONNECT_TO_DEVICE) == 1);
		assertFalse(NativeService.mConnect);
		// The new stub binds port 8899 again, which its setReuseAddress call allows right after
		// the old one closed.
		camera = new CameraStub();
		// The test asks for the new link itself with this broadcast.
		send(NativeService.RECONNECT_DEVICE_TCP);
		waitFor(() -> service.socket != null);
		delivered();
		assertEquals(1, broadcasts(NativeService.DISCONNECT_TO_DEVICE));
	}

	@Test
	public void noAnswerIn3sDropsTheLinkAndReconnects() throws Exception {
		Socket first = service.socket;
		// an empty line: the camera does not answer it
		app.sendBroadcast(new Intent(NativeService.SEND_DATA_TO_DEVICE).putExtra("data", ""));
		// Delivers the broadcast; the stub ignores blank lines, so no answer comes.
		shadowOf(Looper.getMainLooper()).idle();
		// the 3 s check alone; the reconnect broadcast that it posts waits until the link is down
		shadowOf(Looper.getMainLooper()).runOneTask();
		// No idling here, so the posted reconnect stays queued while the service drops the link;
		// the loop waits until out is cleared and a disconnect broadcast is recorded.
		for (int i = 0; i < 500 && (service.out != null || broadcasts(NativeService.DISCONNECT_TO_DEVICE) == 0); i++) {
			Thread.sleep(10);
		}
		assertTrue(first.isClosed());
		// waitFor idles the looper, which lets the queued reconnect run.
		waitFor(() -> service.socket != null && service.out != null);
		assertNotSame(first, service.socket);
	}

	@Test
	public void disconnectAndReconnectBroadcasts() throws Exception {
		// another app's disconnect doesn't reach the service
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		shadowOf(app.getPackageManager()).installPackage(other);
		Socket first = service.socket;
		// Sent from the other package's context; the socket below stays open, and delivered()
		// shows the service still reads.
		app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent(NativeService.RECONNECT_DEVICE));
		shadowOf(Looper.getMainLooper()).idle();
		delivered();
		assertFalse(first.isClosed());
		send(NativeService.RECONNECT_DEVICE);
		// The app's own RECONNECT_DEVICE does reach the service: the socket is cleared and
		// mConnect goes false.
		waitFor(() -> service.socket == null);
		assertFalse(NativeService.mConnect);
		send(NativeService.RECONNECT_DEVICE_TCP);
		waitFor(() -> service.out != null);
		openSettings();
	}

	@Test
	public void settingsOpensWithTheCameraValues() throws Exception {
		SettingActivity settings = openSettings();
		assertEquals("CAMERA", text(settings, R.id.edit_wifissid));
		assertEquals("12345678", text(settings, R.id.edit_wifipwd));
		// The stub keeps 1280*720; the screen shows it with an x.
		assertEquals("1280x720", text(settings, R.id.btn_resolution));
		// a configuration with a frame rate, which this screen doesn't show
		app.sendBroadcast(new Intent(NativeService.GET_INFO_DEVICE).putExtra("data",
				"{\"status\":\"0\",\"command\":\"1\",\"info\":[{\"framerate\":\"25\",\"Ssid\":\"Porch\"}]}"));
		// After the idle, the screen has taken the Ssid from the info list, and the framerate
		// field it does not show does not stop it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Porch", text(settings, R.id.edit_wifissid));
	}

	@Test
	public void ssidAndPasswordReachTheCamera() throws Exception {
		SettingActivity settings = openSettings();
		((TextView) settings.findViewById(R.id.edit_wifissid)).setText("Garden");
		settings.findViewById(R.id.btn_setssid).performClick();
		// The stub changes its fields on its own thread when command 11 arrives, hence the wait.
		waitFor(() -> camera.ssid().equals("Garden"));
		((TextView) settings.findViewById(R.id.edit_wifipwd)).setText("new-secret");
		settings.findViewById(R.id.btn_setsspwd).performClick();
		waitFor(() -> camera.password().equals("new-secret"));
	}

	@Test
	public void shortPasswordAndEmptySsidAreRefused() throws Exception {
		SettingActivity settings = openSettings();
		((TextView) settings.findViewById(R.id.edit_wifipwd)).setText("short");
		// "short" has 5 characters; both buttons refuse it with the same toast, so setting the
		// SSID checks the password too.
		settings.findViewById(R.id.btn_setssid).performClick();
		assertEquals(settings.getString(R.string.wifi_pwd_8), ShadowToast.getTextOfLatestToast());
		settings.findViewById(R.id.btn_setsspwd).performClick();
		assertEquals(settings.getString(R.string.wifi_pwd_8), ShadowToast.getTextOfLatestToast());
		((TextView) settings.findViewById(R.id.edit_wifissid)).setText("");
		// The password is still "short", yet the empty-SSID toast comes, so that check runs first.
		settings.findViewById(R.id.btn_setssid).performClick();
		assertEquals(settings.getString(R.string.wifi_ssid_enter), ShadowToast.getTextOfLatestToast());
		// After the queued tasks run, the camera still holds its first values: no setting reached
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("CAMERA", camera.ssid());
		assertEquals("12345678", camera.password());
	}

	@Test
	public void chosenResolutionIsSetAndKeptOnTheNextVisit() throws Exception {
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.btn_resolution).performClick();
		// Item 0 of the resolution list, which the camera then holds as 640*480.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		settings.findViewById(R.id.btn_setsreso).performClick();
		waitFor(() -> broadcasts(NativeService.SET_RESOLUTION_SUCCESS) == 1);
		// Lets the handling of the success answer, and its toast, finish before the toast is read.
		delivered();
		assertEquals(settings.getString(R.string.resolution_set_ok), ShadowToast.getTextOfLatestToast());
		assertEquals("640*480", camera.resolution());

		settings = openSettings();
		// The new screen reads 640x480 from the camera's answer.
		assertEquals("640x480", text(settings, R.id.btn_resolution));
		// Set again without choosing: the shown value is sent, and a second success broadcast
		// comes.
		settings.findViewById(R.id.btn_setsreso).performClick();
		waitFor(() -> broadcasts(NativeService.SET_RESOLUTION_SUCCESS) == 2);
		assertEquals("640*480", camera.resolution());
	}

	@Test
	public void clearEmptiesThePasswordAndRebootDropsTheLink() throws Exception {
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.btn_clear).performClick();
		// Command 14 empties the stub's password; on command 13 the stub answers and then drops
		// the link, and the app shows camera_disconnect.
		waitFor(() -> camera.password().isEmpty());
		settings.findViewById(R.id.btn_reboot).performClick();
		waitFor(() -> settings.getString(R.string.camera_disconnect).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void backImageTextAndKeyGoHome() {
		CamtriggaActivityTest.assertGoesHome(SettingActivity.class, KeyEvent.KEYCODE_BACK);
	}
}
