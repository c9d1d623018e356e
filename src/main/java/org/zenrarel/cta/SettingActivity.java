/*
 * A settings screen for a connected camera that edits its Wi-Fi SSID and password and its preview
 * resolution, and can send reboot and clear commands. Each command is built as a JSON string and
 * broadcast as the "data" extra of a SEND_DATA_TO_DEVICE intent. The device's configuration comes
 * back as a GET_INFO_DEVICE broadcast, and showSetting parses it into the edit fields and the
 * static mssid, mpwd and mresolution fields. Because those fields are static, a new instance of
 * the screen can restore them in onCreate while NativeService.mConnect is true.
 */
package org.zenrarel.cta;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belnora.view.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SettingActivity  extends Activity implements View.OnClickListener{

	private static final String TAG = SettingActivity.class.getCanonicalName();
	/**
	 * SEND_DATA_TO_DEVICE and RECONNECT_DEVICE_TCP are sent from this screen; mBroadcastReceiver
	 * receives the other three actions.
	 */
	public static final String DISCONNECT_TO_DEVICE = "com.ypc.camera.record.disconnect";
	public static final String RECONNECT_DEVICE_TCP = "com.ypc.camera.record.reconnecttcp";
	public static final String SEND_DATA_TO_DEVICE="com.ypc.camera.record.senddata";
	public static final String GET_INFO_DEVICE = "com.ypc.camera.getinfo";
	public static final String SET_RESOLUTION_SUCCESS = "com.ypc.camera.setreolution";
	private BroadcastReceiver mBroadcastReceiver;
	private Button btn_Setssid;
	private EditText mEdssid;
	private Button btn_Setpwd;
	private EditText mEdpwd;
	private Button btn_Setreso;
	private Button btn_Resolution;
	private Button btn_Setreboot;
	private Button btn_Setclear;
	/**
	 * The frame rate is only read by saveAndApply and the frame rate dialog, and "30" is used
	 * until a reply sets it.
	 */
	private String mframerate = "30";
	private static Toast mToast;
	/**
	 * These are static, so they outlive this activity instance and are written back to the views
	 * in onCreate.
	 */
	private static String mssid = "";
	private static String mpwd = "";
	private static String mresolution = "1280x720";
	private Button button_framerate;
	private Button button_resolution;
	private Button button_apply;
	public ProgressDialog pBar;
	/**
	 * These are what codes for mHandler: SHOW_RESPONSE parses a configuration reply and
	 * SHOW_RESPONSE2 confirms a save.
	 */
	public static final int SHOW_RESPONSE = 2;
	public static final int SHOW_RESPONSE2 = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate ==");
		setContentView(R.layout.setting);

		mEdssid = (EditText)findViewById(R.id.edit_wifissid);
		mEdpwd =(EditText)findViewById(R.id.edit_wifipwd);
		btn_Resolution = (Button)findViewById(R.id.btn_resolution);//现在的分辨率
		btn_Resolution.setOnClickListener(this);
		btn_Resolution.setText(mresolution);
		btn_Setssid = (Button)findViewById(R.id.btn_setssid);
		btn_Setssid.setOnClickListener(this);
		btn_Setpwd = (Button)findViewById(R.id.btn_setsspwd);
		btn_Setpwd.setOnClickListener(this);
		btn_Setreso = (Button)findViewById(R.id.btn_setsreso);
		btn_Setreso.setOnClickListener(this);
		btn_Setreboot =(Button)findViewById(R.id.btn_reboot);
		btn_Setreboot.setOnClickListener(this);
		btn_Setclear = (Button)findViewById(R.id.btn_clear);
		btn_Setclear.setOnClickListener(this);
		
		// Asks the device for its configuration; the answer arrives later as a GET_INFO_DEVICE
		// broadcast handled by showSetting.
		getConfig();

		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				android.util.Log.d("size","onReceive action:"+action);
				// The three actions are distinct, so at most one branch runs per intent even
				// though this if is separate from the chain below.
				if (DISCONNECT_TO_DEVICE.equals(action)) {				
					NativeService.mConnect = false;
					toastShow(getApplicationContext().getString(R.string.camera_disconnect));
				}		
				if (SET_RESOLUTION_SUCCESS.equals(action)) {			
					toastShow(getApplicationContext().getString(R.string.resolution_set_ok));
				} else if (GET_INFO_DEVICE.equals(action)){
					String strdata = intent.getStringExtra("data");
					showSetting(strdata);
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DISCONNECT_TO_DEVICE);
		intentFilter.addAction(GET_INFO_DEVICE);
		intentFilter.addAction(SET_RESOLUTION_SUCCESS);
		// Because LINK_PERMISSION is passed, only broadcasters holding that permission can reach
		// this receiver.
		registerReceiver(mBroadcastReceiver, intentFilter, NativeService.LINK_PERMISSION, null);
		
		// Cached values are shown only while connected, so a disconnected screen keeps the layout
		// defaults.
		if(NativeService.mConnect){
			if(mresolution !=null && mresolution.length()>0){
				btn_Resolution.setText(mresolution);
			}
			if(mssid !=null && mssid.length()>0){
				mEdssid.setText(mssid);
			}
			if (mpwd != null && mpwd.length() > 0){
				mEdpwd.setText(mpwd);
			}
		}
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
	protected void onDestroy() {
		Log.i(TAG, "onDestroy++++++");
		if (mBroadcastReceiver != null) {
			// This pairs with registerReceiver in onCreate; without it the receiver would outlive
			// the activity.
			unregisterReceiver(mBroadcastReceiver);
		}
		super.onDestroy();
	}
	/**
	 * Left empty so the default back handling does nothing; back navigation is done in onKeyDown.
	 */
	public void onBackPressed() {

	}
	
    /**
     * Takes a View so it can serve as a click handler; it opens CamtriggaActivity and finishes
     * this screen rather than stacking on it.
     */
    public void backbuttonlistener (View target)
    {
        Intent intent = new Intent(this, CamtriggaActivity.class);
        startActivity(intent);
        finish();
    }

    public void backtextlayoutlistener (View target)
    {
        Intent intent = new Intent(this, CamtriggaActivity.class);
        startActivity(intent);
        finish();
    }
    private void showSetting(String value) {

		// Replies shorter than 20 characters are ignored, so no field changes.
		if (value.length() >= 20) {
			value = value.replace("\r", "");
			value = value.replace("\n", "");
			value = value.replace(" ", "");
			value = value.replace("{", "");
			value = value.replace("}", "");
			value = value.replace("]", "");

			// Example: {"info":[{"Ssid":"cam","Resolution":"1280*720"}]} becomes
			// "Ssid":"cam","Resolution":"1280*720" and splits on commas into one field per key.
			// Spaces inside values are dropped by the stripping above as well.
			value = value.replace("\"info\":[", "");
			String[] fields = value.split(",");
			for (int i = 0; i < fields.length; i++) {
				if(fields[i].contains("framerate")){
					// Only the text between the first and second colon is kept, so each matching
					// field must contain a colon.
					mframerate = fields[i].split(":")[1];
					// this screen shows no frame rate button
					if (button_framerate != null) {
						button_framerate.setText(mframerate);
					}
				}else if(fields[i].contains("Resolution")){
					mresolution = fields[i].split(":")[1];
					mresolution = mresolution.replace("\"", "");
					Log.i("ZXS","mresolution AA ="+mresolution);
					// Turns the device's "1280*720" form into the "1280x720" form used by
					// setResolution and setResolutionset.
					mresolution = mresolution.replace("*","x");
					btn_Resolution.setText(mresolution);
					NativeService.mPreviewResolution = mresolution;
				}
				// These are separate ifs, not part of the chain above, so each field is tested for
				// "Ssid" and "Password" as well.
				if(fields[i].contains("Ssid")){
					mssid =fields[i].split(":")[1];
					mssid = mssid.replace("\"", "");
					mEdssid.setText(mssid);
				}
				if(fields[i].contains("Password")){
					mpwd = fields[i].split(":")[1];
					mpwd = mpwd.replace("\"", "");
					mEdpwd.setText(mpwd);
				}
					
			}
		}

    }

	/**
	 * A single static Toast is reused, so a new message replaces the one on screen instead of
	 * queueing behind it.
	 */
	private void toastShow(String text) {
		if (mToast == null) {
			mToast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
		}
		mToast.show();
		
	}

	/**
	 * The handler is created with the activity on the main thread, so results posted from the
	 * worker thread in saveAndApply update views there.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_RESPONSE:
				// get http response
				String response = (String) msg.obj;
				showSetting(response);
				break;
			case SHOW_RESPONSE2:
				// get http response
				String response2 = (String) msg.obj;
				showsaveResult(response2);
				break;
			default:
				break;
			}
		}
	};
	
	private void showsaveResult(String value){
		
		// The response text is not read; any reply from the save request shows the same fixed
		// message.
		AlertDialog.Builder normalDia = new AlertDialog.Builder(this);
		normalDia.setMessage(getResources().getString(R.string.text_apply_result));

		normalDia.setPositiveButton(getResources().getString(R.string.text_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		AlertDialog normalDialog = normalDia.create();
		normalDialog.show();
	}
    private void saveAndApply() {

    	// The HTTP request blocks, so it runs off the main thread and hands its result back
    	// through mHandler.
    	new Thread(new Runnable() {
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				
				mssid = mEdssid.getText().toString().trim();
				mpwd = mEdpwd.getText().toString().trim();
				// The query takes the trimmed edit-field text plus the current mframerate and
				// mresolution.
				String url="http://192.168.168.1/goform/setDeviceInformation/?ssid="+mssid+"&password="+mpwd+"&framerate="+mframerate+"&resolution="+mresolution;
				// keep the Wi-Fi password out of the log
				Log.i(TAG, "saveAndApply\turl=" + url.replace("&password=" + mpwd, "&password=***"));
				HttpGet httpGet = new HttpGet(url);
				try {
					HttpResponse httpResponse = httpClient.execute(httpGet);
					// Only a 200 reply posts SHOW_RESPONSE2; other statuses and exceptions show
					// nothing to the user.
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String response = EntityUtils.toString(
								httpResponse.getEntity(), "utf-8");
						Message msg2 = new Message();
						msg2.what = SHOW_RESPONSE2;
						msg2.obj = response;
						mHandler.sendMessage(msg2);
						Log.i(TAG, "getSetting rsp ==" + response);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}).start();		
	}
    
    
    @Override
    protected void onResume() {
    	Log.v(TAG,"onResume");
    	super.onResume();
    	// Each time the screen comes forward it broadcasts RECONNECT_DEVICE_TCP.
    	Intent intent = new Intent(RECONNECT_DEVICE_TCP);
    	sendBroadcast(intent);
	}
    
    private void handSwitch(){

    }
    
    
    private void buttonFramerateFunction(){
    	// Maps the current rate to its list position, e.g. "25" gives 3; an unlisted value
    	// preselects "15" at index 1.
    	int index = 1;
    	if(mframerate.equals("10")) {
    		index = 0;
		} else if(mframerate.equals("15")) { 
			index = 1;
		} else if(mframerate.equals("20")) { 
			index = 2;
		} else if(mframerate.equals("25")) { 
			index = 3;
		} else if(mframerate.equals("30")) { 
			index = 4;
		}
    	new AlertDialog.Builder(this)
    	.setTitle(getResources().getString(R.string.text_framerate))
    	.setSingleChoiceItems(new String[]{
    			"10","15","20","25","30"}, index, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
					// The position picked maps back to the same list, e.g. 0 gives "10".
					if (which == 0) {
						mframerate = "10";
					}
					else if(which == 1) {
						mframerate = "15";
					}
					else if (which == 2) {
						mframerate = "20";
					}
					else if (which == 3) {
						mframerate = "25";
					}
					else if (which== 4)
					{
						mframerate ="30";
					}
				button_framerate.setText(mframerate);
				dialog.dismiss();
			}

		}).setNegativeButton(getResources().getString(R.string.text_cancel), null).show();
    }



    
	/**
	 * Each settings button maps to one command method; the resolution button only opens the
	 * picker, and btn_setsreso sends the choice.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_setssid:
			setWiFissid();
			break;
		case R.id.btn_setsspwd:
			setWiFipwd();
			break;
		case R.id.btn_resolution:		
			setResolution();
			break;
		case R.id.btn_setsreso:
			setResolutionset();
			break;
		case R.id.btn_reboot:
			setReboot();		
			break;
		case R.id.btn_clear:
			setclearpwd();		
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/** Close Activity */
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Log.d(TAG, "onKeyDown()");
			Intent intent = new Intent(this, CamtriggaActivity.class);
		        startActivity(intent);
		         finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	public void setWiFissid() {
		
		mssid = mEdssid.getText().toString().trim();
		mpwd = mEdpwd.getText().toString().trim();
		// When disconnected this only warns; the command is still broadcast below.
		if(!NativeService.mConnect){
			toastShow(getApplicationContext().getString(R.string.camera_disconnect));
		}
		// The SSID is required, and the password may be empty or at least 8 characters; a 1–7
		// character password is rejected.
		if(mssid.length()==0) {
			toastShow(getApplicationContext().getString(R.string.wifi_ssid_enter));
			return;
		} else if (mpwd.length()>0 && mpwd.length()<8) {
			toastShow(getApplicationContext().getString(R.string.wifi_pwd_8));
			return;
		} else {
			String msg="";
			// An empty password is sent as the literal "NONE", e.g. SSID "cam" with no password
			// sends "PASSWORD":"NONE".
			if (mpwd.length() >= 8) {
				msg ="{\"status\":\"0\",\"command\":\"11\",\"info\":[{\"SSID\":\""+jsonText(mssid)+"\",\"PASSWORD\":\""+jsonText(mpwd)+"\"}]}";
			} else {
				msg ="{\"status\":\"0\",\"command\":\"11\",\"info\":[{\"SSID\":\""+jsonText(mssid)+"\",\"PASSWORD\":\"NONE\"}]}";
			}
			Intent intent = new Intent(SEND_DATA_TO_DEVICE);
			intent.setPackage(getPackageName());
			intent.putExtra("data", msg);		
			sendBroadcast(intent);
		}
	}
	/** a value inside a JSON string: its quotes and backslashes escaped */
	private static String jsonText(String value) {
		// Backslashes are escaped first so the backslashes added for quotes are not doubled; a"b\
		// becomes a\"b\\.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	public void setWiFipwd() {
		mssid = mEdssid.getText().toString().trim();
		mpwd = mEdpwd.getText().toString().trim();
		if(!NativeService.mConnect){
			toastShow(getApplicationContext().getString(R.string.camera_disconnect));
		}
		// Here the password is required, with at least 8 characters, and an empty SSID is sent as
		// "NONE".
		if(mpwd.length() <8) {
			toastShow(getApplicationContext().getString(R.string.wifi_pwd_8));
		} else {
			String msg="";
			if(mssid.length()>0) {
				msg ="{\"status\":\"0\",\"command\":\"11\",\"info\":[{\"SSID\":\""+jsonText(mssid)+"\",\"PASSWORD\":\""+jsonText(mpwd)+"\"}]}";
			} else {
				msg ="{\"status\":\"0\",\"command\":\"11\",\"info\":[{\"SSID\":\"NONE\",\"PASSWORD\":\""+jsonText(mpwd)+"\"}]}";
			}

			Intent intent = new Intent(SEND_DATA_TO_DEVICE);
			intent.setPackage(getPackageName());
			intent.putExtra("data", msg);		
			sendBroadcast(intent);
		}
	}
	
	
    public void setResolution() {

    	int index = 1;
    	
    	// Both the "x" and the "*" forms are accepted; an unknown value preselects 1280x720.
    	if(mresolution.equals("640x480") || mresolution.equals("640*480")) {
    		index = 0;
		} else if(mresolution.equals("1280x720") || mresolution.equals("1280*720")) { 
			index = 1;
		} else if(mresolution.equals("1920x1080") || mresolution.equals("1920*1080")) { 
			index = 2;
		}else if(mresolution.equals("1600x1200") || mresolution.equals("1600*1200")) { 
			index = 3;
		}
    	new AlertDialog.Builder(this)
    	.setTitle(getResources().getString(R.string.text_resolution))
    	.setSingleChoiceItems(new String[]{
    			"640x480","1280x720","1920x1080","1600x1200"}, index, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						mresolution = "640x480";
					}
					else if(which == 1) {
						mresolution = "1280x720";
					}
					else if (which == 2) {
						mresolution = "1920x1080";
					}
					else if (which == 3) {
						mresolution= "1600x1200";
					}

				// Picking only updates mresolution and the button; setResolutionset sends it to
				// the device.
				btn_Resolution.setText(mresolution);
				dialog.dismiss();
			}

		}).setNegativeButton(getResources().getString(R.string.text_cancel), null).show();   	
    	// The dialog does not block, so this logs the value held before any choice is made.
    	Log.i("ZXS","mresolution AA ="+mresolution);

    }
	public void setResolutionset() {
		// This default is what gets sent when mresolution matches none of the four known sizes.
		String msg = "{\"status\":\"0\",\"command\":\"12\",\"info\":\"1280*720\"}";
		if(!NativeService.mConnect){
			toastShow(getApplicationContext().getString(R.string.camera_disconnect));
		}
    	
    	// Converts the "x" display form back to the device's "*" form, e.g. "1920x1080" sends
    	// "1920*1080".
    	if(mresolution.equals("640x480")){
    		msg ="{\"status\":\"0\",\"command\":\"12\",\"info\":\"640*480\"}";
    	}else if(mresolution.equals("1280x720")){
    		msg ="{\"status\":\"0\",\"command\":\"12\",\"info\":\"1280*720\"}";
    	} else if(mresolution.equals("1920x1080")){
    		msg ="{\"status\":\"0\",\"command\":\"12\",\"info\":\"1920*1080\"}";
    	} else if(mresolution.equals("1600x1200")){
    		msg ="{\"status\":\"0\",\"command\":\"12\",\"info\":\"1600*1200\"}";
    	}
		Intent intent = new Intent(SEND_DATA_TO_DEVICE);
		intent.putExtra("data", msg);		
		sendBroadcast(intent);

	}
	
	   public void setReboot() {
			// Command 13 asks the device to reboot; it is broadcast even when disconnected.
			String msg = "{\"status\":\"0\",\"command\":\"13\",\"info\":\"REBOOT\"}";
			if(!NativeService.mConnect){
				toastShow(getApplicationContext().getString(R.string.camera_disconnect));
			}
			
			Intent intent = new Intent(SEND_DATA_TO_DEVICE);
			intent.putExtra("data", msg);		
			sendBroadcast(intent);
        }
		public void setclearpwd(){
			// Command 14 is broadcast with "CLEAR" as its info; like reboot it is sent even when
			// disconnected.
			String msg = "{\"status\":\"0\",\"command\":\"14\",\"info\":\"CLEAR\"}";
			
			if(!NativeService.mConnect){
				toastShow(getApplicationContext().getString(R.string.camera_disconnect));
			}

			Intent intent = new Intent(SEND_DATA_TO_DEVICE);
			intent.putExtra("data", msg);	
			sendBroadcast(intent);
		}
	
		
	public void getConfig () {  	   	
		// Command 1 requests the configuration that returns as GET_INFO_DEVICE.
		String msg = "{\"status\":\"0\",\"command\":\"1\",\"info\":\"GET_CONF\"}";
		Intent intent = new Intent(SEND_DATA_TO_DEVICE);
		intent.putExtra("data", msg);
		sendBroadcast(intent);
	}
}
