/*
 * Lets the user view and change the autopilot's battery monitor and failsafe parameters, plus a
 * low-battery alarm level that stays in the app. readParameters asks the drone for nine
 * parameters. After 1.5 seconds a handler message runs getParametersValue, which copies their
 * values into static strings, and updateStatus then pushes those strings to the spinners,
 * checkboxes and text fields. Checkboxes and spinners send a parameter as soon as their choice
 * changes. Text fields are typed through a separate keyboard fragment that this class shows and
 * hides, and hiding it posts a message that runs ParameterUpdate to check and send the edits. Most
 * state is static and shared with the static keyboard methods, so it is only usable after
 * onCreateView and onStart have set the views and listeners.
 */
package org.calvolia.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.calvolia.GcsApp;
import org.calvolia.R;
import org.calvolia.drone.Drone;
import org.calvolia.drone.DroneInterfaces;
import org.calvolia.drone.variables.Battery;
import org.calvolia.parameters.Parameter;
import org.calvolia.service.MAVLinkClient;

/**
 * Registered as a drone listener from onStart to onStop. It is also the click listener for the
 * three failsafe checkboxes and the touch listener for five of the text fields.
 */
@SuppressLint("DefaultLocale") public class BatteryMFailSafeFragment extends Fragment implements DroneInterfaces.OnDroneListner,
		View.OnClickListener, View.OnTouchListener{

	private Drone drone;
	/**
	 * Position in editTexts of the field being typed: 0 measured voltage, 1 ratio, 2 failsafe
	 * voltage, 3 throttle PWM, 4 alarm. onTouch sets it and it is handed to KeyboardFragment.
	 */
	public static int index;
	/**
	 * Alarm level kept only in this app and never sent as a parameter. ParameterUpdate clamps it
	 * to 0.2..100.
	 */
	public static float alarm_battery_value = 21.4f;
	/**
	 * Values read from the drone, stored as the strings its parameters return, and null until
	 * getParametersValue finds the parameter. voltage_measured is the exception: it holds the
	 * latest formatted battery voltage.
	 */
	static String fs_gcs_enable, fs_gps_enable, fs_batt_enable, batt_volt_mult, voltage_measured;
	static String batt_volt_pin, batt_monitor, fs_thr_enable, fs_batt_voltage, fs_thr_value;
	private Spinner batt_Spinner, failsafe_Spinner;
	private CheckBox failsafe_batt, failsafe_gps, failsafe_gcs;
	ArrayAdapter<String> adapter, adapter_batt;
	/**
	 * Spinner position 0 stands for BATT_MONITOR 0 and position 1 for BATT_MONITOR 3, as mapped in
	 * the batt_Spinner listener.
	 */
	static final String[] batt_items = new String[] { "Disabled", "Battery Volts"};
	/**
	 * The position is sent as FS_THR_ENABLE unchanged, so positions 0..3 are the parameter values.
	 */
	static final String[] failsafe_items = new String[] { "Disabled","Enabled always RTL",
			"Enabled continue with Mission in Auto mode","Enabled always LAND"};

	/**
	 * Kept in the order of index, so KeyboardFragment gets this list together with the position of
	 * the field being typed.
	 */
	public static List<EditText> editTexts  = null;
	public static View view;
	/**
	 * showFlag tracks whether the keyboard fragment is shown, so each show or hide transaction is
	 * committed only once per change. readFlag is set when batt_measured is touched and cleared by
	 * readParameters and HideKeyBoardFragment.
	 */
	public static boolean readFlag = false, showFlag = false, RunFlag = false;
	private Context context;
	/**
	 * A single toast is reused, so quick messages replace its text instead of queuing new toasts.
	 */
	static Toast toast = null;
	/**
	 * Mirror the battery and GPS checkboxes. onClick flips them and sends 1 or 0.
	 */
	static boolean batteryFsFlag = false, gpsFsFlag = false;
	/**
	 * Cached choices: the throttle spinner position, FS_GCS_ENABLE as 0..2, and the BATT_MONITOR
	 * value. The listeners compare against them so only real changes are sent.
	 */
	static int thro_fs_item = 0, gcs_fs_item = 0, batt_item = 0;

	static EditText batt_measured, batt_calculated, batt_ratio, fs_pwm, alarm_battery;
	static EditText voltage_point;
	/**
	 * Set in onCreateView so that the static HideKeyBoardFragment can reach this instance's
	 * handler.
	 */
	public static BatteryMFailSafeFragment batteryFsInstance;

	/**
	 * The keyboard fragment is looked up by id in this fragment's manager and is shown or hidden
	 * by transactions, never replaced.
	 */
	static Fragment keyboardFragment;
	static FragmentManager fragmentManager;

	/**
	 * Parameter objects from the drone. A change is written with setValue and then sendParameter.
	 * Each is null until getParametersValue runs and the drone holds that parameter, and every
	 * sender checks for null first.
	 */
	Parameter parameter_batt_volt_mult, parameter_batt_volt_pin,parameter_batt_monitor,
	parameter_fs_thr_enable,parameter_fs_batt_enable, parameter_fs_gps_enable, parameter_fs_gcs_enable,
	parameter_fs_batt_voltage, parameter_fs_thr_value;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.battery_failsafe, container, false);
		context = getActivity();
		// The keyboard is hidden just below, so the flag must start false or the first touch would
		// never show it.
		showFlag = false;

        fragmentManager = getFragmentManager();
        keyboardFragment = fragmentManager.findFragmentById(R.id.keyboardFragment);
        // The keyboard starts hidden and only a touch on one of the fields shows it.
        fragmentManager.beginTransaction().hide(keyboardFragment).commit();
        // The latest created instance is the one the static methods post messages to.
        batteryFsInstance = this;
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onStart registers with this drone's events, so the drone has to be set here first,
		// before the fragment starts.
		drone = GcsApp.drone;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Views are looked up again on each start before the listeners and adapters are attached
		// to them.
		setupViews(view);
		setupListner();
		// Paired with the removal in onStop, so battery events only reach the fields while the
		// fragment is started.
		drone.events.addDroneListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		drone.events.removeDroneListener(this);
	}

	/**
	 * Runs when the keyboard closes (message 3). An empty field is refilled with the value read
	 * from the drone or a default. A changed field is parsed and sent if in range, and reset to
	 * its default otherwise. Example: batt_ratio "12.5" against a read "10.1" sends 12.5, while
	 * "150" sets the text back to "10.1" and sends nothing.
	 */
	public void ParameterUpdate(){
		String dirtyValue, cleanValue;
		Double dirty_value;
		float temp;


		dirtyValue = batt_measured.getText().toString();
		// An empty measured field shows the current battery voltage, or "--" with no link. Nothing
		// is sent for this field.
		if(dirtyValue.isEmpty()) {
			if(MAVLinkClient.isConnected()) {
				cleanValue = String.format(Locale.US, "%2.2f", drone.battery.getBattVolt());
				if (cleanValue != null) {
					batt_measured.setText(cleanValue);
					batt_calculated.setText(cleanValue);
				}
			} else {
			   batt_measured.setText("--");
			   batt_calculated.setText("--");
		    }

		}

        // now for the batt ratio

		dirtyValue = batt_ratio.getText().toString();

		if(dirtyValue.isEmpty()) {
			if(batt_volt_mult != null)
				batt_ratio.setText(batt_volt_mult);
			else
				batt_ratio.setText("10.1");
		}
		else {
			// The comparison is on text, so "10.10" against "10.1" counts as a change and is sent.
			// Nothing is sent or reset while batt_volt_mult has not been read.
			if(batt_volt_mult != null && !dirtyValue.equalsIgnoreCase(batt_volt_mult)){
				dirty_value = Double.parseDouble(dirtyValue);
				// Accepted range is above 0 and below 100. For example, 0 or 100 resets the field
				// to "10.1".
				if(dirty_value > 0 && dirty_value <100.0f) {
					parameter_batt_volt_mult.setValue(dirty_value);
					drone.parameters.sendParameter(parameter_batt_volt_mult);
				}
				else {
					batt_ratio.setText("10.1");
				}
			}
		}

		// now for fs_pwm

		dirtyValue = fs_pwm.getText().toString();

		if(dirtyValue.isEmpty()) {
			if(fs_thr_value != null)
				fs_pwm.setText(fs_thr_value);
			else
				fs_pwm.setText("975");
		}
		else {
			if(fs_thr_value != null && !dirtyValue.equalsIgnoreCase(fs_thr_value)){
				dirty_value = Double.parseDouble(dirtyValue);
				// PWM must be above 0 and at most 2100. For example, 2100 is sent, while 2101
				// resets the field to "975".
				if(dirty_value > 0  && dirty_value <= 2100.0f) {
					parameter_fs_thr_value.setValue(dirty_value);
					drone.parameters.sendParameter(parameter_fs_thr_value);
				}
				else{
					fs_pwm.setText("975");
				}
			}

		}
		// now for voltage_point
		dirtyValue = voltage_point.getText().toString();
		if(dirtyValue.isEmpty()) {
			if(fs_batt_voltage != null)
				voltage_point.setText(fs_batt_voltage);
			else
				voltage_point.setText("21.4");
		}
		else {
			if(fs_batt_voltage != null && !dirtyValue.equalsIgnoreCase(fs_batt_voltage)){
				dirty_value = Double.parseDouble(dirtyValue);
				// Same open range as the ratio. For example, 0 resets the field to "21.4".
				if(dirty_value > 0 && dirty_value <100.0f) {
					parameter_fs_batt_voltage.setValue(dirty_value);
					drone.parameters.sendParameter(parameter_fs_batt_voltage);
				}
				else {
					voltage_point.setText("21.4");
				}
			}
		}

		// now for the battery alarm
		dirtyValue = alarm_battery.getText().toString();
		// An empty alarm field shows the current app-side level again.
		if(dirtyValue.isEmpty()) {
			alarm_battery.setText("" + alarm_battery_value);
		}
		else {
			temp = Float.parseFloat(dirtyValue);
			// Out-of-range alarm values are clamped, not reset: 0.1 becomes 0.2 and 150 becomes
			// 100.0, both in the field and in alarm_battery_value.
			if(temp >= 0.2f && temp <= 100.0f) {
				alarm_battery.setText(dirtyValue);
				alarm_battery_value = temp;
			}
			else if(temp < 0.2f) {
				alarm_battery.setText("0.2");
				alarm_battery_value = 0.2f;
			}
			else if(temp > 100.0f){
				alarm_battery.setText("100.0");
				alarm_battery_value = 100.0f;
			}
		}

	}
	/**
	 * Derives a voltage multiplier so the reported voltage matches the voltage the user typed, as
	 * typed × current multiplier / reported. Example: typed 22.2, BATT_VOLT_MULT 10.1 and reported
	 * 20.2 give 11.1, which is shown and sent. It only acts while BATT_MONITOR is 3, the "Battery
	 * Volts" choice.
	 */
	public void calculateBattRatio() {

		if(batt_monitor != null
				&& batt_monitor.equalsIgnoreCase("3")
				&& batt_volt_mult != null
				&& voltage_measured!= null) {
			double voltage_meter;
			try {
				voltage_meter = Double.parseDouble(batt_measured.getText().toString());
			} catch (NumberFormatException e) {
				// An empty field, or the "--" shown while disconnected, is no reading: the
				// multiplier stays as it is.
				return;
			}
			double voltage_ratio = Double.parseDouble(batt_volt_mult);
			// voltage_measured is formatted with Locale.US, so it parses with a dot decimal.
			double voltage_measure = Double.parseDouble(voltage_measured);
			// A reported voltage of zero gives no ratio, so the multiplier is left alone.
			if(voltage_measure > 0) {
				double volt_ratio = voltage_meter * voltage_ratio / voltage_measure;
				// A result outside 0..100 only resets the field text and nothing is sent.
				if(volt_ratio > 0 && volt_ratio < 100.0f) {
					batt_ratio.setText(Double.toString(volt_ratio));
					parameter_batt_volt_mult.setValue(volt_ratio);
					drone.parameters.sendParameter(parameter_batt_volt_mult);
				} else {
					batt_ratio.setText("10.1");
				}
			}
		}
	}
	/**
	 * Uses the context taken in onCreateView and is shown centred on screen.
	 */
	public void showToast(String msg) {
		if (toast == null) {
			toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}
	/**
	 * Requests nine parameters, then sleeps 1.5 s on a background thread before posting message 1.
	 * The handler then reads whatever values the drone has stored by that time.
	 */
	public void readParameters() {
		// Clearing readFlag at the start of each read request.
		readFlag = false;
		if (MAVLinkClient.isConnected()) {

			drone.parameters.ReadParameter("BATT_VOLT_MULT");
			drone.parameters.ReadParameter("BATT_VOLT_PIN");
			drone.parameters.ReadParameter("BATT_MONITOR");
			drone.parameters.ReadParameter("FS_THR_ENABLE");
			drone.parameters.ReadParameter("FS_BATT_ENABLE");
			drone.parameters.ReadParameter("FS_GPS_ENABLE");
			drone.parameters.ReadParameter("FS_GCS_ENABLE");
			drone.parameters.ReadParameter("FS_BATT_VOLTAGE");
			drone.parameters.ReadParameter("FS_THR_VALUE");
			// The thread only waits. The widget updates happen in the handler, on the thread that
			// owns the views.
			new Thread() {
				@Override
				public void run() {
					try {
						sleep(1500);
						toastHandler.sendEmptyMessage(1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			showToast("Please connect the autopilot!");
		}

	}
	/**
	 * Copies each parameter object and its value into fields. A parameter the drone has not
	 * returned leaves the previous string in place. The widgets are refreshed through updateStatus
	 * at the end.
	 */
	public void getParametersValue() {

		parameter_batt_volt_mult = drone.parameters.getParamter("BATT_VOLT_MULT");
		if (parameter_batt_volt_mult != null)
			batt_volt_mult = parameter_batt_volt_mult.getValue();

		parameter_batt_volt_pin = drone.parameters.getParamter("BATT_VOLT_PIN");

		if (parameter_batt_volt_pin != null)
			batt_volt_pin= parameter_batt_volt_pin.getValue();

		parameter_batt_monitor = drone.parameters.getParamter("BATT_MONITOR");

		if (parameter_batt_monitor != null)
			batt_monitor = parameter_batt_monitor.getValue();

		parameter_fs_thr_enable = drone.parameters.getParamter("FS_THR_ENABLE");

		if (parameter_fs_thr_enable != null)
			fs_thr_enable = parameter_fs_thr_enable.getValue();

		parameter_fs_batt_enable = drone.parameters.getParamter("FS_BATT_ENABLE");

		if (parameter_fs_batt_enable != null)
			fs_batt_enable = parameter_fs_batt_enable.getValue();

		parameter_fs_gps_enable = drone.parameters.getParamter("FS_GPS_ENABLE");

		if (parameter_fs_gps_enable != null)
			fs_gps_enable = parameter_fs_gps_enable.getValue();

		parameter_fs_gcs_enable = drone.parameters.getParamter("FS_GCS_ENABLE");


		if (parameter_fs_gcs_enable != null)
			fs_gcs_enable = parameter_fs_gcs_enable.getValue();

		parameter_fs_batt_voltage = drone.parameters.getParamter("FS_BATT_VOLTAGE");

		if (parameter_fs_batt_voltage != null)
			fs_batt_voltage = parameter_fs_batt_voltage.getValue();

		// The alarm field shows the app's own level, since no drone parameter is read for it.
		alarm_battery.setText(alarm_battery_value + "");

		parameter_fs_thr_value = drone.parameters.getParamter("FS_THR_VALUE");

		if (parameter_fs_thr_value != null)
			fs_thr_value = parameter_fs_thr_value.getValue();

		updateStatus();
	}

	/**
	 * Pushes the cached strings into the widgets. Integer.valueOf needs whole-number text for
	 * BATT_MONITOR, FS_THR_ENABLE and FS_GCS_ENABLE.
	 */
	public void updateStatus() {
		if (batt_monitor != null) {
			batt_item = Integer.valueOf(batt_monitor);
			if (batt_item == 0) {
				batt_Spinner.setSelection(0);
			} else if (batt_item == 3) {
				// batt_item already matches this position, so the spinner listener sees no change
				// and sends nothing back.
				batt_Spinner.setSelection(1);
			}
		}

        // current battery voltage reported by the drone

		voltage_measured= String.format(Locale.US, "%2.2f", drone.battery.getBattVolt());
		if (voltage_measured != null) {
			batt_measured.setText(voltage_measured);
			batt_calculated.setText(voltage_measured);
		}

		if(batt_volt_mult != null)
			batt_ratio.setText(batt_volt_mult);

		if (fs_thr_enable != null) {
			thro_fs_item = Integer.valueOf(fs_thr_enable);
			// FS_THR_ENABLE is used directly as a position among the four failsafe items, and
			// thro_fs_item is set first so the listener does not resend it.
			failsafe_Spinner.setSelection(thro_fs_item);
		}

		if(fs_batt_enable != null) {
			// Values other than "0" or "1" leave the checkbox and its flag unchanged.
			if (fs_batt_enable.equalsIgnoreCase("0")) {
				failsafe_batt.setChecked(false);
				batteryFsFlag = false;
			} else if (fs_batt_enable.equalsIgnoreCase("1")) {
				failsafe_batt.setChecked(true);
				batteryFsFlag = true;
			}
		}

		if(fs_gps_enable != null) {
			if (fs_gps_enable.equalsIgnoreCase("0")) {
				failsafe_gps.setChecked(false);
				gpsFsFlag = false;
			} else if (fs_gps_enable.equalsIgnoreCase("1")) {
				failsafe_gps.setChecked(true);
				gpsFsFlag = true;
			}
		}

		if(fs_gcs_enable != null) {
			gcs_fs_item = Integer.valueOf(fs_gcs_enable);
			if (gcs_fs_item == 0) {
				failsafe_gcs.setChecked(false);
			} else if (gcs_fs_item == 1 || gcs_fs_item == 2) {
				failsafe_gcs.setChecked(true);
			}
		}

		if(fs_batt_voltage != null)
			voltage_point.setText(fs_batt_voltage);

		if(fs_thr_value != null)
			fs_pwm.setText(fs_thr_value);

	}

	/*
	 * Initialize the views
	 */
	private void setupViews(View parentView) {
		batt_Spinner = (Spinner) parentView.findViewById(R.id.batt_Spinner);
		batt_measured = (EditText) parentView.findViewById(R.id.batt_measured);
		batt_calculated=(EditText) parentView.findViewById(R.id.batt_calculated);
		batt_ratio = (EditText) parentView.findViewById(R.id.batt_ratio);
		alarm_battery = (EditText) parentView.findViewById(R.id.alarm_battery);
		failsafe_Spinner = (Spinner) parentView.findViewById(R.id.failsafe_Spinner);
		fs_pwm = (EditText) parentView.findViewById(R.id.fs_pwm);
		voltage_point = (EditText) parentView.findViewById(R.id.voltage_point);

		failsafe_batt = (CheckBox) parentView.findViewById(R.id.failsafe_batt);
		failsafe_gps = (CheckBox) parentView.findViewById(R.id.failsafe_gps);
		failsafe_gcs = (CheckBox) parentView.findViewById(R.id.failsafe_gcs);

		// The order must match the indexes onTouch assigns. batt_calculated is not in the list, so
		// the keyboard never targets it.
		editTexts = new ArrayList<EditText>();
		editTexts.add(batt_measured);
		editTexts.add(batt_ratio);
		editTexts.add(voltage_point);
		editTexts.add(fs_pwm);
		editTexts.add(alarm_battery);
	}

	/*
	 * Add listeners
	 */
	private void setupListner() {
		failsafe_batt.setOnClickListener(this);
		failsafe_gps.setOnClickListener(this);
		failsafe_gcs.setOnClickListener(this);

		adapter_batt = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, batt_items);

		adapter_batt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		batt_Spinner.setAdapter(adapter_batt);
		// A new adapter starts at position 0. Each spinner is put back on the value it shows, so
		// the selection callback that follows sees no change and sends nothing.
		batt_Spinner.setSelection(batt_item == 3 ? 1 : 0);

		adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, failsafe_items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		failsafe_Spinner.setAdapter(adapter);
		failsafe_Spinner.setSelection(thro_fs_item);

		batt_Spinner
		.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
                // Spinner positions 0 and 1 stand for BATT_MONITOR values 0 and 3. Any other value
                // leaves batt_item unchanged. The position that already stands for batt_item (0
                // for any value but 3) is no change, as after updateStatus or a new adapter, and
                // is not sent back.
                if(position == (batt_item == 3 ? 1 : 0))
                    return;
                if(position == 0)
                    batt_item = 0;
                else if(position == 1)
		          batt_item = 3;
                // If BATT_MONITOR has not been read yet, only batt_item changes and the choice is
                // not sent.
                if(parameter_batt_monitor != null) {
	                parameter_batt_monitor.setValue(batt_item);
	                drone.parameters.sendParameter(parameter_batt_monitor);
                }

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		batt_Spinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

			}
		});

		failsafe_Spinner
		.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view,int position, long id) {

				// The position equals the FS_THR_ENABLE value. For example, choosing "Enabled
				// always LAND" sends 3.
				if (thro_fs_item != position) {
					thro_fs_item = position;
					if(parameter_fs_thr_enable != null) {
						parameter_fs_thr_enable.setValue(thro_fs_item);
						drone.parameters.sendParameter(parameter_fs_thr_enable);
					}

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		failsafe_Spinner
		.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

			}
		});

		// All six fields are kept from the system keyboard. batt_calculated gets no touch listener
		// below, so it cannot open the in-app keyboard either.
		disableSysKeyboard(batt_measured);
		disableSysKeyboard(batt_calculated);
		disableSysKeyboard(batt_ratio);
		disableSysKeyboard(fs_pwm);
		disableSysKeyboard(voltage_point);
		disableSysKeyboard(alarm_battery);
		batt_measured.setOnTouchListener(this);
		batt_ratio.setOnTouchListener(this);
		fs_pwm.setOnTouchListener(this);
		voltage_point.setOnTouchListener(this);
		alarm_battery.setOnTouchListener(this);
		batt_calculated.setCursorVisible(false);

	}


	/**
	 * Static so it can be called without an instance, it works through the static views and
	 * batteryFsInstance. It acts only while the keyboard is shown: it hides the keyboard, clears
	 * focus, hands field 0 back to the keyboard with its cursor at the end, and posts message 3 so
	 * ParameterUpdate checks the edits.
	 */
	public static void HideKeyBoardFragment() {
		readFlag = false;
		if(showFlag) {

            // hide the keyboard
			fragmentManager.beginTransaction().hide(keyboardFragment).commit();
			showFlag = false;

            // Clear their focus

			batt_measured.clearFocus();
			batt_calculated.clearFocus();
			batt_ratio.clearFocus();
			fs_pwm.clearFocus();
			voltage_point.clearFocus();
			alarm_battery.clearFocus();

			index = 0;
			EditText editText;
			CharSequence text;
			editText = editTexts.get(index);
			text = editText.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
			KeyboardFragment.setEditTexts(editTexts, index);

            // hide the cursor
			batt_measured.setCursorVisible(false);

            // Posted rather than called, so ParameterUpdate runs after the current handler
            // message, such as message 2, has finished.
            batteryFsInstance.toastHandler.sendEmptyMessage(3);
		}
	}

	/**
	 * Points the keyboard fragment at editTexts[index], moves the cursor to the end of that field,
	 * and shows the keyboard if it is hidden. flag ends up true on every path. The branches differ
	 * only in that a focused batt_measured gets a visible cursor.
	 */
	public static void editTextOperation(){
		EditText editText;
		CharSequence text;
		boolean flag = false;
		editText = editTexts.get(index);
		if(!(editTexts.get(index)).isFocused()) {
	        flag = true;
		}
		else {
			if (editTexts.get(index) == batt_measured) {
				batt_measured.setCursorVisible(true);
				flag = true;
			} else
				flag = true;
		}
		if(flag) {
			text = editText.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				// A selection at the text length puts the cursor after the last character, so
				// typed keys append.
				Selection.setSelection(spanText, text.length());
			}
			KeyboardFragment.setEditTexts(editTexts, index);

			// showFlag keeps repeated touches from committing another show transaction.
			if (!showFlag) {
				fragmentManager.beginTransaction().show(keyboardFragment).commit();
				showFlag = true;
			}
		}
	}

	/**
	 * Blocks the system soft keyboard so only the in-app keyboard fragment edits these fields. API
	 * 10 and below use TYPE_NULL. Newer versions hide the soft input for the window and call the
	 * hidden setter through reflection. Its name changed on API 17, and any failure is only
	 * logged.
	 */
	private void disableSysKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		if (Build.VERSION.SDK_INT <= 10) {
			editText.setInputType(InputType.TYPE_NULL);
		} else {
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			try {
				if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
					Class<EditText> cls = EditText.class;
					Method setShowSoftInputOnFocus;
					setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", new Class[]{boolean.class});
					setShowSoftInputOnFocus.setAccessible(true);
					setShowSoftInputOnFocus.invoke(editText, false);
				} else {
					Class<EditText> cls = EditText.class;
					Method setSoftInputShownOnFocus;
					setSoftInputShownOnFocus = cls.getMethod("setSoftInputShownOnFocus", new Class[]{boolean.class});
					setSoftInputShownOnFocus.setAccessible(true);
					setSoftInputShownOnFocus.invoke(editText, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The battery and GPS boxes flip their flag and send 1 or 0. The GCS box opens a choice dialog
	 * when it is off, and turns off and sends 0 when it is on.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {

			case R.id.failsafe_batt:
				batteryFsFlag = !batteryFsFlag;
				if(batteryFsFlag) {
					failsafe_batt.setChecked(true);
					if(parameter_fs_batt_enable != null) {
						parameter_fs_batt_enable.setValue(1.0f);
						drone.parameters.sendParameter(parameter_fs_batt_enable);
					}
				}
				else {
					failsafe_batt.setChecked(false);
					if(parameter_fs_batt_enable != null) {
						parameter_fs_batt_enable.setValue(0.0f);
						drone.parameters.sendParameter(parameter_fs_batt_enable);
					}
				}
				break;

			case R.id.failsafe_gps:
				gpsFsFlag = !gpsFsFlag;
				if(gpsFsFlag) {
					failsafe_gps.setChecked(true);
					if(parameter_fs_gps_enable != null) {
						parameter_fs_gps_enable.setValue(1.0f);
						drone.parameters.sendParameter(parameter_fs_gps_enable);
					}
				}
				else {
					failsafe_gps.setChecked(false);
					if(parameter_fs_gps_enable != null) {
						parameter_fs_gps_enable.setValue(0.0f);
						drone.parameters.sendParameter(parameter_fs_gps_enable);
					}
			    }
				break;

			case R.id.failsafe_gcs:
				if (gcs_fs_item == 0) {
					// show() returns without waiting for the user, so gcs_fs_item is still 0 here
					// and the box is unchecked. The dialog's OK button then checks it and sends
					// the chosen value.
					showSettingsAlert();
					if (gcs_fs_item != 0) {
					   failsafe_gcs.setChecked(true);
					   if(parameter_fs_gcs_enable!= null) {
		                 parameter_fs_gcs_enable.setValue(gcs_fs_item);
		                 drone.parameters.sendParameter(parameter_fs_gcs_enable);
					   }
				    }
				   else {
					 failsafe_gcs.setChecked(false);
				   }

				} else {
					failsafe_gcs.setChecked(false);
					gcs_fs_item = 0;
					if(parameter_fs_gcs_enable!= null) {
						parameter_fs_gcs_enable.setValue(gcs_fs_item);
						drone.parameters.sendParameter(parameter_fs_gcs_enable);
					}
				}
				break;

			default:
				break;
		}
	}
	/**
	 * Dialog items 0 and 1 stand for FS_GCS_ENABLE 1 and 2. A selection stores the item index, and
	 * OK adds one before sending it. Example: picking "Continue with Mission" stores 1 and OK
	 * sends 2. Item 0 is preselected, so OK with no pick sends 1 when gcs_fs_item starts at 0, as
	 * it does from onClick.
	 */
	public void showSettingsAlert() {
		new AlertDialog.Builder(getActivity())
		.setTitle("GCS FS Enable")
		.setSingleChoiceItems(
				new String[] {
					"Enabled always RTL",
					"Enabled Continue with Mission in Auto Mode"},0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						gcs_fs_item = which;
					}
		        }
				)
	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			gcs_fs_item ++;
	        failsafe_gcs.setChecked(true);
	        if(parameter_fs_gcs_enable!= null) {
	        	parameter_fs_gcs_enable.setValue(gcs_fs_item);
				drone.parameters.sendParameter(parameter_fs_gcs_enable);
	        }
			dialog.dismiss();
		}
	})
	.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Cancel leaves the box unchecked and sends nothing.
			gcs_fs_item = 0;
			dialog.dismiss();
		}
	}).show();
	}

	/**
	 * Maps the touched field to its editTexts index and opens the keyboard on it. Returning false
	 * lets the EditText still handle the touch for focus and cursor. Only batt_measured sets
	 * readFlag.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch(v.getId()) {
		case R.id.batt_measured:

			index = 0;
			readFlag = true;
			editTextOperation();
			break;

		case R.id.batt_ratio:
			index = 1;
			editTextOperation();
			break;

		case R.id.voltage_point:
			index = 2;
			editTextOperation();
			break;

		case R.id.fs_pwm:
			index = 3;
			editTextOperation();
			break;

		case R.id.alarm_battery:
			index = 4;
			editTextOperation();
			break;

		}
		return false;
	}

	/**
	 * On each battery event, refreshes the calculated field and, unless the user is editing it,
	 * the measured field. "%3.2f" keeps two decimals, so 12.6 becomes "12.60".
	 */
	@Override
	public void onDroneEvent(DroneInterfaces.DroneEventsType event, Drone drone) {
		switch (event) {
	  case BATTERY:
		  // voltage_measured is also the reported voltage that calculateBattRatio divides by.
		  voltage_measured = String.format(Locale.US, "%3.2f", Battery.battVolt);
		  batt_calculated.setText(voltage_measured);
		  if(!batt_measured.isFocused()) {
		  batt_measured.setText(voltage_measured);
		  }
		  break;
		default:
			break;
	     }

	 }

	/**
	 * Message codes: 1 loads the read values after readParameters' delay, 2 computes the ratio and
	 * then closes the keyboard, and 3 validates typed values after the keyboard closes. The
	 * handler is bound to the thread that constructs the fragment, where the widget updates run.
	 */
	@SuppressLint("HandlerLeak") Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				getParametersValue();
				break;
			case 2:
				calculateBattRatio();
				HideKeyBoardFragment();
			break;

			case 3:
				ParameterUpdate();
				break;

			default:
				break;
			}
		}
	};

}
