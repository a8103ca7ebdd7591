/*
 * Inflates the calibration page's layout without attaching it to the container, since the fragment
 * manager adds the returned view itself.
 */
package org.calvolia.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.calvolia.R;

/** The calibration page: it holds the IMU calibration (FragmentSetupIMU) in its layout. */
public class SetupFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_setup, container, false);
	}
}
