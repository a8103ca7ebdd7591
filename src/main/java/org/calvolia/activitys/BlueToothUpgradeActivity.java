/*
 * Lets the user pick a .bin image from the gcs/BlueTooth folder on external storage and send it to
 * a module over the current Bluetooth link, using 133-byte packets that carry a CRC. onResume
 * starts one worker thread through readFile when the link is Bluetooth and connected. The worker
 * first reads a firmware-info packet, then idles until the write button clears completeFlag1, then
 * sends the selected file. The worker and the UI share static fields: volatile flags for the
 * session phase, readData and xBuf for replies and packets, task_count as a 200 ms tick counter,
 * and file_buf and file_length for the image. The worker reports progress and results to the UI
 * thread by posting codes to toastHandler.
 */
package org.calvolia.activitys;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.calvolia.GcsApp;
import org.calvolia.R;
import org.calvolia.activitys.helpers.SuperUI;
import org.calvolia.connection.BluetoothConnection;
import org.calvolia.file.FileManager;
import org.calvolia.file.FileStream;
import org.calvolia.helpers.TTS;
import org.calvolia.service.MAVLinkClient;
import org.calvolia.service.MAVLinkService;

@SuppressLint("HandlerLeak")
public class BlueToothUpgradeActivity extends SuperUI {

	static Spinner file_Spinner;
	public static ArrayAdapter<String> file_adapter;
	static TextView file_size;
	static TextView module_name;
	static Button firmware_info;
	public ProgressDialog pd;
	/**
	 * Names of the non-empty .bin files found by inflateListView, or one placeholder entry when
	 * there are none; spinner positions index into it.
	 */
	public static String[] write_item;
	static Button write_btn;

	/**
	 * Raised by the timer task once every TIMEOUT_ONE_BYTE ms (200) and zeroed by the worker
	 * whenever progress is made; the timeouts compare against it, so 300 ticks is about 60 s.
	 */
	public static int task_count = 0;
	public static TimerTask task;
	public static Timer timer;

	/**
	 * Percentage of the image sent so far, written by the worker and read by the handler for
	 * message 2.
	 */
	public static int progressing = 0;
	/* 已是否要写入文件并且路径文件存在 */
	public static boolean writeFlag = false;
	/* 路径 */
	private static String path;
	/* 文件长度 */
	public static int file_length = 0;
	/* 文件内容 */
	public static byte[] file_buf;
	/**
	 * Result of XModemCalculateCRC, kept in the low 16 bits.
	 */
	public static int crc = 0;
	/* current activity instance */
	public static BlueToothUpgradeActivity blueToothUpgradeActivity;

	static Toast toast = null;

	/**
	 * Message codes: 2 progress, 3 close dialog, 4 retry failure, 5 timeout, 6 finish, each of 4 to
	 * 6 stopping the timer once the session has ended, 7 show firmware info.
	 */
	Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 2 moves the bar; if the user dismissed the dialog, a toast shows that the
			// transfer is still running.
			case 2:
				updateWriteProgress(progressing);
				if (pd != null) {
					if (!pd.isShowing()) {
						showToast("BlueTooth Upgrading...!");
					}
				}
				break;
			case 3:
				completeWriteProgress();
				break;
			case 4:
				showToast("Try Writing Many Times Failed!");
				completeWriteProgress();
				// The worker goes on with the timer after these messages; it is stopped only once
				// the session has ended.
				if (!upgrading) {
					resetTimer();
				}
				break;
			case 5:
				showToast("Writing Time Out!");
				if (!upgrading) {
					resetTimer();
				}
				break;
			case 6:
				completeWriteProgress();
				if (!upgrading) {
					resetTimer();
				}
				break;
			// Message 7 takes the module name as the text between the first ':' and the first '_',
			// so ab:MOD_1.0 gives MOD; with no ':' it starts at index 0, and with no '_' after
			// that point the name stays empty.
			case 7:
				String firm = "";
				if (firmware_information.length() > 2) {
					int start_index = firmware_information.indexOf(":") + 1;
					int end_index = firmware_information.indexOf("_");
					if (end_index > start_index) {
						firm = firmware_information.substring(start_index,
								end_index);
					}
				}
				module_name.setText(firm);
				module_name.setVisibility(View.VISIBLE);
				firmware_info.setText(firmware_information);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Text from the info packet up to its first zero byte, written by the worker before it posts
	 * message 7.
	 */
	public static String firmware_information = "";

