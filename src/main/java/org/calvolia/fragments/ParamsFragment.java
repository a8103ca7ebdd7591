/*
 * Lists the drone's parameters and lets the pilot change one. The list is refilled from
 * drone.parameters when the page starts and on each PARAMETER event; the page is registered as a
 * listener only between onStart and onStop. The button calls ReadParameters only while MAVLink is
 * connected. A tapped row opens a dialog whose text is parsed with Parameter's format, stored on
 * the parameter and sent.
 */
package org.calvolia.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;

import org.calvolia.GcsApp;
import org.calvolia.R;
import org.calvolia.drone.Drone;
import org.calvolia.drone.DroneInterfaces.DroneEventsType;
import org.calvolia.drone.DroneInterfaces.OnDroneListner;
import org.calvolia.parameters.Parameter;
import org.calvolia.service.MAVLinkClient;

/** The parameters page: reads all the drone's parameters, lists them, and writes one that is edited. */
public class ParamsFragment extends Fragment implements OnDroneListner {
	private ArrayAdapter<Parameter> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_params, container, false);
		adapter = new ArrayAdapter<Parameter>(getActivity(), R.layout.row_params, R.id.params_row_name) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView inflates or reuses a row_params view and puts the item's text into
				// the name view; both texts are then set from the parameter itself.
				View row = super.getView(position, convertView, parent);
				Parameter parameter = getItem(position);
				((TextView) row.findViewById(R.id.params_row_name)).setText(parameter.name);
				((TextView) row.findViewById(R.id.params_row_value)).setText(parameter.getValue());
				return row;
			}
		};
		ListView list = (ListView) view.findViewById(android.R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				edit(adapter.getItem(position));
			}
		});
		view.findViewById(R.id.flash_parameter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MAVLinkClient.isConnected())
					GcsApp.drone.parameters.ReadParameters();
				else
					Toast.makeText(getActivity(), "Please connect the autopilot!", Toast.LENGTH_SHORT).show();
			}
		});
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		GcsApp.drone.events.addDroneListener(this);
		// Fills the list from what is already loaded, without waiting for a PARAMETER event.
		show();
	}

	@Override
	public void onStop() {
		super.onStop();
		GcsApp.drone.events.removeDroneListener(this);
	}

	@Override
	public void onDroneEvent(DroneEventsType event, Drone drone) {
		if (event == DroneEventsType.PARAMETER)
			show();
	}

	private void show() {
		// Clearing first keeps each parameter in the list once; the list is rebuilt whole on every
		// call.
		adapter.clear();
		for (Parameter parameter : GcsApp.drone.parameters.getParameters())
			adapter.add(parameter);
	}

	/** Asks for a new value and writes it to the drone. */
	private void edit(final Parameter parameter) {
		final EditText input = new EditText(getActivity());
		// The decimal and signed flags let values such as -1.5 be typed.
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
				| InputType.TYPE_NUMBER_FLAG_SIGNED);
		input.setText(parameter.getValue());
		new AlertDialog.Builder(getActivity()).setTitle(parameter.name).setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The value is stored on the parameter before it is sent. Text that
							// does not parse, such as an empty field, ends in the toast, and
							// nothing is sent.
							parameter.setValue(Parameter.getFormat().parse(input.getText().toString()).doubleValue());
							GcsApp.drone.parameters.sendParameter(parameter);
						} catch (ParseException e) {
							Toast.makeText(getActivity(), "Not a number", Toast.LENGTH_SHORT).show();
						}
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}
}
