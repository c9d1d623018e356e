/*
 * Tests the home screen and holds two checks that the other screens' tests share. assertOpened
 * reads the next started activity and requires the screen to be finishing. assertGoesHome drives
 * three ways back to CamtriggaActivity.
 */
package org.zenrarel.cta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import com.belnora.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CamtriggaActivityTest {

	static void assertOpened(Activity from, Class<?> screen) {
		assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
		assertTrue(from.isFinishing());
	}

	/** The back image, the back text and a key each lead from the screen to the home screen. */
	static void assertGoesHome(Class<? extends Activity> screen, int keyCode) {
		// A fresh screen for each way, since each way finishes the one it used.
		for (int way = 0; way < 3; way++) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			if (way == 0) {
				activity.findViewById(R.id.imgback).performClick();
			} else if (way == 1) {
				activity.findViewById(R.id.screen_text_back).performClick();
			} else {
				// The key goes straight to onKeyDown as a single key-down event.
				activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
			}
			assertOpened(activity, CamtriggaActivity.class);
		}
	}

	@Test
	public void startsTheServiceAndItsButtonsOpenTheScreens() {
		CamtriggaActivity home = Robolectric.buildActivity(CamtriggaActivity.class).setup().get();
		// Robolectric records the started service rather than running it, so only the requested
		// component is checked.
		assertEquals(NativeService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
		home.findViewById(R.id.img_playback).performClick();
		assertOpened(home, DocumentActivity.class);

		// Built again, as the first home screen is already finishing.
		home = Robolectric.buildActivity(CamtriggaActivity.class).setup().get();
		home.findViewById(R.id.img_setting).performClick();
		assertOpened(home, SettingActivity.class);
	}
}
