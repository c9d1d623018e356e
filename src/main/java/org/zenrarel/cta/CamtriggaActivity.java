/*
 * Home screen: each onCreate shows the main layout and starts NativeService, and its two click
 * handlers open the playback or the settings screen and finish this one.
 */
package org.zenrarel.cta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belnora.view.R;

public class CamtriggaActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		startService(new Intent(this, NativeService.class));
	}

	public void playbackbuttonlistener(View target) {
		Intent intent = new Intent(CamtriggaActivity.this, DocumentActivity.class);
		startActivity(intent);
		// Finished, so the other screens return here by starting this screen again.
		this.finish();
	}

	public void settingbuttonlistener(View target) {
		Intent intent = new Intent(CamtriggaActivity.this, SettingActivity.class);
		startActivity(intent);
		this.finish();
	}
}
