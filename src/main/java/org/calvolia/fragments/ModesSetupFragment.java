/*
 * Edits an autopilot's six flight-mode slots and their per-slot simple and super-simple flags,
 * shown as six spinners and twelve checkboxes. onCreateView inflates the layout into the static
 * view, and onStart then finds the widgets, wires listeners, fills the spinners from the vehicle's
 * mode list and registers for drone events. readParameters asks the drone for eight parameters
 * and, after a fixed 1.5 second delay, the handler copies their values into the widgets. The send
 * button packs the widgets back into the same Parameter objects, sends them, and changes colour
 * when its own 1.5 second delay ends. While started, RC_IN events highlight the slot that matches
 * the incoming pulse width.
 */
package org.calvolia.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import com.MAVLink.Messages.ApmModes;

import java.util.ArrayList;
import java.util.List;

import org.calvolia.GcsApp;
import org.calvolia.R;
import org.calvolia.drone.Drone;
import org.calvolia.drone.DroneInterfaces.DroneEventsType;
import org.calvolia.drone.DroneInterfaces.OnDroneListner;
import org.calvolia.parameters.Parameter;
import org.calvolia.service.MAVLinkClient;
import org.calvolia.widgets.spinners.FlyModeAdapter;

/**
 * Serves as its own drone listener, receiving RC_IN only between onStart and onStop, and as the
 * click listener of the send button.
 */
public class ModesSetupFragment extends Fragment implements OnDroneListner, OnClickListener{
	private Drone drone;
	private Context context;
	
	/**
	 * One spinner per mode slot; the selected position is written unchanged as the FLTMODEn value,
	 * so positions must line up with modeList.
	 */
	private Spinner rc_mode1_spinner;
	private Spinner rc_mode2_spinner;
	private Spinner rc_mode3_spinner;
	private Spinner rc_mode4_spinner;
	private Spinner rc_mode5_spinner;
	private Spinner rc_mode6_spinner;
	/**
	 * Six separate adapters, all over the same modeList, built in buildAdapter.
	 */
	FlyModeAdapter modeAdapter1,modeAdapter2,modeAdapter3,modeAdapter4,modeAdapter5,modeAdapter6;
	/**
	 * Starts empty and is replaced by the vehicle-specific list in buildAdapter.
	 */
	List<ApmModes> modeList = new ArrayList<ApmModes>();
	/**
	 * Latest RC input array taken from the drone; only index 4 is read.
	 */
	private int[] data;
	
	/**
	 * Checkbox n stands for bit n-1 of the SIMPLE value, and rc_super_mode n for bit n-1 of
	 * SUPER_SIMPLE.
	 */
	private CheckBox rc_simple1,rc_simple2,rc_simple3,rc_simple4,rc_simple5,rc_simple6;
	private CheckBox rc_super_mode1,rc_super_mode2,rc_super_mode3,rc_super_mode4,rc_super_mode5,rc_super_mode6;
	private Button send;

	/**
	 * Created on first use by showToast and reused for every later message.
	 */
	private Toast toast = null;
	/**
	 * Static and reassigned by every onCreateView, so the fields hold whichever instance created
	 * its view last.
	 */
	public static View view;
	public static ModesSetupFragment modesInstance;
	
	/**
	 * Static, so shared by all instances; each stays null until getParametersValue finds that
	 * parameter, and null ones are skipped by both sendParameter and writeParameters.
	 */
	static Parameter flight_mode1, flight_mode2, flight_mode3, flight_mode4, flight_mode5, flight_mode6;
	/**
	 * Mirror the spinner positions, set by getParametersValue when reading and by sendParameter
	 * when sending.
	 */
	static int mode1_no, mode2_no, mode3_no, mode4_no, mode5_no, mode6_no;
	
	/**
	 * Six-bit mask of the super-simple checkboxes, decoded in getParametersValue and rebuilt in
	 * sendParameter.
	 */
	static Parameter flight_super_simple;
	static int super_simple_number = 0;
	
