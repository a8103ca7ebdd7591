/*
 * Shows a spinner of flight modes for the current vehicle type and keeps it in step with the
 * drone. onCreateView takes the app-wide drone, builds the mode list from its type and selects the
 * drone's reported mode. Drone events reach this fragment only between onStart and onStop: a MODE
 * event re-selects the current mode and a TYPE event rebuilds the list. Picking a different entry
 * asks the drone to change its flight mode.
 */
package org.calvolia.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.MAVLink.Messages.ApmModes;

import java.util.ArrayList;
import java.util.List;

import org.calvolia.GcsApp;
import org.calvolia.R;
import org.calvolia.drone.Drone;
import org.calvolia.drone.DroneInterfaces;
import org.calvolia.widgets.spinners.FlyModeAdapter;

public class SelectModeFragment extends Fragment implements DroneInterfaces.OnDroneListner {

	/**
	 * Static, so every instance shares one reference, and setupViews overwrites it with the
	 * spinner of the most recently inflated view.
	 */
	public static Spinner selectModeSpinner;
	List<ApmModes> modeList = new ArrayList<ApmModes>();
	FlyModeAdapter modeAdapter;
	private Drone drone;
	
	private Context context;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.show_mode, container, false);
		context = getActivity();
		drone = GcsApp.drone;
		setupViews(view);
		
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart () {
		super.onStart();
		// onCreateView runs before onStart, so drone is already set when the listener is added
		// here and removed again in onStop.
		drone.events.addDroneListener(this);
	}

	@Override
	public void onStop () {
		super.onStop();
		drone.events.removeDroneListener(this);
	}

	private void setupViews (View parentView) {
		selectModeSpinner = (Spinner) parentView.findViewById(R.id.selectModeSpinner);
		selectModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				onSpinnerItemSelected(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
		selectModeSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			} 

		});
		buildAdapter(drone);
	}

	@Override
	public void onDroneEvent(DroneInterfaces.DroneEventsType event, Drone drone) {
		switch (event) {
		case MODE:
			onModeChanged(drone);
			break;
		case TYPE:
			buildAdapter(drone);
			break;
		default:
			break;
		}
			
	}

	private void buildAdapter(Drone drone) {
		// The list depends on the vehicle type, which is why a TYPE event rebuilds the whole
		// adapter.
		modeList = ApmModes.getModeList(this.drone.type.getType());
		modeAdapter = new FlyModeAdapter(context, modeList);
		selectModeSpinner.setAdapter(modeAdapter);
		// A new adapter starts at the first mode; the drone's mode is shown instead.
		onModeChanged(this.drone);
	}
	

	/**
	 * Searches modeList in order for the first entry whose name equals the drone's mode name,
	 * ignoring case. If the third entry matches, the loop breaks with i at 2 and position 2 is
	 * selected. With no match the selection is left as it was, and any exception thrown while
	 * reading the mode is only printed.
	 */
	public void onModeChanged(Drone drone) {
		try {
		int size = modeList.size();
		int i = 0;
		boolean findFlag = false;
			for(i = 0; i < size; i ++){
				if(modeList.get(i).getName().equalsIgnoreCase(drone.state.getMode().getName())){
					findFlag = true;
					break;
				}
			}
			if(findFlag){
				selectModeSpinner.setSelection(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void onSpinnerItemSelected(int position) {
		Log.w("SelectModeSpinner", "------------------onSpinnerItemSelected----------------");
		// position indexes the adapter built from modeList. The drone's own mode is no choice: it
		// is selected when the view is laid out, the adapter is rebuilt or the mode changes.
		ApmModes newMode = (ApmModes) modeAdapter.getItem(position);
		// ApmModes values are compared by reference, so reselecting the drone's current mode sends
		// no change request.
		if (newMode != drone.state.getMode()) {
			drone.state.changeFlightMode(newMode);
		}
	}

}
