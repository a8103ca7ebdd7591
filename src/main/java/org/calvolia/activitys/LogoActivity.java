/*
 * Launch screen that picks a link to the aircraft and then opens FlightActivity. onStart reads two
 * persisted flags. On first run it shows an install popup; otherwise it posts message 1 to
 * logoHandler, which calls findBluetoothBinded. That method reads the "pref_connection_type"
 * preference: for Wi-Fi it checks the network and jumps straight on; for Bluetooth it collects
 * matching bonded devices while a timer thread spins a scan icon and then posts message 2 to open
 * a picker. Pressing go in the picker sets goFlag, and the picker's dismiss listener starts
 * FlightActivity. Handler messages 5 to 8 drive the app update dialog, download progress and
 * install, and nearly all state lives in public static fields.
 */
package org.calvolia.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.MAVLink.Messages.ApmModes;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.calvolia.GcsApp;
import org.calvolia.MAVLink.MavLinkMsgHandler;
import org.calvolia.R;
import org.calvolia.RetrofitDownManager;
import org.calvolia.drone.variables.RC;
import org.calvolia.fragments.ConfigurationFragment;
import org.calvolia.games.set.CameraSurfaceView;
import org.calvolia.games.set.RunSurfaceView;
import org.calvolia.helpers.TTS;

public class LogoActivity extends Activity {

	/**
	 * Holds the application context, set in onCreate, so static methods such as init and the
	 * shared toast can use it without an activity instance.
	 */
	public static Context context;
	public static Resources resources;
	static Toast toast = null;

	public static ImageView logo_image, bluetooth_scan, bluetooth_scan0,
			gs_about;
	public static PopupWindow popupWindow, popupWindow1, popupWindow2;
	static Bitmap logo;
	static int w, h, w0, h0, w1, h1;
	static int densityDpi;
	/**
	 * scalef is the density factor 160/densityDpi; scales is the combined screen-fit factor
	 * computed by init.
	 */
	public static float scalef, scales;
	/**
	 * scales0 and scales1 start at 1 so that a pass which adjusts neither leaves their product
	 * unchanged.
	 */
	static float scales0 = 1;
	static float scales1 = 1;
	static int screenWidth;
	static int screenHeight;

	static float scaleWidth = 1;
	static float scaleHeight = 1;
	static Matrix matrix = new Matrix();
	static int xleft, xright, ytop, ybottom, xhalf, yhalf, hh;

	public static BluetoothAdapter mBluetoothAdapter;
	/**
	 * listItems and bindedDevices are parallel lists: entry i of one is the name of entry i of the
	 * other, because both are filled together in findBluetoothDevice and read by the same position
	 * in the picker.
	 */
	public static List<String> listItems = new ArrayList<String>();
	public static List<BluetoothDevice> bindedDevices = new ArrayList<BluetoothDevice>();
	public static BluetoothListAdapter mbluetoothListAdapters;
	public static String bluetooth_selected;
	public static BluetoothDevice bluetooth_device;
	public static ListView bluetooth_list;
	public static TextView bluetooth_item;
	public static Button bluetooth_go;

	/**
	 * Compared case-insensitively with the string form of each UUID a bonded device reports.
	 */
	private static final String UUID_SPP_DEVICE = "00001101-0000-1000-8000-00805F9B34FB";

	static public	RotateAnimation animation;
	/**
	 * Private return codes of getWifiStatus, separate from the WifiManager state constants it maps
	 * from.
	 */
	public static final int WIFI_STATE_DISABLED = 0x3001;
	public static final int WIFI_STATE_NOT_CONNECTED = 0x3002;
	public static final int WIFI_STATE_CONNECTED = 0x3003;
	/**
	 * The connected SSID must contain this substring for getWifiStatus to report
	 * WIFI_STATE_CONNECTED.
	 */
	public static final String WIFI_SSID_PERFIX = "WK";

	/**
	 * running keeps the timer thread looping; running0 stays true from the start of a Bluetooth
	 * search until message 2 arrives, and makes Back do nothing meanwhile.
	 */
	public static boolean wifiFlag = false;
	public static boolean running = false;
	public static boolean running0 = false;
	/**
	 * goFlag is set by the picker's go button and read when the picker closes; goFlag0 is set when
	 * a search fails, so the next long press on the logo opens FlightActivity with no device;
	 * firstFlag is persisted and false only until the first run completes.
	 */
	public static boolean goFlag = false, goFlag0 = false, firstFlag = false;
	public static int running_count = 0;