	public static final int BUFFER_SIZE = 128;
	public static final int PACKET_SIZE = BUFFER_SIZE + 5;
	/**
	 * Packet layout: [0] header or the last reply byte, [1] packet number, [2] its complement,
	 * [3..130] 128 data bytes, [131] CRC high byte, [132] CRC low byte.
	 */
	public static byte[] xBuf = new byte[PACKET_SIZE];
	public static byte[] file_name = new byte[BUFFER_SIZE];
	/**
	 * Number of data bytes that XModemCalculateCRC covers, starting at xBuf[3].
	 */
	public static short uLength = BUFFER_SIZE;
	public static boolean writeFlag00 = false;
	/**
	 * In the info phase, stops resending D once the '>' prompt has been seen; in the write phase,
	 * marks that the module answered C and packets may be sent.
	 */
	public static volatile boolean upgradFlag0 = false;
	/**
	 * Set once the info request has been sent, while the worker waits for the info packet.
	 */
	public static volatile boolean upgradFlag1 = false;
	/**
	 * Set when the info phase or a transfer has ended; the write button acts only while it is set,
	 * and clears it to start a transfer.
	 */
	public static volatile boolean completeFlag1 = false;
	public static byte XMODEM_NUL = 0x00;
	public static byte XMODEM_SOH = 0x01;
	public static byte XMODEM_STX = 0x02;
	public static byte XMODEM_EOT = 0x04;
	public static byte XMODEM_ACK = 0x06;
	public static byte XMODEM_NAK = 0x15;
	public static byte XMODEM_CAN = 0x18;
	public static byte XMODEM_EOF = 0x1A;
	public static String XMODEM_RWC = "C";
	public static String XMODEM_CMD = ">";
	// 同步等待计数
	public static short TIMEOUT_TXCNT_C =300; 
	// 接受接收一个字符超时时间 ms;
	public static short TIMEOUT_ONE_BYTE = 200; 
	//等待接受的次数(批)
	public static byte TIMEOUT_RETRY = 40;   
	// 无异常结束
	public static byte RTN_NORMAL_END = 0x00; 
	// 同步错误
	public static byte RTN_SYNC_ERROR = 0x01; 
	// 用户取消
	public static byte RTN_USER_CANCEL = 0x02; 
	// 重发过多
	public static byte RTN_RETRY_ERROR = 0x03; 
	// 接受到取消
	public static byte RTN_RECV_CANCEL = 0x04; 
	// 超时错误
	public static byte RTN_TIME_OUT = 0x05;

	public static byte[] xmodem_rwc;
	public static byte[] xmodem_cmd;
	public static volatile boolean bluetooth_upgrading = false;

	/**
	 * True while a worker session exists; readFile starts a thread only when it is false, and the
	 * worker's outer loop runs while it stays true.
	 */
	public static volatile boolean upgrading = false;
	/**
	 * Keeps the worker's current phase loop running; clearing it makes the worker leave that
	 * phase.
	 */
	public static volatile boolean upgradFlag = false;

	/**
	 * Latest reply from the module; the worker takes it and sets it back to null, so null means
	 * nothing new has arrived.
	 */
	public static volatile byte[] readData = new byte[PACKET_SIZE];

	public static boolean running = false;