	/**
	 * Six-bit mask of the simple checkboxes, handled the same way as super_simple_number.
	 */
	static Parameter flight_simple;
	static int simple_number = 0;
	
	
	/**
	 * Fragments need a public no-argument constructor so the framework can re-create them.
	 */
	public ModesSetupFragment() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.fragment_flight_modes, container, false);
		context = getActivity();
		// Taken from the application-wide field; it must be set before onStart, which registers
		// with it and builds the adapters from its type.
		drone = GcsApp.drone;
		modesInstance = this;
		
		return view;
	}
	
	/**
	 * Find all the views from the UI
	 * 
	 * @param view
	 *            main view with layout
	 */
	private void setupViews(View view) {
		rc_mode1_spinner = (Spinner) view.findViewById(R.id.rc_mode1_spinner);
		rc_mode2_spinner = (Spinner) view.findViewById(R.id.rc_mode2_spinner);
		rc_mode3_spinner = (Spinner) view.findViewById(R.id.rc_mode3_spinner);
		rc_mode4_spinner = (Spinner) view.findViewById(R.id.rc_mode4_spinner);
		rc_mode5_spinner = (Spinner) view.findViewById(R.id.rc_mode5_spinner);
		rc_mode6_spinner = (Spinner) view.findViewById(R.id.rc_mode6_spinner);
		
		rc_simple1 = (CheckBox) view.findViewById(R.id.rc_simple1);
		rc_super_mode1 = (CheckBox) view.findViewById(R.id.rc_super_mode1);
		rc_simple2 = (CheckBox) view.findViewById(R.id.rc_simple2);
		rc_super_mode2 = (CheckBox) view.findViewById(R.id.rc_super_mode2);
		rc_simple3 = (CheckBox) view.findViewById(R.id.rc_simple3);
		rc_super_mode3 = (CheckBox) view.findViewById(R.id.rc_super_mode3);
		rc_simple4 = (CheckBox) view.findViewById(R.id.rc_simple4);
		rc_super_mode4 = (CheckBox) view.findViewById(R.id.rc_super_mode4);
		rc_simple5 = (CheckBox) view.findViewById(R.id.rc_simple5);
		rc_super_mode5 = (CheckBox) view.findViewById(R.id.rc_super_mode5);
		rc_simple6 = (CheckBox) view.findViewById(R.id.rc_simple6);
		rc_super_mode6 = (CheckBox) view.findViewById(R.id.rc_super_mode6);
		
		send = (Button) view.findViewById(R.id.button2);
		// The send button starts hidden; a change of slot shows it (onSpinnerItemSelected), and
		// its click reaches sendParameter.
		send.setVisibility(View.GONE);
	}
	/**
	 * Must run after setupViews, since it dereferences the widget fields; it ends by filling the
	 * spinners.
	 */
	private void setupListner() {
		send.setOnClickListener(this);
		// Every spinner selection, whatever its position, goes to the same handler, which only
		// reveals the send button.
		rc_mode1_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				ModesSetupFragment.this.onSpinnerItemSelected(position);
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		rc_mode1_spinner.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		rc_mode2_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				ModesSetupFragment.this.onSpinnerItemSelected(position);
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		rc_mode2_spinner.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		rc_mode3_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				ModesSetupFragment.this.onSpinnerItemSelected(position);
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		rc_mode3_spinner.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		rc_mode4_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				ModesSetupFragment.this.onSpinnerItemSelected(position);
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		rc_mode4_spinner.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		rc_mode5_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				ModesSetupFragment.this.onSpinnerItemSelected(position);
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		rc_mode5_spinner.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		rc_mode6_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				ModesSetupFragment.this.onSpinnerItemSelected(position);
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		rc_mode6_spinner.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		buildAdapter(drone);
	}
	
	/**
	 * The position is not used; any selection in any spinner shows the send button.
	 */
	public void onSpinnerItemSelected(int position) {
		send.setVisibility(View.VISIBLE);
	}
	
	private void buildAdapter(Drone ddrone) {
		// The list depends on the vehicle type; for example, picking the third entry gives
		// position 2, and sendParameter later stores 2 in that FLTMODE parameter.
		modeList = ApmModes.getModeList(drone.type.getType());
		modeAdapter1 = new FlyModeAdapter(context, modeList);
		modeAdapter2 = new FlyModeAdapter(context, modeList);
		modeAdapter3 = new FlyModeAdapter(context, modeList);
		modeAdapter4 = new FlyModeAdapter(context, modeList);
		modeAdapter5 = new FlyModeAdapter(context, modeList);
		modeAdapter6 = new FlyModeAdapter(context, modeList);
		
		rc_mode1_spinner.setAdapter(modeAdapter1);
		rc_mode2_spinner.setAdapter(modeAdapter2);
		rc_mode3_spinner.setAdapter(modeAdapter3);
		rc_mode4_spinner.setAdapter(modeAdapter4);
		rc_mode5_spinner.setAdapter(modeAdapter5);
		rc_mode6_spinner.setAdapter(modeAdapter6);
	}
	
	/**
	 * Reuses the one Toast, centred, replacing its text instead of building a new one each call.
	 */
	public void showToast(String text) {
		if (toast == null) {
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			toast.setText(text);
		}
		toast.show();
	}

	/**
	 * Touches views, so it is run on the handler's thread after a read; values come from what the
	 * drone already holds, so entries not yet received stay null and their widgets stay unchanged.
	 */
	public void getParametersValue() {
		flight_mode1 = drone.parameters.getParamter("FLTMODE1");
		if (flight_mode1 != null) {
			// Integer.parseInt throws NumberFormatException for text that is not a plain integer,
			// which ends the method before the later slots are filled.
			mode1_no = Integer.parseInt(flight_mode1.getValue());
			// The stored mode number is used directly as a spinner position.
			rc_mode1_spinner.setSelection(mode1_no);
		}
		flight_mode2 = drone.parameters.getParamter("FLTMODE2");
		if (flight_mode2 != null) {
			mode2_no = Integer.parseInt(flight_mode2.getValue());
			rc_mode2_spinner.setSelection(mode2_no);
		}
		flight_mode3 = drone.parameters.getParamter("FLTMODE3");
		if (flight_mode3 != null) {
			mode3_no = Integer.parseInt(flight_mode3.getValue());
			rc_mode3_spinner.setSelection(mode3_no);
		}
		flight_mode4 = drone.parameters.getParamter("FLTMODE4");
		if (flight_mode4 != null) {
			mode4_no = Integer.parseInt(flight_mode4.getValue());
			rc_mode4_spinner.setSelection(mode4_no);
		}
		flight_mode5 = drone.parameters.getParamter("FLTMODE5");
		if (flight_mode5 != null) {
			mode5_no = Integer.parseInt(flight_mode5.getValue());
			rc_mode5_spinner.setSelection(mode5_no);
		}
		flight_mode6 = drone.parameters.getParamter("FLTMODE6");
		if (flight_mode6 != null) {
			mode6_no = Integer.parseInt(flight_mode6.getValue());
			rc_mode6_spinner.setSelection(mode6_no);
		}
		flight_simple = drone.parameters.getParamter("SIMPLE");
		if (flight_simple != null) {
			simple_number = Integer.parseInt(flight_simple.getValue());
			// Each checkbox reflects one bit; for example SIMPLE = 5 (binary 101) checks slots 1
			// and 3 and clears the other four; bits above the sixth are ignored.
			rc_simple1.setChecked(((simple_number >> 0) & 0x01) == 1);
			rc_simple2.setChecked(((simple_number >> 1) & 0x01) == 1);
			rc_simple3.setChecked(((simple_number >> 2) & 0x01) == 1);
			rc_simple4.setChecked(((simple_number >> 3) & 0x01) == 1);
			rc_simple5.setChecked(((simple_number >> 4) & 0x01) == 1);
			rc_simple6.setChecked(((simple_number >> 5) & 0x01) == 1);
		}
		
		flight_super_simple = drone.parameters.getParamter("SUPER_SIMPLE");
		if (flight_super_simple != null) {
			super_simple_number = Integer.parseInt(flight_super_simple
					.getValue());
			// Decoded the same way as SIMPLE, one bit per slot.
			rc_super_mode1.setChecked(((super_simple_number >> 0) & 0x01) == 1);
			rc_super_mode2.setChecked(((super_simple_number >> 1) & 0x01) == 1);
			rc_super_mode3.setChecked(((super_simple_number >> 2) & 0x01) == 1);
			rc_super_mode4.setChecked(((super_simple_number >> 3) & 0x01) == 1);
			rc_super_mode5.setChecked(((super_simple_number >> 4) & 0x01) == 1);
			rc_super_mode6.setChecked(((super_simple_number >> 5) & 0x01) == 1);
		}
	}
	
	/**
	 * Sends the eight read requests without waiting for replies; the widgets are refreshed from
	 * whatever has arrived when the fixed delay ends.
	 */
	public void readParameters() {
		if (MAVLinkClient.isConnected()) {
			drone.parameters.ReadParameter("FLTMODE1");
			drone.parameters.ReadParameter("FLTMODE2");
			drone.parameters.ReadParameter("FLTMODE3");
			drone.parameters.ReadParameter("FLTMODE4");
			drone.parameters.ReadParameter("FLTMODE5");
			drone.parameters.ReadParameter("FLTMODE6");
			drone.parameters.ReadParameter("SIMPLE");
			drone.parameters.ReadParameter("SUPER_SIMPLE");
			// The sleep runs on a separate thread so the UI thread is not blocked; the handler
			// message brings the refresh back to the handler's thread.
			new Thread(){
				@Override
				public void run() {
					try {
						Thread.sleep(1500);
						toastHandler.sendEmptyMessage(1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		} else {
			showToast("Please connect the autopilot!");
		}
	}
	
	/**
	 * Sends only the parameters found by an earlier read, in slot order and then SIMPLE and
	 * SUPER_SIMPLE; without a connection it only shows a toast.
	 */
	public void writeParameters() {
		if (MAVLinkClient.isConnected()) {
			if (flight_mode1 != null) {
				drone.parameters.sendParameter(flight_mode1);
			}
			if (flight_mode2 != null) {
				drone.parameters.sendParameter(flight_mode2);
			}
			if (flight_mode3 != null) {
				drone.parameters.sendParameter(flight_mode3);
			}
			if (flight_mode4 != null) {
				drone.parameters.sendParameter(flight_mode4);
			}
			if (flight_mode5 != null) {
				drone.parameters.sendParameter(flight_mode5);
			}
			if (flight_mode6 != null) {
				drone.parameters.sendParameter(flight_mode6);
			}
			if (flight_simple != null) {
				drone.parameters.sendParameter(flight_simple);
			}
			if (flight_super_simple != null) {
				drone.parameters.sendParameter(flight_super_simple);
			}
		} else {
			showToast("Please connect the autopilot!");
		}
	}
	
	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that builds the
	 * fragment. Message 1 refreshes the widgets after a read; message 2 marks the send button
	 * after a write.
	 */
	@SuppressLint("HandlerLeak")
	Handler toastHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				getParametersValue();
				break;
			case 2:
				send.setBackgroundColor(0xFF008000);
				break;
			}
		}
	};
	
	
	/**
	 * Marks which slot the incoming pulse width selects: all six spinners are reset to one colour,
	 * then the matching band is recoloured. For example 1500 falls in 1491 to 1620 and marks slot
	 * 4; 0 or a negative value marks none.
	 */
	private void readSwitch(float inpwm) {
		// The cast truncates, so 1749.9 becomes 1749 and falls in slot 5, which leaves no gap
		// between the integer bands.
		int pulsewidth = (int) inpwm;
		rc_mode1_spinner.setBackgroundColor(0xFFFF8000);
		rc_mode2_spinner.setBackgroundColor(0xFFFF8000);
		rc_mode3_spinner.setBackgroundColor(0xFFFF8000);
		rc_mode4_spinner.setBackgroundColor(0xFFFF8000);
		rc_mode5_spinner.setBackgroundColor(0xFFFF8000);
		rc_mode6_spinner.setBackgroundColor(0xFFFF8000);
		if (pulsewidth > 0 && pulsewidth <= 1230) {
			rc_mode1_spinner.setBackgroundColor(0xFFFF00FF);
		} else if (pulsewidth > 1230 && pulsewidth <= 1360) {
			rc_mode2_spinner.setBackgroundColor(0xFFFF00FF);
		} else if (pulsewidth > 1360 && pulsewidth <= 1490) {
			rc_mode3_spinner.setBackgroundColor(0xFFFF00FF);
		} else if (pulsewidth > 1490 && pulsewidth <= 1620) {
			rc_mode4_spinner.setBackgroundColor(0xFFFF00FF);
		} else if (pulsewidth > 1620 && pulsewidth <= 1749) {
			rc_mode5_spinner.setBackgroundColor(0xFFFF00FF);
		} else if (pulsewidth >= 1750) {
			rc_mode6_spinner.setBackgroundColor(0xFFFF00FF);
		}
	}
	
	/**
	 * Marks the button, copies every widget into its Parameter object, sends them, then restores
	 * the button colour through message 2 after 1.5 seconds.
	 */
	public void sendParameter() {
		send.setBackgroundColor(0xFFFF00FF);
		// Returns AdapterView.INVALID_POSITION (-1) if the spinner has nothing selected, and that
		// value would be stored as-is.
		mode1_no = rc_mode1_spinner.getSelectedItemPosition();
		if (flight_mode1 != null){
			flight_mode1.setValue(mode1_no);
		}
		mode2_no = rc_mode2_spinner.getSelectedItemPosition();
		if (flight_mode2 != null){
			flight_mode2.setValue(mode2_no);
		}
		mode3_no = rc_mode3_spinner.getSelectedItemPosition();
		if (flight_mode3 != null){
			flight_mode3.setValue(mode3_no);
		}
		mode4_no = rc_mode4_spinner.getSelectedItemPosition();
		if (flight_mode4 != null){
			flight_mode4.setValue(mode4_no);
		}
		mode5_no =rc_mode5_spinner.getSelectedItemPosition();
		if (flight_mode5 != null){
			flight_mode5.setValue(mode5_no);
		}
		mode6_no = rc_mode6_spinner.getSelectedItemPosition();
		if (flight_mode6 != null){
			flight_mode6.setValue(mode6_no);
		}
		
		
		// Reverses the decoding in getParametersValue; for example, with slots 1 and 3 checked the
		// sum is 1 + 4 = 5.
		int simple1, simple2, simple3, simple4, simple5, simple6 = 0;
		simple1 = (rc_simple1.isChecked() == true) ? 1 : 0;
		simple2 = (rc_simple2.isChecked() == true) ? 2 : 0;
		simple3 = (rc_simple3.isChecked() == true) ? 4 : 0;
		simple4 = (rc_simple4.isChecked() == true) ? 8 : 0;
		simple5 = (rc_simple5.isChecked() == true) ? 16 : 0;
		simple6 = (rc_simple6.isChecked() == true) ? 32 : 0;
		simple_number = simple1 + simple2 + simple3 + simple4 + simple5
				+ simple6;
		if (flight_simple != null) {
			flight_simple.setValue(simple_number);
		}
		
		int super_simple1, super_simple2, super_simple3, super_simple4, super_simple5, super_simple6 = 0;
		super_simple1 = (rc_super_mode1.isChecked() == true) ? 1 : 0;
		super_simple2 = (rc_super_mode2.isChecked() == true) ? 2 : 0;
		super_simple3 = (rc_super_mode3.isChecked() == true) ? 4 : 0;
		super_simple4 = (rc_super_mode4.isChecked() == true) ? 8 : 0;
		super_simple5 = (rc_super_mode5.isChecked() == true) ? 16 : 0;
		super_simple6 = (rc_super_mode6.isChecked() == true) ? 32 : 0;
		super_simple_number = super_simple1 + super_simple2 + super_simple3
				+ super_simple4 + super_simple5 + super_simple6;
		if (flight_super_simple != null) {
			flight_super_simple.setValue(super_simple_number);
		}
		// The delayed message below is started whether or not this call could send, so the button
		// colour changes even after the not-connected toast.
		writeParameters();
		new Thread(){
			@Override
			public void run() {
				try {
					Thread.sleep(1500);
					toastHandler.sendEmptyMessage(2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	/**
	 * Only the send button is routed here, via setupListner.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button2:
			sendParameter();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Order matters: the widgets must be found before listeners and adapters are attached, and
	 * events are registered last, once readSwitch has spinners to colour. Each start finds the
	 * views again, builds new adapters and hides the send button again.
	 */
	@Override
	public void onStart() {
		super.onStart();

		setupViews(view);
		setupListner();
		drone.events.addDroneListener(this);
	}

	/**
	 * Unregistering stops RC_IN events from reaching the views while the fragment is stopped.
	 */
	@Override
	public void onStop() {
		super.onStop();
		drone.events.removeDroneListener(this);
	}
	
	/**
	 * The drone parameter shadows the field of the same name; only RC_IN is handled, passing the
	 * fifth input value to readSwitch.
	 */
	@Override
	public void onDroneEvent(DroneEventsType event, Drone drone) {
		switch (event) {
		case RC_IN:
			data = drone.RC.in;
			readSwitch(data[4]);
			break;
		default:
			break;
		}
	}
}
