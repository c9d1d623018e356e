package org.zenrarel.cta;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import java.io.File;

import org.zenrarel.cta.filebrowser.views.FileListView;
import org.zenrarel.cta.lib.android.java.controls.IViewController;
import org.zenrarel.cta.lib.android.java.controls.ViewController;

/**
 * Screen listing either the photo or the video folder under external storage's DCIM, chosen by the
 * static Util.FOLDER_SHOW_PICTURE flag when onCreate runs. The list view is wrapped in a
 * ViewController stack by the overridden setContentView, and the push/pop methods delegate to that
 * root controller. The picture/video buttons flip the flag and start a fresh instance so its
 * onCreate reads the new folder. The back key and both back-button handlers open CamtriggaActivity
 * and finish this one.
 */
public class DocumentActivity extends Activity implements IViewController {

	private static final String TAG = DocumentActivity.class.getCanonicalName();
	private ViewController rootVc;
	private FileListView flv;
	private static Toast mToast;
	private BroadcastReceiver mBroadCastRecv;

	String[] sArraySub = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path ;
		// The flag is static and read only here, so switching folders needs a new activity
		// instance, not a refresh of this one.
		if(Util.FOLDER_SHOW_PICTURE){
			path = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "photo" + File.separator;
		}else{
			path = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "video" + File.separator;
		}
 
		flv = new FileListView(this, this, path);
		flv.setRootPath(path);
		// Must run before getRootViewController on the next line: rootVc stays null until the
		// overridden setContentView creates it.
		setContentView(flv);
		// Hooks the list's navigation listener into the root controller so navigation inside the
		// list reaches the view stack.
		getRootViewController().navigateTo.add(flv.navigateToListener);

		File file = new File(path);
		new MediaScanner(this, file);
		mBroadCastRecv = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
			}

		};
		IntentFilter intentFilter = new IntentFilter();
		// Registered here and paired with the unregister in onDestroy, which nulls the field so it
		// is not unregistered twice.
		registerReceiver(mBroadCastRecv, intentFilter);
	}

	public ViewController getRootViewController() {
		return rootVc;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart++++++");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause +++++");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void setContentView(View view) {
		// Each call replaces rootVc, and the window shows the controller's view stack rather than
		// the passed view itself.
		rootVc = new ViewController(view);
		super.setContentView(rootVc.getViewStack());
	}

	public void pushViewController(ViewController c, boolean animated) {
		getRootViewController().pushViewController(c, animated);
	}

	public void popViewController(boolean animated) {
		getRootViewController().popViewController(animated);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first BACK event (repeat count 0) is handled; held-key repeats and every other
		// key go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			Log.d(TAG, "onKeyDown()");
		} else {
			// other keys stay with the system
			return super.onKeyDown(keyCode, event);
		}

		Intent intent = new Intent(DocumentActivity.this, CamtriggaActivity.class);
		startActivity(intent);
		this.finish();
		return false;
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy++++++");
		// Stops the list's background loading before the activity goes away.
		flv.cancelAsyncLoad();
		if (mBroadCastRecv != null) {
			unregisterReceiver(mBroadCastRecv);
			mBroadCastRecv = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Left empty so the default back behaviour (finishing) does not run; BACK navigation happens
	 * in onKeyDown.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Pops through the controller just below the top one, reached with getPrevious(), not through
	 * the root.
	 */
	public void popTopViewController(boolean animated) {
		getTopViewController().getPrevious().popViewController(animated);
	}

	public ViewController getTopViewController() {
		return getRootViewController().getTopViewController();
	}

	public ProgressDialog pBar;

	public static final int AUTO_SEARCH = 3;

	public static final int DOWNLOAD_COMPLETE = 2;
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				break;

			case AUTO_SEARCH:

		
				break;

			default:
				break;
			}
		}

	};
	/**
	 * One static Toast is reused across instances, built from the application context; later calls
	 * only change its text, so messages replace each other instead of queueing.
	 */
	private void toastShow(String text) {
		if (mToast == null) {
			mToast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
		}
		mToast.show();
	}
	//点击图片 进行切换视频与图片

		public void picturebuttonlistener(View target) {
			// Only relaunches when the mode actually changes; pressing the button of the current
			// mode does nothing. This instance is not finished, so the new one opens above it.
			if(!Util.FOLDER_SHOW_PICTURE){
				Util.FOLDER_SHOW_PICTURE = true;
				Intent intent = new Intent(DocumentActivity.this, DocumentActivity.class);
				startActivity(intent);
			}
		}

		public void videobuttonlistener(View target) {
			Log.i(TAG, "videobuttonlistener+++");
			if(Util.FOLDER_SHOW_PICTURE){
				Util.FOLDER_SHOW_PICTURE = false;
				Intent intent = new Intent(DocumentActivity.this, DocumentActivity.class);
				startActivity(intent);
			}
			
		}
		public void backbuttonlistener(View target) {
			Intent intent = new Intent(DocumentActivity.this, CamtriggaActivity.class);
			startActivity(intent);
			this.finish();
		}
		public void backtextlayoutlistener(View target) {
			Intent intent = new Intent(DocumentActivity.this, CamtriggaActivity.class);
			startActivity(intent);
			this.finish();
		}
}
