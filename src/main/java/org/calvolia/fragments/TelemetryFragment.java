/*
 * Wires four buttons to flight commands for GcsApp.drone. Loiter, land and return home only change
 * the flight mode. Take-off switches to guided mode, arms, and then sends a take-off command for
 * the height in alt_hold.
 */
package org.calvolia.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.MAVLink.Messages.ApmModes;
import com.MAVLink.Messages.ardupilotmega.msg_command_long;

import org.calvolia.GcsApp;
import org.calvolia.MAVLink.MavLinkArm;
import org.calvolia.R;
import org.calvolia.drone.Drone;

/**
 * The flight screen's quick commands: take off to the take-off height, loiter, land and return to
 * launch.
 */
public class TelemetryFragment extends Fragment implements View.OnClickListener {
	/** The take-off height in metres, from the settings. */
	public static int alt_hold = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mission_control, container, false);
		// The fragment itself listens to all four buttons, and onClick tells them apart by view
		// id.
		for (int id : new int[] { R.id.mc_takeoff, R.id.mc_loiter, R.id.mc_land, R.id.mc_homeBtn })
			view.findViewById(id).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		Drone drone = GcsApp.drone;
		switch (v.getId()) {
		case R.id.mc_takeoff:
			// The order is mode change, arm call, then the take-off command, each sent as its own
			// message.
			drone.state.changeFlightMode(ApmModes.ROTOR_GUIDED);
			MavLinkArm.sendArmMessage(drone, true);
			msg_command_long takeoff = new msg_command_long();
			takeoff.target_system = 1;
			takeoff.target_component = 1;
			// MAV_CMD_NAV_TAKEOFF, param7 the height
			takeoff.command = 22;
			// alt_hold is an int widened to float, so 10 is sent as 10.0.
			takeoff.param7 = alt_hold;
			drone.MavClient.sendMavPacket(takeoff.pack());
			break;
		case R.id.mc_loiter:
			drone.state.changeFlightMode(ApmModes.ROTOR_LOITER);
			break;
		case R.id.mc_land:
			drone.state.changeFlightMode(ApmModes.ROTOR_LAND);
			break;
		case R.id.mc_homeBtn:
			drone.state.changeFlightMode(ApmModes.ROTOR_RTL);
			break;
		}
	}
}