	/******************************Super Ui***************************************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_upgrade);
		
		CreateWriteFileDir();
		
		// file_size must be looked up before inflateListView runs, because that method may hide it
		// when no file is listed.
		file_size = (TextView) findViewById(R.id.file_size);

		inflateListView();

		file_Spinner = (Spinner) findViewById(R.id.file_Spinner);

		file_adapter = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item0, write_item);
		file_adapter.setDropDownViewResource(R.layout.spinner_drop_down0);
		file_Spinner.setAdapter(file_adapter);
		file_Spinner.setSelection(0);

		showFileSize(0);

		file_Spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				showFileSize(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		file_Spinner.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

		module_name = (TextView) findViewById(R.id.module_name);
		module_name.setVisibility(View.GONE);

		firmware_info = (Button) findViewById(R.id.firmware_info);
		
		write_btn = (Button) findViewById(R.id.write_btn);
		write_btn.setTextColor(0xFFFF8000);
		write_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				write_btn.setTextColor(0xFFFF8000);
				// Presses are ignored unless a worker session is running.
				if (!upgrading) {
					return;
				}
				if (MAVLinkService.connectTypeFlag == MAVLinkService.BLUETOOTH
						&& MAVLinkClient.isConnected()) {
					// Clearing completeFlag1 after the dialog opens lets the worker leave its idle
					// wait and begin the write handshake.
					if (completeFlag1) {
						int postion = file_Spinner.getSelectedItemPosition();
						String file_path = path + write_item[postion];
						String write_file = write_item[postion];
						// With no file listed there is none to load, and the placeholder is
						// answered below.
						if (writeFlag && !openFile(file_path)) {
							showToast("File load failed!");
						} else {
							// Both placeholder spellings from inflateListView match here, since
							// the comparison ignores case.
							if (write_file
									.equalsIgnoreCase("No file for upgrade")) {
								showToast("No file for upgrade!");
							} else {
								writeProgressStart();
								completeFlag1 = false;
							}
						}
					}
				} else {
					showToast("Please connect BlutTooth module effectively!");
				}
			}
		});

		// Static fields outlive the activity, so session state left by an earlier instance is
		// cleared here.
		firmware_information = "";
		upgrading = false;
		upgradFlag = false;
		upgradFlag0 = false;
		upgradFlag1 = false;
		completeFlag1 = false;
		task_count = 0;
		readData = null;
		// Each string is one ASCII character, so only index 0 of these arrays is compared with
		// reply bytes.
		xmodem_rwc = XMODEM_RWC.getBytes();
		xmodem_cmd = XMODEM_CMD.getBytes();
		blueToothUpgradeActivity = this;
		bluetooth_upgrading = true;
		running = true;
	}

	/**
	 * Static reset of the session flags and the button colour that works without an activity
	 * instance; it leaves the timer and any progress dialog as they are.
	 */
	public static void recover() {
		upgrading = false;
		upgradFlag = false;
		upgradFlag0 = false;
		upgradFlag1 = false;
		completeFlag1 = false;
		if (write_btn != null){
			write_btn.setTextColor(0xFFFF8000);
		}
	}
	@Override
	public void onResume() {
		super.onResume();

		runningFlag = false;
		task_count = 0;
		// The list is rebuilt on each resume so that files copied in while paused show up.
		inflateListView();
		file_adapter = new ArrayAdapter<String>(this,R.layout.simple_spinner_item0, write_item);
		file_adapter.setDropDownViewResource(R.layout.spinner_drop_down0);
		file_Spinner.setAdapter(file_adapter);
		file_Spinner.setSelection(0);
		write_btn.setTextColor(0xFFFF8000);
		if (!upgrading) {
			// The session starts only when none is running and the link is Bluetooth and
			// connected.
			if (MAVLinkService.connectTypeFlag == MAVLinkService.BLUETOOTH && MAVLinkClient.isConnected()) {
				readFile();
			} else {
				showToast("Please connect BlutTooth module effectively!");
			}
		}
		showFileSize(0);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Clearing these flags makes the worker's loops, which test them, leave their phase; the
		// dialog is closed here, while the timer is only cancelled by onDestroy or a handler
		// reset.
		upgrading = false;
		upgradFlag = false;
		upgradFlag0 = false;
		upgradFlag1 = false;
		completeFlag1 = false;
		completeWriteProgress();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		running = false;
		upgrading = false;
		upgradFlag = false;
		upgradFlag0 = false;
		upgradFlag1 = false;
		runningFlag = true;
		completeFlag1 = false;
		bluetooth_upgrading = false;
		// Cancels the tick timer so it stops once the activity is gone.
		resetTimer();
	}

