/*
 * Steps the pilot through accelerometer calibration using two static counters. calibration_step
 * follows the CALIBRATION_IMU events, and setup_step holds the last position the pilot
 * acknowledged; the button is enabled only when there is something to do. update redraws the step
 * number, the text for calibration_step and the button from these counters. It runs on start, on
 * each click and on each calibration event.
 */
package org.calvolia.fragments.calibration.imu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.calvolia.GcsApp;
import org.calvolia.R;
import org.calvolia.drone.Drone;
import org.calvolia.drone.DroneInterfaces.DroneEventsType;
import org.calvolia.drone.DroneInterfaces.OnDroneListner;
import org.calvolia.drone.variables.Calibration;
import org.calvolia.service.MAVLinkClient;

/** Accelerometer calibration: the autopilot asks for six positions, the pilot confirms each. */
public class FragmentSetupIMU extends Fragment implements OnDroneListner, View.OnClickListener {
	/**
	 * Indexed by calibration_step, so it holds eight texts for steps 0 to 7.
	 */
	private static final int[] DESCRIPTIONS = { R.string.setup_imu_start, R.string.setup_imu_normal,
			R.string.setup_imu_left, R.string.setup_imu_right, R.string.setup_imu_nosedown,
			R.string.setup_imu_noseup, R.string.setup_imu_back, R.string.setup_imu_completed };
	/** The position the autopilot asks for: 0 before the start, 1 to 6, 7 once calibrated. */
	public static int calibration_step = 0;
	/** The last position the pilot confirmed. */
	public static int setup_step = 0;

	private TextView stepView, descView;
	private Button nextButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setup_imu_calibrate, container, false);
		stepView = (TextView) view.findViewById(R.id.textViewIMUStep);
		descView = (TextView) view.findViewById(R.id.textViewDesc);
		nextButton = (Button) view.findViewById(R.id.buttonNext);
		nextButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		GcsApp.drone.events.addDroneListener(this);
		update();
	}

	@Override
	public void onStop() {
		super.onStop();
		GcsApp.drone.events.removeDroneListener(this);
	}

	@Override
	public void onClick(View v) {
		// After step 7 the button resets both counters, so the next click starts a new
		// calibration.
		if (calibration_step == 7) {
			calibration_step = setup_step = 0;
		} else if (!MAVLinkClient.isConnected()) {
			Toast.makeText(getActivity(), "Please connect the autopilot!", Toast.LENGTH_SHORT).show();
		} else if (calibration_step == 0) {
			Calibration.startCalibration(GcsApp.drone);
		} else if (setup_step < calibration_step) {
			setup_step = calibration_step;
			Calibration.sendAck(GcsApp.drone, setup_step);
		}
		update();
	}

	@Override
	public void onDroneEvent(DroneEventsType event, Drone drone) {
		if (event == DroneEventsType.CALIBRATION_IMU) {
			int step = Calibration.getStep(Calibration.message);
			// A step of 0 or less leaves the counter as it was.
			if (step > 0)
				calibration_step = step;
			update();
		}
	}

	private void update() {
		// Skips the redraw when the views have not been made yet.
		if (descView == null)
			return;
		// The shown step is capped at 6, so step 7 still reads as 6 while its description is
		// setup_imu_completed.
		stepView.setText(getString(R.string.setup_imu_step, Math.min(calibration_step, 6)));
		descView.setText(DESCRIPTIONS[calibration_step]);
		nextButton.setText(calibration_step == 0 ? R.string.button_setup_calibrate
				: calibration_step == 7 ? R.string.button_setup_done : R.string.button_setup_next);
		nextButton.setEnabled(calibration_step == 0 || calibration_step == 7 || setup_step < calibration_step);
	}
}
