package org.zenrarel.cta;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.belnora.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.CameraStub;

/**
 * Starts the app under Robolectric, its Android host here, with the camera stand-in:
 * mvn -q test -Dtest=StartApp. An example, not a test: the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.setProperty("device.ip", "127.0.0.1");
		try (CameraStub camera = new CameraStub()) {
			CamtriggaActivity home = Robolectric.buildActivity(CamtriggaActivity.class).setup().get();
			// the host's part: start the service that the home screen asked for
			Intent asked = shadowOf(home).getNextStartedService();
			NativeService service = Robolectric.buildService(NativeService.class, asked).create().startCommand(0, 1).get();
			for (int i = 0; i < 500 && service.socket == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			System.out.println("Home screen buttons: [" + ((Button) home.findViewById(R.id.img_playback)).getText()
					+ "] [" + ((Button) home.findViewById(R.id.img_setting)).getText() + "]");
			System.out.println(service.socket != null && service.socket.isConnected()
					? "Camera connected: " + service.socket.getRemoteSocketAddress() : "Camera not connected");
			service.disconnectTcpNet();
		}
	}
}