	/**
	 * Cancels and drops both the timer and its task so readFile can create fresh ones, since a
	 * cancelled Timer cannot be scheduled again.
	 */
	public void resetTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
		task_count = 0;
	}

	public void writeProgressStart() {
		// Closes any earlier dialog first, so pd only ever holds one.
		completeWriteProgress();
		pd = new ProgressDialog(this);
		pd.setTitle("BlueTooth Upgrading...");
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The bar stays indeterminate until updateWriteProgress receives the first percentage.
		pd.setIndeterminate(true);
		// Back can dismiss the dialog; the transfer then goes on, and message 2 reports it by
		// toast.
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		pd.setMax(100);
		pd.setProgress(0);
		pd.show();
		progressing = 0;
	}

	public void updateWriteProgress(int progress) {
		if (pd != null) {
			if (pd.isIndeterminate()) {
				pd.setIndeterminate(false);
			}
			pd.setProgress(progress);
		}
	}

	public void completeWriteProgress() {

		if (pd != null) {
			// Success is announced only when the last progress value reached 100, meaning every
			// byte of the image was sent; other endings close the dialog without it.
			if (pd.getProgress() == 100) {
				showToast("BlueTooth Upgrade Successful!");
				runningFlag = true;
				// languageFlag 1 selects the English phrase; any other value selects the Chinese
				// one.
				if (TTS.languageFlag == 1) {
					 GcsApp.drone.tts.speak("bluetooth upgrade success");
				} else {
					 GcsApp.drone.tts.speak("蓝牙升级成功");
				}
				runningFlag = false;
				write_btn.setTextColor(Color.GREEN);
			}
			pd.dismiss();
			pd = null;
		}
	}

	@Override
	public CharSequence[][] getHelpItems() {
		return null;
	}

	/********************************* XModem *****************************************/
	public void XModemCalculateCRC() {
		// Computes a CRC-16 with polynomial 0x1021 and a zero seed over xBuf[3..130], most
		// significant bit first. A negative byte sign-extends when shifted left by 8, but that
		// only sets bits above 15, which later left shifts never bring down and the final mask
		// drops; bit 15 still equals the byte's top bit.
		short length; 
		int uiCrc = 0;
		length = uLength; 
		int uiTemp = 0;
		short pos = 3;
		while (length > 0) {
			uiCrc ^= xBuf[pos] << 8;
			for (short i = 8; i > 0; i--) {
				uiTemp = uiCrc << 1;
				if ((uiCrc & 0x8000) == 0x8000) {
					uiTemp ^= 0x1021;
				}
				uiCrc = uiTemp;
			}
			length--;
			pos++;
		}

		crc = uiCrc & 0xFFFF;
	}

	public String CRC_CCITT(final int flag, String str) {
		// flag picks the seed: 1 gives 0x0000, 2 gives 0xFFFF, 3 gives 0x1D0F, and any other value
		// keeps 0x0000.
		int crc = 0x0000; 
		final int polynomial = 0x1021; 

		byte[] bytes = str.getBytes();

		switch (flag) {
		case 1:
			crc = 0x0000;
			break;
		case 2:
			crc = 0xffff;
			break;
		case 3:
			crc = 0x1d0f;
			break;
		}

		// Bits are fed from the most significant end: when a bit differs from the CRC's bit 15,
		// the shifted CRC is XORed with 0x1021.
		for (int index = 0; index < bytes.length; index++) {
			byte b = bytes[index];
			for (int i = 0; i < 8; i++) {
				boolean bit = ((b >> (7 - i) & 1) == 1);
				boolean c15 = ((crc >> 15 & 1) == 1);
				crc <<= 1;
				if (c15 ^ bit)
					crc ^= polynomial;
			}
		}

		crc &= 0xffff;
		// The hex text has no leading zeros, so 0x0ABC comes back as abc.
		return Integer.toHexString(crc);
	}

	private boolean isWriteFile(String fName) {
		boolean re;
		// Takes the text after the last dot and lower-cases it, so fw.BIN gives bin and matches;
		// with no dot, the whole path is compared.
		String fileEnd = fName.substring(fName.lastIndexOf(".") + 1,
				fName.length()).toLowerCase();
		if (fileEnd.equals("bin")) {
			re = true;
		} else {
			re = false;
		}
		return re;
	}

	public synchronized void blueToothReceive() {
		// Takes only the first byte of the pending reply and clears readData so the same reply is
		// not read twice; with nothing pending, xBuf[0] keeps whatever the caller set.
		if (readData != null) {
			xBuf[0] = readData[0];
			readData = null;
		}
	}

	public void showFileSize(int position) {
		// Does nothing when no real file is listed. It also sets file_length, which the write loop
		// later uses as the image size.
		if (writeFlag) {
			String file_path = path + write_item[position];
			File f = new File(file_path);
			if (f.exists()) {
				file_length = (int) f.length();
				file_size.setVisibility(View.VISIBLE);
				// 1536 bytes shows as 1.5 KB; 1,572,864 bytes is 1536 KB, which is above 1024, so
				// it shows as 1.5 MB.
				float size_len = (float) file_length / 1024;
				if (size_len > 1024) {
					file_size.setText(String.format(Locale.US, "%3.1f",
							size_len / 1024) + " MB");
				} else {
					file_size.setText(String.format(Locale.US, "%3.1f",
							size_len) + " KB");
				}
			} else {
				file_size.setVisibility(View.INVISIBLE);
			}
		}
	}

	/************* char[] to byte[] ****************/

	public byte[] getBytes(char[] chars) {
		Charset cs = Charset.forName("UTF-8");
		CharBuffer cb = CharBuffer.allocate(chars.length);
		cb.put(chars);
		cb.flip();
		ByteBuffer bb = cs.encode(cb);
		// The encoder's backing array can be longer than its output, so only the bytes up to limit
		// are copied.
		return Arrays.copyOf(bb.array(), bb.limit());
	}

	/************** byte[] to char[] ****************/

	public char[] getChars(byte[] bytes) {
		Charset cs = Charset.forName("UTF-8");
		ByteBuffer bb = ByteBuffer.allocate(bytes.length);
		bb.put(bytes);
		bb.flip();
		CharBuffer cb = cs.decode(bb);
		// Same as getBytes: only the chars up to limit are real output.
		return Arrays.copyOf(cb.array(), cb.limit());
	}

	public void readFile() {
		// Only one worker is started per session; upgrading is cleared by onStop, onDestroy,
		// recover, the handshake timeout or a received EOT.
		if (!upgrading) {
			upgrading = true;
			upgradFlag = true;
			new Thread() {
				@Override
				public void run() {
					task_count = 0;
					// A fresh timer is made for each run; its task only counts ticks, and the
					// loops below make every timeout decision.
					resetTimer();
					if (timer == null) {
						timer = new Timer();
					}
					if (task == null) {
						task = new TimerTask() {
							@Override
							public void run() {
								task_count++;
							}
						};
					}
					// The first tick comes at once, then one every 200 ms.
					timer.schedule(task, 0, TIMEOUT_ONE_BYTE);
					upgradFlag0 = false;
					upgradFlag1 = false;
					completeFlag1 = false;
					while (upgrading) {
						try {
							while (upgradFlag) {
								if (!upgradFlag1) {
									if (!upgradFlag0) {
										byte[] cmd = "D".getBytes();
										sendCommand(cmd);
									}
									Thread.sleep(100);
									xBuf[0] = 0;
									blueToothReceive();
									if (xBuf[0] == xmodem_cmd[0]) {
										byte[] cmd = "I".getBytes();
										sendCommand(cmd);
										task_count = 0;
										upgradFlag1 = true;
										upgradFlag0 = true;
										Thread.sleep(100);
										cmd = "C".getBytes();
										sendCommand(cmd);
										if (readData != null) {
											xBuf[0] = readData[0];
											readData = null;
										}
										xBuf[0] = 0;
									}
									task_count = 0;
									continue;
								}
								if (task_count > 20) {
									task_count = 0;
									upgradFlag1 = false;
									continue;
								}
								// Needs a whole 133-byte packet in readData, as reported by
								// BluetoothConnection.len; anything else is skipped.
								if (readData == null
										|| BluetoothConnection.len != PACKET_SIZE) {
									continue;
								}
								System.arraycopy(readData, 0, xBuf, 0,
										PACKET_SIZE);
								XModemCalculateCRC();
								byte crc_lsb = (byte) ((crc >> 8) & 0xFF);
								byte crc_msb = (byte) (crc & 0xFF);
								// The CRC is checked high byte first, at [131]; on a mismatch the
								// module is sent CAN and the worker goes back to waiting for the
								// prompt.
								if (xBuf[131] != crc_lsb
										|| xBuf[132] != crc_msb) {
									byte[] cancel = { XMODEM_CAN };
									sendCommand(cancel);
									upgradFlag1 = false;
									task_count = 0;
									readData = null;
									xBuf[0] = 0;
									continue;
								}
								System.arraycopy(xBuf, 3, file_name, 0,
										BUFFER_SIZE);
								firmware_information = "";
								// One char per byte, up to the first zero byte or at most 128.
								for (int i = 0; i < BUFFER_SIZE; i++) {
									if (file_name[i] == 0) {
										break;
									} else {
										firmware_information += (char) file_name[i];
									}
								}
								toastHandler.sendEmptyMessage(7);

								// ACK is sent twice, 150 ms apart, and then an EOT is expected;
								// any other reply, or none, sends the loop back to waiting for the
								// next full packet.
								byte[] ack = { XMODEM_ACK };
								sendCommand(ack);
								if (readData != null) {
									readData = null;
								}
								Thread.sleep(150);
								sendCommand(ack);
								Thread.sleep(150);
								xBuf[0] = 0;
								blueToothReceive();
								if (xBuf[0] != XMODEM_EOT) {
									readData = null;
									xBuf[0] = 0;
									continue;
								}
								// Info phase done: the worker drops into the idle wait below until
								// the write button clears completeFlag1.
								upgradFlag = false;
								completeFlag1 = true;
								task_count = 0;
							}
							if (completeFlag1) {
								task_count = 0;
								Thread.sleep(100);
								// wait until a write is started
							} else {
								// Write handshake: listen for EOT, C or the '>' prompt.
								task_count = 0;
								upgradFlag = true;
								upgradFlag0 = false;
								upgradFlag1 = false;

								readData = null;
								xBuf[0] = 0;
								writeFlag00 = true;

								while (upgradFlag) {
									Thread.sleep(100);
									xBuf[0] = 0;
									if (readData != null) {
										xBuf[0] = readData[0];
										readData = null;
									}
									// EOT from the module ends the session.
									if (xBuf[0] == XMODEM_EOT) {
										upgrading = false;
										task_count = 0;
										break;
									}
									// C means the module is ready for packets, so the send loop
									// below runs.
									if (xBuf[0] == xmodem_rwc[0]) {
										upgradFlag = false;
										upgradFlag0 = true;
										task_count = 0;
										break;
									}
									if (xBuf[0] == xmodem_cmd[0]) {
										// request the firmware transfer (F)
										byte[] cmd = "F".getBytes();
										sendCommand(cmd);
										task_count = 0;
										upgradFlag1 = true;
										xBuf[0] = 0;
										readData = null;
										Thread.sleep(100);
										// A C anywhere in the reply to F also starts the send
										// loop; len gives how many bytes of readData to scan.
										if (readData != null) {
											int length = BluetoothConnection.len;
											for (int i = 0; i < length; i++) {
												if (readData[i] == xmodem_rwc[0]) {
													upgradFlag = false;
													upgradFlag0 = true;
													task_count = 0;
												}
											}
										}
									}
									// About 60 s (300 ticks of 200 ms) have passed without a
									// handshake reply.
									if (task_count >= TIMEOUT_TXCNT_C) {
										toastHandler.sendEmptyMessage(5);
										upgrading = false;
										upgradFlag = false;
										task_count = 0;
									}
									// Once the session is over, the worker is marked idle and the
									// UI is told to close the dialog.
									if (!upgrading) {
										completeFlag1 = true;
										toastHandler.sendEmptyMessage(6);
									}
								}

								// Reached only after C has been seen; after a timeout or EOT, the
								// outer loop sees upgrading as false and the thread ends.
								if (upgradFlag0) {
									int dwTranLen; 
									int m_dwMaxLength = file_length;
									byte uPackNum = 1;
									byte uCount = 0;
									boolean bFinish = false;
									// Priming xBuf[0] with ACK makes the first pass send packet 1.
									xBuf[0] = XMODEM_ACK;
									task_count = 0;
									dwTranLen = 0;
									while (upgrading) {
										// Each ACK sends the next block of up to 128 bytes, or EOT
										// once every byte has gone; the ACK that follows EOT ends
										// the transfer.
										if (xBuf[0] == XMODEM_ACK) {
											xBuf[0] = 0;
											task_count = 0;
											uCount = 0;
											if (bFinish) {
												upgradFlag = false;
												completeFlag1 = true;
												toastHandler.sendEmptyMessage(6);
												break;
											}

											int dwSize = m_dwMaxLength
													- dwTranLen;
											if (dwSize > BUFFER_SIZE) {
												dwSize = BUFFER_SIZE;
											}
											if (dwSize > 0) {
												xBuf[0] = XMODEM_SOH;
												// Packet numbers start at 1 and wrap inside the
												// byte: after 127 comes -128 (bit pattern 0x80), and
												// 255 - (-128) = 383 casts to 0x7F, which is still
												// its complement.
												xBuf[1] = uPackNum;
												xBuf[2] = (byte) (255 - uPackNum);
												System.arraycopy(file_buf,
														dwTranLen, xBuf, 3,
														dwSize);
												// A short last block is padded with 0x1A; a 300-byte
												// image sends 128, 128 and 44 bytes, the last with
												// 84 pad bytes.
												if (dwSize < BUFFER_SIZE) {
													for (int i = (dwSize + 3); i < BUFFER_SIZE
															+ 3; i++) {
														xBuf[i] = XMODEM_EOF;
													}
												}
												XModemCalculateCRC(); 
												xBuf[131] = (byte) ((crc >> 8) & 0xFF);
												xBuf[132] = (byte) (crc & 0xFF);
												sendCommand(xBuf); 
												uPackNum++;
												dwTranLen += dwSize;
												// Integer percentage: for a 300-byte image it goes
												// 42, 85, then 100.
												progressing = dwTranLen * 100
														/ m_dwMaxLength;
												toastHandler.sendEmptyMessage(2);

											} else {
												bFinish = true;
												byte[] eot = new byte[1];
												eot[0] = XMODEM_EOT;
												sendCommand(eot);
											}
										} else if (xBuf[0] == XMODEM_NAK) {
											xBuf[0] = 0;
											task_count = 0;

											uCount++;
											// uCount is zeroed on each ACK, so 40 NAKs in a row
											// end the transfer with message 4 and an EOT.
											if (uCount >= TIMEOUT_RETRY) {
												bFinish = true; 
												toastHandler.sendEmptyMessage(4);
												byte[] eot = new byte[1];
												eot[0] = XMODEM_EOT;
												sendCommand(eot);
											} else if (bFinish) {
												byte[] eot = new byte[1];
												eot[0] = XMODEM_EOT;
												sendCommand(eot);
											} else {
												xBuf[0] = XMODEM_SOH;
												sendCommand(xBuf);
											}
										} else if (task_count >= TIMEOUT_TXCNT_C) {
											toastHandler.sendEmptyMessage(5);
											upgradFlag = false;
											completeFlag1 = true;
											toastHandler.sendEmptyMessage(6);
											// upgrading stays true here, so the worker returns to
											// its idle wait and another write can be started.
											break;
										}
										if (upgrading) {
											Thread.sleep(100);
											// Puts the next reply byte into xBuf[0]; with none,
											// xBuf[0] keeps SOH or 0, and neither branch fires
											// until the timeout.
											blueToothReceive();
										}
									}
								}
							}
						} catch (Exception e) {
							// Any exception from the loop body is printed, and the outer loop
							// starts again while upgrading is still true.
							e.printStackTrace();
						}
					}
				}
			}.start();
		}
	}

	public void sendCommand(byte[] cmd) {
		// Writes straight to the Bluetooth output stream when one exists; write errors are only
		// printed, so the protocol loops notice a failed link only through their timeouts.
		if (BluetoothConnection.out != null) {
			try {
				BluetoothConnection.out.write(cmd);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean openFile(String file_path) {
		boolean result = false;
		// Returns false at once when external storage is unavailable.
		if (FileManager.isExternalStorageAvaliable()) {
			try {
				File f = new File(file_path);
				if (f.exists()) {
					// file_length is refreshed here from the file actually being loaded.
					file_length = (int) f.length();
					if (file_length != 0) {
						FileInputStream fin;
						fin = new FileInputStream(file_path);
						file_buf = new byte[file_length];
						while ((fin.read(file_buf)) != -1) {
						}
						fin.close();
					}
					// true when the file exists and no exception occurs, including an empty file;
					// then file_buf keeps its earlier contents, and none of it is sent.
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}

	public static void deleteFile(File f) {
		if (f.exists()) {
			f.delete();
		}
	}

	/*************************** Util ********************************/
	
	private void CreateWriteFileDir() {
		try {
			// Failures are printed and the activity carries on.
			FileStream.createWriteFileDir();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showToast(String msg) {
		// One shared toast is reused, so a new message replaces the one on screen instead of
		// queuing behind it.
		if (toast == null) {
			toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	private void inflateListView() {
		// writeFlag becomes true only when at least one real file is listed; showFileSize and the
		// write button both check it.
		writeFlag = false;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// path is set only when storage is mounted; otherwise path and write_item keep their
			// earlier values.
			path = Environment.getExternalStorageDirectory().getPath()
					+ "/gcs/BlueTooth/";
			File f = new File(path);
			if (!f.exists()) {
				try {
					f.mkdirs();
					showToast("No file for upgrade!");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			File[] files0 = f.listFiles();
			String[] write_item0;
			int count = 0;
			// listFiles gives null when the folder cannot be made or read.
			int length = files0 == null ? 0 : files0.length;
			if (length != 0) {
				write_item0 = new String[length];
				for (int i = 0; i < files0.length; i++) {
					// Keeps only non-empty files whose names end in .bin, in any case; count says
					// how many slots of write_item0 are filled.
					if (!files0[i].isDirectory()
							&& isWriteFile(files0[i].getPath())
							&& files0[i].length() != 0) {
						write_item0[count++] = files0[i].getName();
					}
				}
				if (count != 0) {
					writeFlag = true;
					write_item = new String[count];
					System.arraycopy(write_item0, 0, write_item, 0, count);
				} else {
					// This spelling has a capital F; the write button's case-insensitive check
					// still matches it.
					write_item = new String[] { "No File for upgrade" };
					file_size.setVisibility(View.INVISIBLE);
				}
			} else {
				write_item0 = new String[1];
				write_item0[0] = "No file for upgrade";
				write_item = write_item0;
				writeFlag = false;
				file_size.setVisibility(View.INVISIBLE);
			}
		} else {
			showToast("No SD card error!");
		}
	}

}