	/**
	 * init does its work only while this is true.
	 */
	public static boolean initFlag = true;
	/**
	 * Set by a second Back press within 2.5 s; onDestroy then frees shared resources and ends the
	 * process.
	 */
	public static boolean end = false;
	/**
	 * 0 or 1, chosen from substrings of the selected device name in the picker.
	 */
	public static int type = 0;

	RetrofitDownManager rftManager;
	ProgressDialog pd;

	@SuppressLint("HandlerLeak")
	Handler logoHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					// findBluetoothDevice throws UnknownHostException when there are no bonded
					// devices at all; it is only logged here.
					findBluetoothBinded();
					// Only already-bonded devices are listed, so any running discovery is stopped.
					if (mBluetoothAdapter != null)
						mBluetoothAdapter.cancelDiscovery();
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				if (animation != null) {
					animation.cancel();
					bluetooth_scan.clearAnimation();
				}
				bluetooth_scan0.setVisibility(View.GONE);
				bluetooth_scan.setVisibility(View.GONE);
				// The picker opens only when a device matched, and not while the about window
				// (popupWindow1) is showing; that window's dismiss listener opens the picker
				// later.
				if (listItems.size() >= 1) {
					if (popupWindow1 != null) {
						if (!popupWindow1.isShowing())
							showBlueToothWindow();
					} else
						showBlueToothWindow();
				}
				running0 = false;
				break;
			case 3:
				Intent intent = new Intent(LogoActivity.this,
						FlightActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.viewshow, R.anim.viewhidden);
				break;
			case 4:
				showAppWindow();
				break;
			case 5:
				showUpdataDialog((String) msg.obj);
				break;
			case 6:
				// Messages 6 to 8 use pd, which exists only after downLoadApk has run.
				pd.setMax(msg.arg1);
				break;
			case 7:
				pd.setProgress(msg.arg1);
				break;
			case 8:
				pd.dismiss();
				installApk((String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getApplicationContext();
		resources = context.getResources();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Screen size feeds init's logo scaling and the sizes and positions of every popup.
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		densityDpi = dm.densityDpi; // screen density in dpi
		setContentView(R.layout.logo);
		// Must run before the update check below, since it loads firstFlag and
		// ConfigurationFragment.updateFlag.
		getPreferences();
		// pd is still null here; downLoadApk creates it later.
		rftManager = new RetrofitDownManager(context, logoHandler, pd);
		rftManager.getVersion();
		// File and update downloads happen only when updates are enabled and this is not the first
		// run.
		if (ConfigurationFragment.updateFlag && firstFlag) {
			rftManager.doGetFile();
			rftManager.doGetUpdate();
		}
		init();
		// Static fields outlive an activity instance, so the link state is reset on each creation.
		wifiFlag = false;
		running = false;
		running0 = false;
		goFlag = false;
		goFlag0 = false;
		bluetooth_device = null;
		type = 0;
		logo_image = (ImageView) findViewById(R.id.logo_image);
		logo_image.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// A long press on the logo shows the install popup on first run, opens
				// FlightActivity after a failed search, and otherwise reopens the picker if
				// devices were found.
				if (firstFlag) {
					if (goFlag0) {
						logoHandler.sendEmptyMessage(3);
						goFlag0 = false;
					} else {
						if (listItems.size() >= 1) {
							if (popupWindow1 != null) {
								if (!popupWindow1.isShowing())
									showBlueToothWindow();
							} else
								showBlueToothWindow();
						}
					}
				} else {
					showAppWindow();
				}
				return true;
			}
		});
		gs_about = (ImageView) findViewById(R.id.gs_about);
		gs_about.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showAboutWindow();
			}
		});
		bluetooth_scan0 = (ImageView) findViewById(R.id.bluetooth_scan0);
		bluetooth_scan0.setVisibility(View.INVISIBLE);
		bluetooth_scan = (ImageView) findViewById(R.id.bluetooth_scan);
		bluetooth_scan.setVisibility(View.INVISIBLE);
		// Turns the scan icon about its own centre once per second, repeating without end (count
		// -1) at constant speed, until message 2 cancels it.
		animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(1000);
		animation.setRepeatCount(-1);
		animation.setFillAfter(false);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);

		// Resets shared flags in other classes to their starting values before a new link is made.
		TTS.connectFlag = false;
		MavLinkMsgHandler.remoterFlag = false;
		MavLinkMsgHandler.controlFlag = false;
		MavLinkMsgHandler.remoter_check = true;
		RC.rcFlag = false;
		MavLinkMsgHandler.firstFlag = true;
		MavLinkMsgHandler.secondFlag = true;
		TTS.item_no = -1;
		org.calvolia.drone.variables.State.mode = ApmModes.UNKNOWN;
	}

	/**
	 * Hands the downloaded file to the system with a VIEW intent and the package-archive MIME
	 * type, which opens the platform installer; NEW_TASK lets it start as its own task.
	 */
	protected void installApk(String filePath) {

		File file = new File(filePath);
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(
				Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);

	}

	/**
	 * Asks whether to upgrade; "Yes" sits in the negative button slot and starts downLoadApk,
	 * while "Cancel" only closes the dialog.
	 */
	private void showUpdataDialog(String msg) {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("Version Upgrade!");
		builer.setMessage(msg);

		// 当点确定按钮时从服务器上下载 新的apk 然后安装
		builer.setNegativeButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				downLoadApk();
				// in background to download
			}
		});
		builer.setPositiveButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog dialog = builer.create();
		dialog.show();
	}

	/**
	 * pd must exist before doGetApk, because messages 6 to 8 update it; the format shows current
	 * and total kilobytes.
	 */
	protected void downLoadApk() {
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("downloading");
		pd.setProgressNumberFormat("%1d kb/%2d kb");
		pd.show();
		rftManager.doGetApk();
	}

	/**
	 * When the about window closes, first run shows the install popup, otherwise the picker
	 * reopens if devices were found.
	 */
	public class OnDismissListen0 implements OnDismissListener {
		@Override
		public void onDismiss() {
			if (!firstFlag)
				showAppWindow();
			else if (listItems.size() >= 1)
				showBlueToothWindow();
		}
	}

	/**
	 * Closing the install popup on first run marks first run done and starts the device search, so
	 * the popup leads into the search exactly once.
	 */
	public class OnDismissListen1 implements OnDismissListener {
		@Override
		public void onDismiss() {
			if (!firstFlag) {
				firstFlag = true;
				logoHandler.sendEmptyMessage(1);
			}
		}
	}

	public void showAboutWindow() {
		View viewc = this.getLayoutInflater().inflate(R.layout.help, null);
		// The about window covers the whole screen; the empty background drawable lets Back and
		// outside touches dismiss it.
		popupWindow1 = new PopupWindow(viewc, screenWidth, screenHeight);
		popupWindow1.setFocusable(true);
		popupWindow1.setOutsideTouchable(true);
		popupWindow1.setBackgroundDrawable(new BitmapDrawable());
		popupWindow1.setAnimationStyle(R.style.ViewHiddenAnimation);
		popupWindow1.showAtLocation(viewc, Gravity.NO_GRAVITY, 0, 0);
		popupWindow1.update();
		popupWindow1.setOnDismissListener(new OnDismissListen0());
	}

	public void showAppWindow() {
		View viewc = this.getLayoutInflater().inflate(R.layout.install, null);
		// Half the screen in each direction, centred.
		popupWindow2 = new PopupWindow(viewc, screenWidth / 2, screenHeight / 2);
		popupWindow2.setFocusable(true);
		popupWindow2.setOutsideTouchable(true);
		popupWindow2.setBackgroundDrawable(new BitmapDrawable());
		popupWindow2.setAnimationStyle(R.style.PopupDownUpAnimation);
		popupWindow2.showAtLocation(viewc, Gravity.CENTER, 0, 0);
		popupWindow2.update();
		popupWindow2.setOnDismissListener(new OnDismissListen1());
	}

	/**
	 * Scales both axes by the same factor, so 200x100 at 0.5 becomes 100x50. Uses the shared
	 * static matrix, reset first.
	 */
	public static Bitmap ToFit(Bitmap bitmap, float scale) {
		// 获得图片的宽高
		int bmpWidth = bitmap.getWidth();
		int bmpHeight = bitmap.getHeight();

		matrix.reset();
		// 缩放图片动作
		matrix.setScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight,
				matrix, true);
	}

	/**
	 * Stretches each axis to the screen size independently, so aspect ratio is not kept: 500x250
	 * on a 1000x600 screen uses ratios 2 and 2.4 and gives 1000x600.
	 */
	public static Bitmap BitmapFit(Bitmap bitmap) {
		// 获得图片的宽高
		int bmpWidth = bitmap.getWidth();
		int bmpHeight = bitmap.getHeight();
		float wRatio = 1.00f * screenWidth / bmpWidth;
		float hRatio = 1.00f * screenHeight / bmpHeight;
		matrix.reset();
		// 缩放图片动作
		matrix.setScale(wRatio, hRatio);
		return Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight,
				matrix, true);
	}

	/**
	 * Decodes the logo, scales it for density, fits it to the screen in up to two passes, then
	 * stretches it to full screen. Only the factors scalef, scales and scales0 are kept, because
	 * the bitmap is recycled at the end.
	 */
	public static void init() {
		if (initFlag) {
			logo = BitmapFactory.decodeResource(resources, R.drawable.logo);
			w = logo.getWidth();
			h = logo.getHeight();
			// Both branches give 160/densityDpi, for example 0.5 at 320 dpi.
			if (densityDpi > 160)
				scalef = 160 / (float) densityDpi;
			else
				scalef = 160 / (float) densityDpi;

			logo = ToFit(logo, scalef);
			w = logo.getWidth();
			h = logo.getHeight();

			// When the logo fits, it is scaled on the axis with the smaller gap: a 640x480 logo on
			// 1280x720 has gaps 640 and 240, so the height is used and 720/480 = 1.5 gives
			// 960x720.
			if ((w <= screenWidth) && (h <= screenHeight)) {
				if (Math.abs(screenWidth - w) <= Math.abs(screenHeight - h))
					scales0 = scaleWidth * screenWidth / w;
				else
					scales0 = scaleHeight * screenHeight / h;
			}
			// When the logo overflows either axis, the axis with the larger gap decides: 1600x800
			// on 1280x720 has gaps 320 and 80, so 1280/1600 = 0.8 gives 1280x640.
			if ((w > screenWidth) || (h > screenHeight)) {
				if (Math.abs(screenWidth - w) >= Math.abs(screenHeight - h))
					scales0 = scaleWidth * screenWidth / w;
				else
					scales0 = scaleHeight * screenHeight / h;
			}

			logo = ToFit(logo, scales0);
			w = logo.getWidth();
			h = logo.getHeight();
			// A second pass runs only if the first still overflows; otherwise scales1 keeps its
			// current value.
			if ((w > screenWidth) || (h > screenHeight)) {
				if (Math.abs(screenWidth - w) >= Math.abs(screenHeight - h))
					scales1 = scaleWidth * screenWidth / w;
				else
					scales1 = scaleHeight * screenHeight / h;
			}
			// scales is the pure screen-fit factor; scales0 is then overwritten to include
			// density, for example scalef 0.5, scales0 1.5 and scales1 1 give scales 1.5 and
			// scales0 0.75.
			scales = scales0 * scales1;
			scales0 = scales0 * scales1 * scalef;
			logo = BitmapFit(logo);
			w = logo.getWidth();
			h = logo.getHeight();
			initFlag = true;
			picRecycle();
		}
	}

	/**
	 * One Toast is reused, so a new message replaces the shown text instead of queueing behind it.
	 */
	public void showToast(String msg) {
		if (toast == null) {
			toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
		} else
			toast.setText(msg);
		toast.show();
	}

	/**
	 * Reads the lowest byte first, matching DhcpInfo's byte order: 0x0100A8C0 gives 192.168.0.1.
	 */
	public static String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + ((i >> 24) & 0xFF);
	}

	/**
	 * Enabling, disabling and unknown states count as disabled; an enabled radio is only
	 * "connected" if the SSID and DHCP server checks below both pass.
	 */
	public int getWifiStatus() {
		int status = WIFI_STATE_DISABLED;
		String SSID;
		WifiManager mWifiMng = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		switch (mWifiMng.getWifiState()) {
		case WifiManager.WIFI_STATE_DISABLING:
		case WifiManager.WIFI_STATE_DISABLED:
		case WifiManager.WIFI_STATE_ENABLING:
		case WifiManager.WIFI_STATE_UNKNOWN:
			status = WIFI_STATE_DISABLED;
			break;
		case WifiManager.WIFI_STATE_ENABLED:
			status = WIFI_STATE_NOT_CONNECTED;
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo.State wifiState = connectivityManager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();
			if (NetworkInfo.State.CONNECTED == wifiState) {
				WifiInfo info = mWifiMng.getConnectionInfo();
				if (info != null) {
					SSID = info.getSSID();
					if (SSID != null && SSID.length() > 0) {
						if (SSID.contains(WIFI_SSID_PERFIX)) {
							status = WIFI_STATE_CONNECTED;
						}
					}
				}
				DhcpInfo dhcpInfo = mWifiMng.getDhcpInfo();
				try {
					InetAddress serverIp = InetAddress.getByName(intToIp(dhcpInfo.serverAddress));
					if (status == WIFI_STATE_CONNECTED) {
						// InetAddress.toString gives "host/address"; a numeric lookup has an empty
						// host, hence the leading slash. A failed SSID check is never raised to
						// connected here.
						if (serverIp.toString().equals("/192.168.10.1")) {
							status = WIFI_STATE_CONNECTED;
						} else
							status = WIFI_STATE_NOT_CONNECTED;
					}
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
			}
			break;
		}

		return status;
	}

	/**
	 * Resets the link flags and reads the preferred link type, defaulting to Bluetooth. Every
	 * failure path sets goFlag0 instead of throwing, except when no device is bonded at all.
	 */
	public void findBluetoothBinded() throws UnknownHostException, IOException {
		running_count = 0;
		wifiFlag = false;
		running = false;
		running0 = false;
		goFlag = false;
		goFlag0 = false;

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext());
		String connectionType = settings.getString("pref_connection_type",
				"BLUETOOTH");

		if (connectionType.equals("BLUETOOTH")) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter == null) {
				System.out.println("Null adapters");
				showToast("Bluetooth adapter is null");
				if (TTS.languageFlag == 1)
					GcsApp.tts.speak("bluetooth adapter is null");
				else
					GcsApp.tts.speak("蓝牙适配器失效");
				goFlag0 = true;
			} else if (!mBluetoothAdapter.isEnabled()) {
				// Bluetooth is disabled
				showToast("Bluetooth adapter isn't enabled");
				if (TTS.languageFlag == 1)
					GcsApp.tts.speak("bluetooth adapter isn't enabled");
				else
					GcsApp.tts.speak("蓝牙开关未打开");
				goFlag0 = true;
			} else {
				if (listItems != null && !listItems.isEmpty()) {
					listItems.clear();
				}
				bindedDevices.clear();
				running_count = 0;
				running = true;
				running0 = true;
				// Timer thread: loops with 1 s sleeps while running, stopping at count 6.
				// findBluetoothDevice usually clears running at once, so the loop ends after one
				// sleep; a count below 2 adds 2 s, giving roughly 3 s of animation before message
				// 2.
				new Thread() {
					public void run() {
						while (running) {
							try {
								running_count++;
								if (running_count < 6)
									sleep(1000);
								else {
									running = false;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (running_count < 2) {
							try {
								sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						logoHandler.sendEmptyMessage(2);
					}
				}.start();
				// Runs on the UI thread, so the icons spin until message 2 hides them.
				bluetooth_scan0.setVisibility(View.VISIBLE);
				bluetooth_scan.setVisibility(View.VISIBLE);
				bluetooth_scan.setAnimation(animation);
				findBluetoothDevice();
			}
		} else if (connectionType.equals("WIFI")) {
			// Wi-Fi skips the picker: FlightActivity starts at once when getWifiStatus reports
			// connected.
			if (getWifiStatus() == WIFI_STATE_CONNECTED) {
				wifiFlag = true;
				Intent intent = new Intent(this, FlightActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.viewshow, R.anim.viewhidden);
			} else {
				showToast("No appropriate Wifi Module found");
				if (TTS.languageFlag == 1)
					GcsApp.tts.speak("no appropriate wifi module found");
				else
					GcsApp.tts.speak("未发现匹配的WiFi模块");
				goFlag0 = true;
				wifiFlag = false;
			}
		}
	}

	@SuppressLint("NewApi")
	public void findBluetoothDevice() throws UnknownHostException {
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
				.getBondedDevices();
		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {

				// getUuids can return null when the device has no cached UUIDs; such devices are
				// skipped.
				ParcelUuid[] ParcelUuids = device.getUuids();
				if (ParcelUuids != null) {
					for (ParcelUuid id : ParcelUuids) {

						if (id.toString().equalsIgnoreCase(UUID_SPP_DEVICE)) {
							System.out.println(">> Selected: "
									+ device.getName() + " Using: "
									+ id.toString());
							String string_name = device.getName();
							// Besides the UUID, the name must contain one of four fixed
							// substrings; matches go into both parallel lists at the same
							// position.
							if (string_name.contains("walkera")
									|| string_name.contains("Walkera")
									|| string_name.contains("wk-bt")
									|| string_name.contains("WK-BT")) {
								listItems.add(string_name);
								bindedDevices.add(device);
							}
						}
					}
				}
			}
			// Bonded devices exist but none matched, so the failure is announced and goFlag0 is
			// set.
			if (listItems.size() < 1) {
				showToast("No appropriate Bluetooth Device found");
				if (TTS.languageFlag == 1)
					GcsApp.tts.speak("no appropriate bluetooth device found");
				else
					GcsApp.tts.speak("未发现匹配的蓝牙设备");
				goFlag0 = true;
			}
			running = false;
		} else {
			running = false;
			showToast("No Bluetooth Device found");
			if (TTS.languageFlag == 1)
				GcsApp.tts.speak("no bluetooth device found");
			else
				GcsApp.tts.speak("未发现蓝牙设备");
			goFlag0 = true;
			// running is already false, so the timer thread still posts message 2 after this throw
			// reaches logoHandler.
			throw new UnknownHostException("No Bluetooth Device found");
		}
	}

	/**
	 * Builds the picker over listItems, preselects entry 0, and ties row taps and the go button to
	 * the shared selection fields.
	 */
	public void showBlueToothWindow() {
		View viewll = this.getLayoutInflater()
				.inflate(R.layout.bluetoothlist, null);
		bluetooth_list = (ListView) viewll.findViewById(R.id.poyline_list);
		bluetooth_item = (TextView) viewll.findViewById(R.id.bluetooth_item);
		bluetooth_go = (Button) viewll.findViewById(R.id.bluetooth_go);
		mbluetoothListAdapters = new BluetoothListAdapter(this, listItems);
		bluetooth_list.setAdapter(mbluetoothListAdapters);
		goFlag = false;
		bluetooth_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				bluetooth_selected = listItems.get(position);
				bluetooth_device = bindedDevices.get(position);
				bluetooth_item.setText(bluetooth_selected);
				// Names with the first pair of substrings give type 0; all others give 1.
				if (bluetooth_selected.contains("walkera")
						|| bluetooth_selected.contains("Walkera"))
					type = 0;
				else if (bluetooth_selected.contains("wk-bt")
						|| bluetooth_selected.contains("WK-BT"))
					type = 1;
				else
					type = 1;
			}
		});
		bluetooth_go.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// goFlag must be set before dismiss, because OnDismissListen reads it during
				// dismissal.
				goFlag = true;
				popupWindow.dismiss();
			}
		});
		if (listItems.size() >= 1) {
			bluetooth_list.setSelection(0);
			bluetooth_selected = listItems.get(0);
			bluetooth_device = bindedDevices.get(0);
			bluetooth_item.setText(bluetooth_selected);
			if (bluetooth_selected.contains("walkera")
					|| bluetooth_selected.contains("Walkera"))
				type = 0;
			else if (bluetooth_selected.contains("wk-bt")
					|| bluetooth_selected.contains("WK-BT"))
				type = 1;
			else
				type = 1;
		}
		int h = screenHeight / 2;
		int w = screenWidth / 3;
		// A third of the width and half the height, placed at (width/3, height/4), so it spans the
		// middle third across and the middle half down.
		popupWindow = new PopupWindow(viewll, w, h);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PopupDownUpAnimation);
		popupWindow.showAtLocation(viewll, Gravity.NO_GRAVITY,
				screenWidth / 3, screenHeight / 4);
		popupWindow.update();
		popupWindow.setOnDismissListener(new OnDismissListen());
	}

	/**
	 * Starts FlightActivity only when the go button caused the dismissal, clearing goFlag first;
	 * closing by Back or an outside touch leaves goFlag false and stays on this screen.
	 */
	public class OnDismissListen implements OnDismissListener {
		@Override
		public void onDismiss() {

			if (listItems != null) {
				if (listItems.size() >= 1) {
					if (goFlag) {
						goFlag = false;
					Intent intent = new Intent(LogoActivity.this,
							FlightActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.viewshow,
							R.anim.viewhidden);
				}
				}
				else
					if (goFlag) {
						goFlag = false;
					Intent intent = new Intent(LogoActivity.this,
							FlightActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.viewshow,
							R.anim.viewhidden);
				}
			}
		}
	}

	public class AnimationListen implements AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			Intent intent = new Intent(LogoActivity.this, FlightActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.viewshow, R.anim.viewhidden);
		}
	}

	/**
	 * Time of the last Back press that was consumed, for the 2.5 s double-press exit.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		// Back first cancels any apk download. It closes an open picker, does nothing during a
		// scan, and otherwise needs a second press within 2.5 s; that press sets end and falls
		// through to default handling, which finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (RetrofitDownManager.apkDownFlag) {
				RetrofitDownManager.apkDownFlag = false;
				rftManager.endCall();
				showToast("Cancel Download!");
			}
			if (popupWindow != null) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
					return true;
				} else {
					if ((System.currentTimeMillis() - exitTime) > 2500) {
						exitTime = System.currentTimeMillis();
						return true;
					} else
						end = true;
				}
			} else {
				if (running0)
					return true;
				else {
					if ((System.currentTimeMillis() - exitTime) > 2500) {
						exitTime = System.currentTimeMillis();
						return true;
					} else
						end = true;
				}
			}
		}
		return super.onKeyDown(keyCode, e);
	}

	public static void picRecycle() {
		if (logo != null) {
			logo.recycle();
			logo = null;
		}
	}

	public void getPreferences() {
		// Defaults are firstFlag false and updateFlag true when nothing has been saved yet.
		SharedPreferences settings = getSharedPreferences("backup_cfg0",
				MODE_PRIVATE);
		firstFlag = settings.getBoolean("firstFlag", false);
		ConfigurationFragment.updateFlag = settings.getBoolean("updateFlag",
				true);
	}

	public void savePreferences() {
		SharedPreferences settings = getSharedPreferences("backup_cfg0",
				MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putBoolean("firstFlag", firstFlag);
		editor.putBoolean("updateFlag", ConfigurationFragment.updateFlag);
		// commit writes synchronously, so the values are stored before the activity finishes in
		// onStop.
		editor.commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// On first run the install popup appears after a 1 s delay, posted from a background
		// thread through logoHandler; otherwise the device search starts right away.
		if (!firstFlag) {
			new Thread() {
				public void run() {
					try {
						sleep(1000);
						logoHandler.sendEmptyMessage(4);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			if (!firstFlag)
				firstFlag = true;
			logoHandler.sendEmptyMessage(1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the timer loop and closes the picker. First run is marked done and saved, and the
		// activity finishes itself, so every return to this screen builds a new instance.
		running = false;
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		if (!firstFlag)
			firstFlag = true;
		savePreferences();
		System.gc();
		System.runFinalization();
		this.finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		System.gc();
		System.runFinalization();
		// Only after the double-press exit: the mission database is closed, map and surface images
		// are released, and the process is ended.
		if (end) {
			end = false;
			picRecycle();
			GcsApp.missionSqlite.Close();
			if (FlightActivity.mapFragment != null) {
				FlightActivity.mapFragment.mMap.clear();
				picRecycle();
				RunSurfaceView.picRecycle();
				CameraSurfaceView.picRecycle();
			}
			System.gc();
			System.runFinalization();
			android.os.Process.killProcess(android.os.Process.myTid());
		}
	}
}
