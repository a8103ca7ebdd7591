/*
 * Shows drone tuning parameters as a panel of 34 numeric fields, lets the user edit them, and
 * sends only the changed ones back to the drone. The flash button asks drone.parameters for each
 * named parameter. After a fixed wait, toastHandler calls getParametersValue on the UI thread,
 * which copies the stored values into the fields. Touching a field hands it to KeyboardFragment
 * and shows the keyboardFragment0 fragment, while the system soft keyboard is suppressed. Each
 * text change reaches afterTextChanged, which picks the parameter by which field has focus,
 * updates it and marks it dirty (green). The write button sends the dirty parameters, and recover
 * then resets focus, flags and colors. Almost all state is static so the static keyboard helpers
 * can reach it, and setupViews must run before any other method that touches the fields.
 */
package org.calvolia.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.calvolia.GcsApp;
import org.calvolia.R;
import org.calvolia.drone.Drone;
import org.calvolia.drone.DroneInterfaces;
import org.calvolia.parameters.Parameter;
import org.calvolia.service.MAVLinkClient;

/**
 * Provides UI for the Pids panel.
 */
public class ApmCopterPidsFragment extends Fragment implements TextWatcher,
		DroneInterfaces.OnDroneListner, View.OnClickListener, View.OnTouchListener {
	// 主要变量
	private Context context;
	/**
	 * Inflated layout, assigned in onCreateView and passed to setupViews in onStart; it is static,
	 * so it holds whichever instance inflated last.
	 */
	public static View view;
	private Drone drone;
	/**
	 * Single Toast reused by showToast; it is created on first use and later calls only replace
	 * its text, so rapid messages overwrite each other instead of queueing.
	 */
	static Toast toast = null;
	/**
	 * Parses the typed field text into the double handed to Parameter.setValue; parse throws
	 * ParseException when the text does not start with a number, for example an emptied field.
	 */
	static DecimalFormat formatter = Parameter.getFormat(); // Double型格式化
	/**
	 * Points at the most recently created instance, set in onCreateView.
	 */
	public static ApmCopterPidsFragment pidsInstance;
	/**
	 * True only while getParametersValue writes fetched values into the fields, so
	 * afterTextChanged ignores those programmatic changes and does not mark them as user edits.
	 */
	static boolean parameterFlag = false;
	/**
	 * Parallel to editIds: position i in both lists refers to the same field, and that position is
	 * what index holds.
	 */
	static List<EditText> editTexts = null;
	/**
	 * View ids in the same order as editTexts; onTouch searches this list to turn a touched view
	 * into an index.
	 */
	private static List<Integer> editIds = null;
	/**
	 * Size of editIds (34 entries), used as the loop bound in onTouch and HideKeyBoardFragment.
	 */
	private static int id_size;
	/**
	 * While true, edits to a roll rate P, I, D or IMAX field are copied to the matching pitch
	 * field and vice versa; the lock button flips it and it starts true.
	 */
	public static boolean lockFlag = true;
	/**
	 * Whether keyboardFragment0 is currently shown; it guards the show and hide transactions so
	 * each is committed only on a real state change.
	 */
	public static boolean showFlag = false;
	public static boolean RunFlag = false;
	/**
	 * Custom keyboard fragment found by id in the host's fragment manager; it is shown and hidden
	 * instead of the system input method.
	 */
	static Fragment keyboardFragment0;
	static FragmentManager fragmentManager;

	/**
	 * Buttons handled in onClick: toggle roll/pitch coupling, read parameters, write parameters.
	 */
	static Button lock_pids, flash_pids, write_pids;// lock pids
	/**
	 * Each parameter uses four fields: the EditText, the Parameter from drone.parameters, the last
	 * accepted text used as the change baseline, and a Boolean dirty flag read by writeParameters.
	 * The flags start null and recover, which setupViews calls, sets them to false before
	 * writeParameters compares them.
	 */
	static EditText roll_stb_p, pitch_stb_p, yaw_stb_p, loitor_pid_p;// stb
	/**
	 * loitor_pid_pp holds HLD_LAT_P; its HLD_LON_P partner is loitor_pid_lon_pp, declared with the
	 * roll group and shown in no field of its own.
	 */
	static Parameter roll_stb_pp, pitch_stb_pp, yaw_stb_pp, loitor_pid_pp;
	static String roll_stb_ps, pitch_stb_ps, yaw_stb_ps, loitor_pid_ps;
	static Boolean roll_stb_pF, pitch_stb_pF, yaw_stb_pF, loitor_pid_pF;

	static EditText roll_p, roll_i, roll_d, roll_imax;// roll rate
	static Parameter roll_pp, roll_ip, roll_dp, roll_imaxp, loitor_pid_lon_pp;
	static String roll_ps, roll_is, roll_ds, roll_imaxs;
	static Boolean roll_pF, roll_iF, roll_dF, roll_imaxF;

	static EditText pitch_p, pitch_i, pitch_d, pitch_imax;// pitch rate
	static Parameter pitch_pp, pitch_ip, pitch_dp, pitch_imaxp;
	static String pitch_ps, pitch_is, pitch_ds, pitch_imaxs;
	static Boolean pitch_pF, pitch_iF, pitch_dF, pitch_imaxF;

	static EditText yaw_p, yaw_i, yaw_d, yaw_imax;// yaw rate
	static Parameter yaw_pp, yaw_ip, yaw_dp, yaw_imaxp;
	static String yaw_ps, yaw_is, yaw_ds, yaw_imaxs;
	static Boolean yaw_pF, yaw_iF, yaw_dF, yaw_imaxF;

	/**
	 * These map to LOITER_LAT_*; the loitor_lon_* Parameters below hold the LOITER_LON_* partners,
	 * which take the same typed value and are sent together with them.
	 */
	static EditText loitor_p, loitor_i, loitor_d, loitor_imax;// nav
	static Parameter loitor_pp, loitor_ip, loitor_dp, loitor_imaxp;
	static String loitor_ps, loitor_is, loitor_ds, loitor_imaxs;
	static Boolean loitor_pF, loitor_iF, loitor_dF, loitor_imaxF;
	static Parameter loitor_lon_pp, loitor_lon_ip, loitor_lon_dp,
			loitor_lon_imaxp;

	static EditText thro_a_p, thro_a_i, thro_a_d, thro_a_imax;// thro_ac
	static Parameter thro_a_pp, thro_a_ip, thro_a_dp, thro_a_imaxp;
	static String thro_a_ps, thro_a_is, thro_a_ds, thro_a_imaxs;
	static Boolean thro_a_pF, thro_a_iF, thro_a_dF, thro_a_imaxF;

	static EditText thro_r_p, thro_r_d;// thro_rate
	static Parameter thro_r_pp, thro_r_dp;
	static String thro_r_ps, thro_r_ds;
	static Boolean thro_r_pF, thro_r_dF;

	/**
	 * Navigation fields mapped to WPNAV_SPEED, WPNAV_RADIUS, WPNAV_SPEED_UP, WPNAV_SPEED_DN and
	 * WPNAV_LOIT_SPEED, in that order.
	 */
	static EditText alt_h_p, nav_speed, nav_radius, nav_speed_up, nav_speed_dn,
			nav_loitor;// nav
	static Parameter alt_h_pp, nav_speedp, nav_radiusp, nav_speed_upp,
			nav_speed_dnp, nav_loitorp;
	static String alt_h_ps, nav_speeds, nav_radiuss, nav_speed_ups,
			nav_speed_dns, nav_loitors;
	static Boolean alt_h_pF, nav_speedF, nav_radiusF, nav_speed_upF,
			nav_speed_dnF, nav_loitorF;

	static EditText circle_rate, circle_radius;// circle
	static Parameter circle_ratep, circle_radiusp;
	static String circle_rates, circle_radiuss;
	static Boolean circle_rateF, circle_radiusF;

	/**
	 * Position in editTexts of the field last touched; it is shared with KeyboardFragment through
	 * setEditTexts and reset to 0 when the keyboard is hidden.
	 */
	static int index;// 当前EditText的索引

	/**
	 * Created along with the fragment on the UI thread, so handleMessage runs there; the
	 * background thread in readParameters can therefore only request the refresh, and the view
	 * updates in getParametersValue happen on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 1 is the only one handled; it is posted once per connected readParameters
			// call after its delay.
			case 1:
				getParametersValue();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is kept in the static view because setupViews runs later, in onStart.
		view = inflater.inflate(R.layout.apm_copter_pids, container, false);
		context = getActivity();
		showFlag=false;
		fragmentManager = getFragmentManager();
		// The keyboard fragment lives in the host's fragment manager, not in this fragment's child
		// manager, so it sits beside this panel in the activity layout.
		keyboardFragment0 = fragmentManager
				.findFragmentById(R.id.keyboardFragment0);
		// Hidden straight away so it matches showFlag being false; editTextOperation shows it on
		// the first touch.
		fragmentManager.beginTransaction().hide(keyboardFragment0).commit();
		pidsInstance = this;
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The drone comes from the application-wide GcsApp field and must be set by the time
		// onStart registers the listener and the buttons use drone.parameters.
		drone = GcsApp.drone;
	}

	@Override
	public void onStart() {
		super.onStart();

		// setupViews has to run first because setupListner attaches listeners to the views it
		// looks up; both run on every start, so the field lists are rebuilt each time.
		setupViews(view);
		setupListner();

		// Registered here and removed in onStop, so the listener is only attached while the
		// fragment is started.
		drone.events.addDroneListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// removing the listener from the drone when it is stoped
		drone.events.removeDroneListener(this);
		super.onDestroyView();
	}

	/**
	 * Returns the panel to its clean state: every field loses focus, every dirty flag becomes
	 * false and every background goes back to light grey. It runs after a write, after a refresh
	 * and during setupViews. Because afterTextChanged picks its target by focus, clearing focus
	 * means no field takes edits until the user touches one again.
	 */
	public void recover() {
		roll_stb_p.clearFocus();
		pitch_stb_p.clearFocus();
		yaw_stb_p.clearFocus();
		loitor_pid_p.clearFocus();

		roll_p.clearFocus();
		roll_i.clearFocus();
		roll_d.clearFocus();
		roll_imax.clearFocus();

		pitch_p.clearFocus();
		pitch_i.clearFocus();
		pitch_d.clearFocus();
		pitch_imax.clearFocus();

		yaw_p.clearFocus();
		yaw_i.clearFocus();
		yaw_d.clearFocus();
		yaw_imax.clearFocus();

		loitor_p.clearFocus();
		loitor_i.clearFocus();
		loitor_d.clearFocus();
		loitor_imax.clearFocus();

		thro_a_p.clearFocus();
		thro_a_i.clearFocus();
		thro_a_d.clearFocus();
		thro_a_imax.clearFocus();

		circle_radius.clearFocus();

		thro_r_d.clearFocus();
		thro_r_p.clearFocus();
		thro_r_d.clearFocus();

		alt_h_p.clearFocus();

		nav_speed.clearFocus();
		nav_radius.clearFocus();
		nav_speed_up.clearFocus();
		nav_speed_dn.clearFocus();
		nav_loitor.clearFocus();

		circle_radius.clearFocus();
		circle_rate.clearFocus();

		// With all flags false, writeParameters sends nothing until a field is edited again. Since
		// writeParameters calls this method whether or not it is connected, pending edits are
		// cleared in both cases.
		roll_stb_pF = false;
		pitch_stb_pF = false;
		yaw_stb_pF = false;
		loitor_pid_pF = false;

		roll_pF = false;
		roll_iF = false;
		roll_dF = false;
		roll_imaxF = false;

		pitch_pF = false;
		pitch_iF = false;
		pitch_dF = false;
		pitch_imaxF = false;

		yaw_pF = false;
		yaw_iF = false;
		yaw_dF = false;
		yaw_imaxF = false;

		loitor_pF = false;
		loitor_iF = false;
		loitor_dF = false;
		loitor_imaxF = false;

		thro_a_pF = false;
		thro_a_iF = false;
		thro_a_dF = false;
		thro_a_imaxF = false;

		thro_r_pF = false;
		thro_r_dF = false;

		alt_h_pF = false;

		nav_speedF = false;
		nav_radiusF = false;
		nav_speed_upF = false;
		nav_speed_dnF = false;
		nav_loitorF = false;

		circle_radiusF = false;
		circle_rateF = false;

		// Light grey is the clean color; afterTextChanged paints a field green once it holds an
		// unsent edit.
		roll_stb_p.setBackgroundColor(Color.LTGRAY);
		pitch_stb_p.setBackgroundColor(Color.LTGRAY);
		yaw_stb_p.setBackgroundColor(Color.LTGRAY);
		loitor_pid_p.setBackgroundColor(Color.LTGRAY);

		roll_p.setBackgroundColor(Color.LTGRAY);
		roll_i.setBackgroundColor(Color.LTGRAY);
		roll_d.setBackgroundColor(Color.LTGRAY);
		roll_imax.setBackgroundColor(Color.LTGRAY);

		pitch_p.setBackgroundColor(Color.LTGRAY);
		pitch_i.setBackgroundColor(Color.LTGRAY);
		pitch_d.setBackgroundColor(Color.LTGRAY);
		pitch_imax.setBackgroundColor(Color.LTGRAY);

		yaw_p.setBackgroundColor(Color.LTGRAY);
		yaw_i.setBackgroundColor(Color.LTGRAY);
		yaw_d.setBackgroundColor(Color.LTGRAY);
		yaw_imax.setBackgroundColor(Color.LTGRAY);

		loitor_p.setBackgroundColor(Color.LTGRAY);
		loitor_i.setBackgroundColor(Color.LTGRAY);
		loitor_d.setBackgroundColor(Color.LTGRAY);
		loitor_imax.setBackgroundColor(Color.LTGRAY);

		thro_a_p.setBackgroundColor(Color.LTGRAY);
		thro_a_i.setBackgroundColor(Color.LTGRAY);
		thro_a_d.setBackgroundColor(Color.LTGRAY);
		thro_a_imax.setBackgroundColor(Color.LTGRAY);

		thro_r_p.setBackgroundColor(Color.LTGRAY);
		thro_r_d.setBackgroundColor(Color.LTGRAY);

		alt_h_p.setBackgroundColor(Color.LTGRAY);

		nav_speed.setBackgroundColor(Color.LTGRAY);
		nav_radius.setBackgroundColor(Color.LTGRAY);
		nav_speed_up.setBackgroundColor(Color.LTGRAY);
		nav_speed_dn.setBackgroundColor(Color.LTGRAY);
		nav_loitor.setBackgroundColor(Color.LTGRAY);

		circle_radius.setBackgroundColor(Color.LTGRAY);
		circle_rate.setBackgroundColor(Color.LTGRAY);
	}

	/**
	 * Uses the context captured in onCreateView for the first Toast; after that it only swaps the
	 * text and shows it again, centered on screen.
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
	 * Requests each parameter by name; replies arrive asynchronously, so after a fixed wait
	 * getParametersValue reads whatever drone.parameters holds by then. A field whose parameter
	 * has not arrived keeps its previous text. When not connected, only a toast is shown.
	 */
	public void readParameters() {
		if (MAVLinkClient.isConnected()) {
			drone.parameters.ReadParameter("STB_RLL_P");
			drone.parameters.ReadParameter("STB_PIT_P");
			drone.parameters.ReadParameter("STB_YAW_P");
			drone.parameters.ReadParameter("HLD_LAT_P");
			// HLD_LON_P and the LOITER_LON_* names have no field; they are fetched so they can be
			// stored and sent together with their LAT partners.
			drone.parameters.ReadParameter("HLD_LON_P");

			drone.parameters.ReadParameter("RATE_RLL_P");
			drone.parameters.ReadParameter("RATE_RLL_I");
			drone.parameters.ReadParameter("RATE_RLL_D");
			drone.parameters.ReadParameter("RATE_RLL_IMAX");

			drone.parameters.ReadParameter("RATE_PIT_P");
			drone.parameters.ReadParameter("RATE_PIT_I");
			drone.parameters.ReadParameter("RATE_PIT_D");
			drone.parameters.ReadParameter("RATE_PIT_IMAX");

			drone.parameters.ReadParameter("RATE_YAW_P");
			drone.parameters.ReadParameter("RATE_YAW_I");
			drone.parameters.ReadParameter("RATE_YAW_D");
			drone.parameters.ReadParameter("RATE_YAW_IMAX");

			drone.parameters.ReadParameter("LOITER_LAT_P");
			drone.parameters.ReadParameter("LOITER_LAT_I");
			drone.parameters.ReadParameter("LOITER_LAT_D");
			drone.parameters.ReadParameter("LOITER_LAT_IMAX");

			drone.parameters.ReadParameter("LOITER_LON_P");
			drone.parameters.ReadParameter("LOITER_LON_I");
			drone.parameters.ReadParameter("LOITER_LON_D");
			drone.parameters.ReadParameter("LOITER_LON_IMAX");

			drone.parameters.ReadParameter("THR_ACCEL_P");
			drone.parameters.ReadParameter("THR_ACCEL_I");
			drone.parameters.ReadParameter("THR_ACCEL_D");
			drone.parameters.ReadParameter("THR_ACCEL_IMAX");

			drone.parameters.ReadParameter("THR_RATE_P");
			drone.parameters.ReadParameter("THR_RATE_D");

			drone.parameters.ReadParameter("THR_ALT_P");

			drone.parameters.ReadParameter("CIRCLE_RADIUS");
			drone.parameters.ReadParameter("CIRCLE_RATE");

			drone.parameters.ReadParameter("WPNAV_SPEED");
			drone.parameters.ReadParameter("WPNAV_RADIUS");
			drone.parameters.ReadParameter("WPNAV_SPEED_UP");
			drone.parameters.ReadParameter("WPNAV_SPEED_DN");
			drone.parameters.ReadParameter("WPNAV_LOIT_SPEED");

			// give the autopilot time to answer before refreshing the fields
			new Thread() {
				@Override
				public void run() {
					try {
						// The wait runs on this background thread, not the UI thread; if the sleep
						// is interrupted, the catch only prints, no message is sent and the fields
						// are not refreshed.
						Thread.sleep(1500);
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
	 * Sends only the Parameters whose dirty flag is true, in a fixed order, passing the same
	 * objects afterTextChanged updated. It then calls recover in both the connected and the
	 * not-connected branch.
	 */
	public void writeParameters() {
		if (MAVLinkClient.isConnected()) {
			if (roll_stb_pF == true) {
				drone.parameters.sendParameter(roll_stb_pp);
			}
			if (pitch_stb_pF == true) {
				drone.parameters.sendParameter(pitch_stb_pp);
			}
			if (yaw_stb_pF == true) {
				drone.parameters.sendParameter(yaw_stb_pp);
			}
			// One flag covers two parameters: an edit to the HLD field sends both HLD_LAT_P and
			// HLD_LON_P.
			if (loitor_pid_pF == true) {
				drone.parameters.sendParameter(loitor_pid_pp);
				drone.parameters.sendParameter(loitor_pid_lon_pp);
			}

			if (roll_pF == true) {
				drone.parameters.sendParameter(roll_pp);
			}
			if (roll_iF == true) {
				drone.parameters.sendParameter(roll_ip);
			}
			if (roll_dF == true) {
				drone.parameters.sendParameter(roll_dp);
			}
			if (roll_imaxF == true) {
				drone.parameters.sendParameter(roll_imaxp);
			}

			if (pitch_pF == true) {
				drone.parameters.sendParameter(pitch_pp);
			}
			if (pitch_iF == true) {
				drone.parameters.sendParameter(pitch_ip);
			}
			if (pitch_dF == true) {
				drone.parameters.sendParameter(pitch_dp);
			}
			if (pitch_imaxF == true) {
				drone.parameters.sendParameter(pitch_imaxp);
			}

			if (yaw_pF == true) {
				drone.parameters.sendParameter(yaw_pp);
			}
			if (yaw_iF == true) {
				drone.parameters.sendParameter(yaw_ip);
			}
			if (yaw_dF == true) {
				drone.parameters.sendParameter(yaw_dp);
			}
			if (yaw_imaxF == true) {
				drone.parameters.sendParameter(yaw_imaxp);
			}

			// Each loiter flag sends its LAT Parameter and then its LON partner, matching
			// afterTextChanged, which sets both from the same text.
			if (loitor_pF == true) {
				drone.parameters.sendParameter(loitor_pp);
				drone.parameters.sendParameter(loitor_lon_pp);
			}
			if (loitor_iF == true) {
				drone.parameters.sendParameter(loitor_ip);
				drone.parameters.sendParameter(loitor_lon_ip);
			}
			if (loitor_dF == true) {
				drone.parameters.sendParameter(loitor_dp);
				drone.parameters.sendParameter(loitor_lon_dp);
			}
			if (loitor_imaxF == true) {
				drone.parameters.sendParameter(loitor_imaxp);
				drone.parameters.sendParameter(loitor_lon_imaxp);
			}

			if (thro_a_pF == true) {
				drone.parameters.sendParameter(thro_a_pp);
			}
			if (thro_a_iF == true) {
				drone.parameters.sendParameter(thro_a_ip);
			}
			if (thro_a_dF == true) {
				drone.parameters.sendParameter(thro_a_dp);
			}
			if (thro_a_imaxF == true) {
				drone.parameters.sendParameter(thro_a_imaxp);
			}

			if (thro_r_pF == true) {
				drone.parameters.sendParameter(thro_r_pp);
			}
			if (thro_r_dF == true) {
				drone.parameters.sendParameter(thro_r_dp);
			}

			if (alt_h_pF == true) {
				drone.parameters.sendParameter(alt_h_pp);
			}

			if (circle_radiusF == true) {
				drone.parameters.sendParameter(circle_radiusp);
			}

			if (circle_rateF == true) {
				drone.parameters.sendParameter(circle_ratep);
			}

			if (nav_speedF == true) {
				drone.parameters.sendParameter(nav_speedp);
			}
			if (nav_radiusF == true) {
				drone.parameters.sendParameter(nav_radiusp);
			}
			if (nav_speed_upF == true) {
				drone.parameters.sendParameter(nav_speed_upp);
			}
			if (nav_speed_dnF == true) {
				drone.parameters.sendParameter(nav_speed_dnp);
			}
			if (nav_loitorF == true) {
				drone.parameters.sendParameter(nav_loitorp);
			}
		} else {
			showToast("Please connect the autopilot!");
		}
		// Runs even when the toast reported no connection, so the green marks and flags are
		// dropped in that case as well.
		recover();
		// onTouch makes the cursor visible only for index 0 (roll_stb_p), so that field is the one
		// whose cursor is hidden again here.
		roll_stb_p.setCursorVisible(false);
	}

	/**
	 * Fills every field from the values drone.parameters already holds. Each Parameter field is
	 * overwritten by the lookup, so a name that is missing leaves it null while the text and
	 * baseline keep their old values. It finishes by calling recover, which discards any edit made
	 * before the refresh.
	 */
	public void getParametersValue() {
		// Set before the first setText so every afterTextChanged call triggered below returns
		// without marking a field dirty.
		parameterFlag = true;
		roll_stb_pp = drone.parameters.getParamter("STB_RLL_P");
		if (roll_stb_pp != null) {
			// The baseline is updated before setText, so it already matches the field text that
			// afterTextChanged will compare against.
			roll_stb_ps = roll_stb_pp.getValue();
			roll_stb_p.setText(roll_stb_ps);
		}

		pitch_stb_pp = drone.parameters.getParamter("STB_PIT_P");
		if (pitch_stb_pp != null) {
			pitch_stb_ps = pitch_stb_pp.getValue();
			pitch_stb_p.setText(pitch_stb_ps);
		}

		yaw_stb_pp = drone.parameters.getParamter("STB_YAW_P");
		if (yaw_stb_pp != null) {
			yaw_stb_ps = yaw_stb_pp.getValue();
			yaw_stb_p.setText(yaw_stb_ps);
		}

		loitor_pid_pp = drone.parameters.getParamter("HLD_LAT_P");
		if (loitor_pid_pp != null) {
			loitor_pid_ps = loitor_pid_pp.getValue();
			loitor_pid_p.setText(loitor_pid_ps);
		}
		// Only stored, with no null check and no field; writeParameters sends it whenever the HLD
		// field is dirty.
		loitor_pid_lon_pp = drone.parameters.getParamter("HLD_LON_P");

		roll_pp = drone.parameters.getParamter("RATE_RLL_P");
		if (roll_pp != null) {
			roll_ps = roll_pp.getValue();
			roll_p.setText(roll_ps);
		}

		roll_ip = drone.parameters.getParamter("RATE_RLL_I");
		if (roll_ip != null) {
			roll_is = roll_ip.getValue();
			roll_i.setText(roll_is);
		}

		roll_dp = drone.parameters.getParamter("RATE_RLL_D");
		if (roll_dp != null) {
			roll_ds = roll_dp.getValue();
			roll_d.setText(roll_ds);
		}

		roll_imaxp = drone.parameters.getParamter("RATE_RLL_IMAX");
		if (roll_imaxp != null) {
			roll_imaxs = roll_imaxp.getValue();
			roll_imax.setText(roll_imaxs);
		}

		pitch_pp = drone.parameters.getParamter("RATE_PIT_P");
		if (pitch_pp != null) {
			pitch_ps = pitch_pp.getValue();
			pitch_p.setText(pitch_ps);
		}

		pitch_ip = drone.parameters.getParamter("RATE_PIT_I");
		if (pitch_ip != null) {
			pitch_is = pitch_ip.getValue();
			pitch_i.setText(pitch_is);
		}

		pitch_dp = drone.parameters.getParamter("RATE_PIT_D");
		if (pitch_dp != null) {
			pitch_ds = pitch_dp.getValue();
			pitch_d.setText(pitch_ds);
		}

		pitch_imaxp = drone.parameters.getParamter("RATE_PIT_IMAX");
		if (pitch_imaxp != null) {
			pitch_imaxs = pitch_imaxp.getValue();
			pitch_imax.setText(pitch_imaxs);
		}

		yaw_pp = drone.parameters.getParamter("RATE_YAW_P");
		if (yaw_pp != null) {
			yaw_ps = yaw_pp.getValue();
			yaw_p.setText(yaw_ps);
		}

		yaw_ip = drone.parameters.getParamter("RATE_YAW_I");
		if (yaw_ip != null) {
			yaw_is = yaw_ip.getValue();
			yaw_i.setText(yaw_is);
		}

		yaw_dp = drone.parameters.getParamter("RATE_YAW_D");
		if (yaw_dp != null) {
			yaw_ds = yaw_dp.getValue();
			yaw_d.setText(yaw_ds);
		}

		yaw_imaxp = drone.parameters.getParamter("RATE_YAW_IMAX");
		if (yaw_imaxp != null) {
			yaw_imaxs = yaw_imaxp.getValue();
			yaw_imax.setText(yaw_imaxs);
		}

		loitor_pp = drone.parameters.getParamter("LOITER_LAT_P");
		if (loitor_pp != null) {
			loitor_ps = loitor_pp.getValue();
			loitor_p.setText(loitor_ps);
		}

		loitor_ip = drone.parameters.getParamter("LOITER_LAT_I");
		if (loitor_ip != null) {
			loitor_is = loitor_ip.getValue();
			loitor_i.setText(loitor_is);
		}

		loitor_dp = drone.parameters.getParamter("LOITER_LAT_D");
		if (loitor_dp != null) {
			loitor_ds = loitor_dp.getValue();
			loitor_d.setText(loitor_ds);
		}

		loitor_imaxp = drone.parameters.getParamter("LOITER_LAT_IMAX");
		if (loitor_imaxp != null) {
			loitor_imaxs = loitor_imaxp.getValue();
			loitor_imax.setText(loitor_imaxs);
		}

		// LON partners are only stored for afterTextChanged and writeParameters to use, so unlike
		// the fields above they need no null check here.
		loitor_lon_pp = drone.parameters.getParamter("LOITER_LON_P");
		loitor_lon_ip = drone.parameters.getParamter("LOITER_LON_I");
		loitor_lon_dp = drone.parameters.getParamter("LOITER_LON_D");
		loitor_lon_imaxp = drone.parameters.getParamter("LOITER_LON_IMAX");

		thro_a_pp = drone.parameters.getParamter("THR_ACCEL_P");
		if (thro_a_pp != null) {
			thro_a_ps = thro_a_pp.getValue();
			thro_a_p.setText(thro_a_ps);
		}

		thro_a_ip = drone.parameters.getParamter("THR_ACCEL_I");
		if (thro_a_ip != null) {
			thro_a_is = thro_a_ip.getValue();
			thro_a_i.setText(thro_a_is);
		}

		thro_a_dp = drone.parameters.getParamter("THR_ACCEL_D");
		if (thro_a_dp != null) {
			thro_a_ds = thro_a_dp.getValue();
			thro_a_d.setText(thro_a_ds);
		}

		thro_a_imaxp = drone.parameters.getParamter("THR_ACCEL_IMAX");
		if (thro_a_imaxp != null) {
			thro_a_imaxs = thro_a_imaxp.getValue();
			thro_a_imax.setText(thro_a_imaxs);
		}

		thro_r_pp = drone.parameters.getParamter("THR_RATE_P");
		if (thro_r_pp != null) {
			thro_r_ps = thro_r_pp.getValue();
			thro_r_p.setText(thro_r_ps);
		}

		thro_r_dp = drone.parameters.getParamter("THR_RATE_D");
		if (thro_r_dp != null) {
			thro_r_ds = thro_r_dp.getValue();
			thro_r_d.setText(thro_r_ds);
		}

		alt_h_pp = drone.parameters.getParamter("THR_ALT_P");
		if (alt_h_pp != null) {
			alt_h_ps = alt_h_pp.getValue();
			alt_h_p.setText(alt_h_ps);
		}

		circle_radiusp = drone.parameters.getParamter("CIRCLE_RADIUS");
		if (circle_radiusp != null) {
			circle_radiuss = circle_radiusp.getValue();
			circle_radius.setText(circle_radiuss);
		}

		circle_ratep = drone.parameters.getParamter("CIRCLE_RATE");
		if (circle_ratep != null) {
			circle_rates = circle_ratep.getValue();
			circle_rate.setText(circle_rates);
		}

		nav_speedp = drone.parameters.getParamter("WPNAV_SPEED");
		if (nav_speedp != null) {
			nav_speeds = nav_speedp.getValue();
			nav_speed.setText(nav_speeds);
		}

		nav_radiusp = drone.parameters.getParamter("WPNAV_RADIUS");
		if (nav_radiusp != null) {
			nav_radiuss = nav_radiusp.getValue();
			nav_radius.setText(nav_radiuss);
		}

		nav_speed_upp = drone.parameters.getParamter("WPNAV_SPEED_UP");
		if (nav_speed_upp != null) {
			nav_speed_ups = nav_speed_upp.getValue();
			nav_speed_up.setText(nav_speed_ups);
		}

		nav_speed_dnp = drone.parameters.getParamter("WPNAV_SPEED_DN");
		if (nav_speed_dnp != null) {
			nav_speed_dns = nav_speed_dnp.getValue();
			nav_speed_dn.setText(nav_speed_dns);
		}

		nav_loitorp = drone.parameters.getParamter("WPNAV_LOIT_SPEED");
		if (nav_loitorp != null) {
			nav_loitors = nav_loitorp.getValue();
			nav_loitor.setText(nav_loitors);
		}
		// Cleared only after the last setText; recover then resets the focus, flags and colors of
		// all fields.
		parameterFlag = false;
		recover();
		// Hides the cursor that onTouch turns on for index 0.
		roll_stb_p.setCursorVisible(false);
	}

	/**
	 * Looks up the buttons and the 34 fields, records each field's current text as its change
	 * baseline, resets state through recover, and builds the parallel id and field lists that
	 * onTouch and the keyboard helpers index into.
	 */
	private void setupViews(View parentView) {
		lock_pids = (Button) parentView.findViewById(R.id.lock_pids);
		flash_pids = (Button) parentView.findViewById(R.id.flash_pids);
		write_pids = (Button) parentView.findViewById(R.id.write_pids);

		roll_stb_p = (EditText) parentView.findViewById(R.id.roll_stb_p);
		pitch_stb_p = (EditText) parentView.findViewById(R.id.pitch_stb_p);
		yaw_stb_p = (EditText) parentView.findViewById(R.id.yaw_stb_p);
		loitor_pid_p = (EditText) parentView.findViewById(R.id.loitor_pid_p);

		roll_p = (EditText) parentView.findViewById(R.id.roll_p);
		roll_i = (EditText) parentView.findViewById(R.id.roll_i);
		roll_d = (EditText) parentView.findViewById(R.id.roll_d);
		roll_imax = (EditText) parentView.findViewById(R.id.roll_imax);

		pitch_p = (EditText) parentView.findViewById(R.id.pitch_p);
		pitch_i = (EditText) parentView.findViewById(R.id.pitch_i);
		pitch_d = (EditText) parentView.findViewById(R.id.pitch_d);
		pitch_imax = (EditText) parentView.findViewById(R.id.pitch_imax);

		yaw_p = (EditText) parentView.findViewById(R.id.yaw_p);
		yaw_i = (EditText) parentView.findViewById(R.id.yaw_i);
		yaw_d = (EditText) parentView.findViewById(R.id.yaw_d);
		yaw_imax = (EditText) parentView.findViewById(R.id.yaw_imax);

		loitor_p = (EditText) parentView.findViewById(R.id.loitor_p);
		loitor_i = (EditText) parentView.findViewById(R.id.loitor_i);
		loitor_d = (EditText) parentView.findViewById(R.id.loitor_d);
		loitor_imax = (EditText) parentView.findViewById(R.id.loitor_imax);

		thro_a_p = (EditText) parentView.findViewById(R.id.thro_a_p);
		thro_a_i = (EditText) parentView.findViewById(R.id.thro_a_i);
		thro_a_d = (EditText) parentView.findViewById(R.id.thro_a_d);
		thro_a_imax = (EditText) parentView.findViewById(R.id.thro_a_imax);

		thro_r_p = (EditText) parentView.findViewById(R.id.thro_r_p);
		thro_r_d = (EditText) parentView.findViewById(R.id.thro_r_d);

		alt_h_p = (EditText) parentView.findViewById(R.id.alt_h_p);

		circle_radius = (EditText) parentView.findViewById(R.id.circle_radius);
		circle_rate = (EditText) parentView.findViewById(R.id.circle_rate);

		nav_speed = (EditText) parentView.findViewById(R.id.nav_speed);
		nav_radius = (EditText) parentView.findViewById(R.id.nav_radius);
		nav_speed_up = (EditText) parentView.findViewById(R.id.nav_speed_up);
		nav_speed_dn = (EditText) parentView.findViewById(R.id.nav_speed_dn);
		nav_loitor = (EditText) parentView.findViewById(R.id.nav_loitor);

		// Until the first refresh, the baselines are whatever text the layout gives the fields, so
		// retyping exactly that text marks nothing.
		roll_stb_ps = roll_stb_p.getText().toString();
		pitch_stb_ps = pitch_stb_p.getText().toString();
		yaw_stb_ps = yaw_stb_p.getText().toString();
		loitor_pid_ps = loitor_pid_p.getText().toString();

		roll_ps = roll_p.getText().toString();
		roll_is = roll_i.getText().toString();
		roll_ds = roll_d.getText().toString();
		roll_imaxs = roll_imax.getText().toString();

		pitch_ps = pitch_p.getText().toString();
		pitch_is = pitch_i.getText().toString();
		pitch_ds = pitch_d.getText().toString();
		pitch_imaxs = pitch_imax.getText().toString();

		yaw_ps = yaw_p.getText().toString();
		yaw_is = yaw_i.getText().toString();
		yaw_ds = yaw_d.getText().toString();
		yaw_imaxs = yaw_imax.getText().toString();

		loitor_ps = loitor_p.getText().toString();
		loitor_is = loitor_i.getText().toString();
		loitor_ds = loitor_d.getText().toString();
		loitor_imaxs = loitor_imax.getText().toString();

		thro_a_ps = thro_a_p.getText().toString();
		thro_a_is = thro_a_i.getText().toString();
		thro_a_ds = thro_a_d.getText().toString();
		thro_a_imaxs = thro_a_imax.getText().toString();

		thro_r_ps = thro_r_p.getText().toString();
		thro_r_ds = thro_r_d.getText().toString();

		alt_h_ps = alt_h_p.getText().toString();

		circle_radiuss = circle_radius.getText().toString();
		circle_rates = circle_rate.getText().toString();

		nav_speeds = nav_speed.getText().toString();
		nav_radiuss = nav_radius.getText().toString();
		nav_speed_ups = nav_speed_up.getText().toString();
		nav_speed_dns = nav_speed_dn.getText().toString();
		nav_loitors = nav_loitor.getText().toString();

		// Besides clearing focus and color, this first call sets every Boolean dirty flag to
		// false, which writeParameters relies on when it unboxes them.
		recover();

		// Order must match editTexts exactly. For example, touching R.id.roll_p finds it at
		// position 4 here, and editTexts.get(4) is roll_p.
		editIds = new ArrayList<Integer>();
		editIds.add(R.id.roll_stb_p);
		editIds.add(R.id.pitch_stb_p);
		editIds.add(R.id.yaw_stb_p);
		editIds.add(R.id.loitor_pid_p);

		editIds.add(R.id.roll_p);
		editIds.add(R.id.roll_i);
		editIds.add(R.id.roll_d);
		editIds.add(R.id.roll_imax);

		editIds.add(R.id.pitch_p);
		editIds.add(R.id.pitch_i);
		editIds.add(R.id.pitch_d);
		editIds.add(R.id.pitch_imax);

		editIds.add(R.id.yaw_p);
		editIds.add(R.id.yaw_i);
		editIds.add(R.id.yaw_d);
		editIds.add(R.id.yaw_imax);

		editIds.add(R.id.loitor_p);
		editIds.add(R.id.loitor_i);
		editIds.add(R.id.loitor_d);
		editIds.add(R.id.loitor_imax);

		editIds.add(R.id.thro_a_p);
		editIds.add(R.id.thro_a_i);
		editIds.add(R.id.thro_a_d);
		editIds.add(R.id.thro_a_imax);

		editIds.add(R.id.thro_r_p);
		editIds.add(R.id.thro_r_d);

		editIds.add(R.id.alt_h_p);

		editIds.add(R.id.circle_radius);
		editIds.add(R.id.circle_rate);

		editIds.add(R.id.nav_speed);
		editIds.add(R.id.nav_radius);
		editIds.add(R.id.nav_speed_up);
		editIds.add(R.id.nav_speed_dn);
		editIds.add(R.id.nav_loitor);

		// 34 ids, so onTouch and HideKeyBoardFragment loop over positions 0 to 33.
		id_size = editIds.size();

		// Same 34 fields in the same order as editIds, so one index addresses the same field in
		// both lists.
		editTexts = new ArrayList<EditText>();
		editTexts.add(roll_stb_p);
		editTexts.add(pitch_stb_p);
		editTexts.add(yaw_stb_p);
		editTexts.add(loitor_pid_p);

		editTexts.add(roll_p);
		editTexts.add(roll_i);
		editTexts.add(roll_d);
		editTexts.add(roll_imax);

		editTexts.add(pitch_p);
		editTexts.add(pitch_i);
		editTexts.add(pitch_d);
		editTexts.add(pitch_imax);

		editTexts.add(yaw_p);
		editTexts.add(yaw_i);
		editTexts.add(yaw_d);
		editTexts.add(yaw_imax);

		editTexts.add(loitor_p);
		editTexts.add(loitor_i);
		editTexts.add(loitor_d);
		editTexts.add(loitor_imax);

		editTexts.add(thro_a_p);
		editTexts.add(thro_a_i);
		editTexts.add(thro_a_d);
		editTexts.add(thro_a_imax);

		editTexts.add(thro_r_p);
		editTexts.add(thro_r_d);

		editTexts.add(alt_h_p);

		editTexts.add(circle_radius);
		editTexts.add(circle_rate);

		editTexts.add(nav_speed);
		editTexts.add(nav_radius);
		editTexts.add(nav_speed_up);
		editTexts.add(nav_speed_dn);
		editTexts.add(nav_loitor);
	}

	/**
	 * Wires the three buttons to onClick and, for every field, suppresses the system keyboard,
	 * routes touches to onTouch and text changes to afterTextChanged. A single watcher is shared
	 * by all 34 fields, which is why afterTextChanged has to work out the source field from focus.
	 */
	private void setupListner() {
		lock_pids.setOnClickListener(this);
		flash_pids.setOnClickListener(this);
		write_pids.setOnClickListener(this);

		disableSysKeyboard(roll_stb_p);
		disableSysKeyboard(pitch_stb_p);
		disableSysKeyboard(yaw_stb_p);
		disableSysKeyboard(loitor_pid_p);

		disableSysKeyboard(roll_p);
		disableSysKeyboard(roll_i);
		disableSysKeyboard(roll_d);
		disableSysKeyboard(roll_imax);

		disableSysKeyboard(pitch_p);
		disableSysKeyboard(pitch_i);
		disableSysKeyboard(pitch_d);
		disableSysKeyboard(pitch_imax);

		disableSysKeyboard(yaw_p);
		disableSysKeyboard(yaw_i);
		disableSysKeyboard(yaw_d);
		disableSysKeyboard(yaw_imax);

		disableSysKeyboard(loitor_p);
		disableSysKeyboard(loitor_i);
		disableSysKeyboard(loitor_d);
		disableSysKeyboard(loitor_imax);

		disableSysKeyboard(thro_a_p);
		disableSysKeyboard(thro_a_i);
		disableSysKeyboard(thro_a_d);
		disableSysKeyboard(thro_a_imax);

		disableSysKeyboard(thro_r_p);
		disableSysKeyboard(thro_r_d);

		disableSysKeyboard(alt_h_p);

		disableSysKeyboard(nav_speed);
		disableSysKeyboard(nav_radius);
		disableSysKeyboard(nav_speed_up);
		disableSysKeyboard(nav_speed_dn);
		disableSysKeyboard(nav_loitor);

		disableSysKeyboard(circle_radius);
		disableSysKeyboard(circle_rate);

		roll_stb_p.setOnTouchListener(this);
		pitch_stb_p.setOnTouchListener(this);
		yaw_stb_p.setOnTouchListener(this);
		loitor_pid_p.setOnTouchListener(this);

		roll_p.setOnTouchListener(this);
		roll_i.setOnTouchListener(this);
		roll_d.setOnTouchListener(this);
		roll_imax.setOnTouchListener(this);

		pitch_p.setOnTouchListener(this);
		pitch_i.setOnTouchListener(this);
		pitch_d.setOnTouchListener(this);
		pitch_imax.setOnTouchListener(this);

		yaw_p.setOnTouchListener(this);
		yaw_i.setOnTouchListener(this);
		yaw_d.setOnTouchListener(this);
		yaw_imax.setOnTouchListener(this);

		loitor_p.setOnTouchListener(this);
		loitor_i.setOnTouchListener(this);
		loitor_d.setOnTouchListener(this);
		loitor_imax.setOnTouchListener(this);

		thro_a_p.setOnTouchListener(this);
		thro_a_i.setOnTouchListener(this);
		thro_a_d.setOnTouchListener(this);
		thro_a_imax.setOnTouchListener(this);

		thro_r_p.setOnTouchListener(this);
		thro_r_d.setOnTouchListener(this);

		alt_h_p.setOnTouchListener(this);

		nav_speed.setOnTouchListener(this);
		nav_radius.setOnTouchListener(this);
		nav_speed_up.setOnTouchListener(this);
		nav_speed_dn.setOnTouchListener(this);
		nav_loitor.setOnTouchListener(this);

		circle_radius.setOnTouchListener(this);
		circle_rate.setOnTouchListener(this);

		roll_stb_p.addTextChangedListener(this);
		pitch_stb_p.addTextChangedListener(this);
		yaw_stb_p.addTextChangedListener(this);
		loitor_pid_p.addTextChangedListener(this);

		roll_p.addTextChangedListener(this);
		roll_i.addTextChangedListener(this);
		roll_d.addTextChangedListener(this);
		roll_imax.addTextChangedListener(this);

		pitch_p.addTextChangedListener(this);
		pitch_i.addTextChangedListener(this);
		pitch_d.addTextChangedListener(this);
		pitch_imax.addTextChangedListener(this);

		yaw_p.addTextChangedListener(this);
		yaw_i.addTextChangedListener(this);
		yaw_d.addTextChangedListener(this);
		yaw_imax.addTextChangedListener(this);

		loitor_p.addTextChangedListener(this);
		loitor_i.addTextChangedListener(this);
		loitor_d.addTextChangedListener(this);
		loitor_imax.addTextChangedListener(this);

		thro_a_p.addTextChangedListener(this);
		thro_a_i.addTextChangedListener(this);
		thro_a_d.addTextChangedListener(this);
		thro_a_imax.addTextChangedListener(this);

		thro_r_p.addTextChangedListener(this);
		thro_r_d.addTextChangedListener(this);

		alt_h_p.addTextChangedListener(this);

		nav_speed.addTextChangedListener(this);
		nav_radius.addTextChangedListener(this);
		nav_speed_up.addTextChangedListener(this);
		nav_speed_dn.addTextChangedListener(this);
		nav_loitor.addTextChangedListener(this);

		circle_radius.addTextChangedListener(this);
		circle_rate.addTextChangedListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

	}

	@Override
	public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

	}

	/**
	 * Editable does not say which field changed, so the first focused field in the fixed order
	 * below is taken as the source. Inside each branch the dirty flag, baseline and green color
	 * are set before parsing. If parsing fails, for example on an emptied field, the field stays
	 * marked while its Parameter keeps the old value. For example, typing 0.15 into yaw_p when
	 * yaw_ps is 0.1 sets yaw_pF, stores 0.15 as the baseline and passes the parsed double to
	 * yaw_pp.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String str = s.toString();
		// Programmatic fills from getParametersValue are skipped here, so only user edits count.
		if (parameterFlag == false) {
			if (roll_stb_p.isFocused() == true) {
				// A change only counts when the text differs, ignoring case, from the stored
				// baseline, so a keystroke that restores the same text leaves the field unmarked.
				if (!str.equalsIgnoreCase(roll_stb_ps)) {
					try {
						roll_stb_pF = true;
						roll_stb_ps = str;
						roll_stb_p.setBackgroundColor(Color.GREEN);
						if (roll_stb_pp != null) {
							roll_stb_pp.setValue(formatter.parse(str)
									.doubleValue());
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else if (pitch_stb_p.isFocused() == true) {
				if (!str.equalsIgnoreCase(pitch_stb_ps)) {
					try {
						pitch_stb_pF = true;
						pitch_stb_ps = str;
						pitch_stb_p.setBackgroundColor(Color.GREEN);
						if (pitch_stb_pp != null) {
							pitch_stb_pp.setValue(formatter.parse(str)
									.doubleValue());
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else if (yaw_stb_p.isFocused() == true) {
				if (!str.equalsIgnoreCase(yaw_stb_ps)) {
					try {
						yaw_stb_pF = true;
						yaw_stb_ps = str;
						yaw_stb_p.setBackgroundColor(Color.GREEN);
						if (yaw_stb_pp != null) {
							yaw_stb_pp.setValue(formatter.parse(str)
									.doubleValue());
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else if (loitor_pid_p.isFocused() == true) {
				if (!str.equalsIgnoreCase(loitor_pid_ps)) {
					try {
						loitor_pid_pF = true;
						loitor_pid_ps = str;
						loitor_pid_p.setBackgroundColor(Color.GREEN);
						if (loitor_pid_pp != null) {
							// One field drives both HLD_LAT_P and HLD_LON_P. Each Parameter is
							// updated when the drone has it.
							loitor_pid_pp
									.setValue(formatter.parse(str).doubleValue());
						}
						if (loitor_pid_lon_pp != null) {
							loitor_pid_lon_pp.setValue(formatter.parse(str)
									.doubleValue());
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else if (roll_p.isFocused() == true) {
				if (!str.equalsIgnoreCase(roll_ps)) {
					try {
						// With the lock on, one roll edit marks and colors both roll and pitch P
						// and sets both baselines to the same text.
						if (lockFlag == true) {
							roll_pF = true;
							pitch_pF = true;
							// Both baselines are set before pitch_p.setText. The nested
							// afterTextChanged it fires still sees roll_p focused and text equal
							// to roll_ps, so it returns without doing anything.
							roll_ps = str;
							pitch_ps = str;
							pitch_p.setText(str);
							roll_p.setBackgroundColor(Color.GREEN);
							pitch_p.setBackgroundColor(Color.GREEN);
							if (roll_pp != null) {
								roll_pp.value = formatter.parse(str)
										.doubleValue();
							}
							if (pitch_pp != null) {
								pitch_pp.setValue(formatter.parse(str)
										.doubleValue());
							}
						} else {
							roll_pF = true;
							roll_ps = str;
							roll_p.setBackgroundColor(Color.GREEN);
							if (roll_pp != null) {
								roll_pp.setValue(formatter.parse(str)
										.doubleValue());
							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else if (roll_i.isFocused() == true) {
				if (!str.equalsIgnoreCase(roll_is)) {
					try {
						if (lockFlag == true) {
							roll_iF = true;
							pitch_iF = true;
							roll_is = str;
							pitch_is = str;
							pitch_i.setText(str);
							roll_i.setBackgroundColor(Color.GREEN);
							pitch_i.setBackgroundColor(Color.GREEN);
							if (roll_ip != null) {
								roll_ip.value = formatter.parse(str)
										.doubleValue();
							}
							if (pitch_ip != null) {
								pitch_ip.setValue(formatter.parse(str)
										.doubleValue());
							}
						} else {
							roll_iF = true;
							roll_is = str;
							roll_i.setBackgroundColor(Color.GREEN);
							if (roll_ip != null) {
								roll_ip.setValue(formatter.parse(str)
										.doubleValue());
							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else if (roll_d.isFocused() == true) {
				// Same coupling for the D term; pitch_d.setText re-enters this method but matches
				// roll_ds and stops there.
				if (!str.equalsIgnoreCase(roll_ds)) {
					try {
						if (lockFlag == true) {
							roll_dF = true;
							pitch_dF = true;
							roll_ds = str;
							pitch_ds = str;
							pitch_d.setText(str);
							roll_d.setBackgroundColor(Color.GREEN);
							pitch_d.setBackgroundColor(Color.GREEN);
							if (roll_dp != null) {
								roll_dp.setValue(formatter.parse(str)
										.doubleValue());
							}
							if (pitch_dp != null) {
								pitch_dp.setValue(formatter.parse(str)
										.doubleValue());
							}
						} else {
							roll_dF = true;
							roll_ds = str;
							roll_d.setBackgroundColor(Color.GREEN);
							if (roll_dp != null) {
								roll_dp.setValue(formatter.parse(str)
										.doubleValue());
							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else if (roll_imax.isFocused() == true) {
				// Same coupling for IMAX.
				if (!str.equalsIgnoreCase(roll_imaxs)) {
					try {
						if (lockFlag == true) {
							roll_imaxF = true;
							pitch_imaxF = true;
							roll_imaxs = str;
							pitch_imaxs = str;
							pitch_imax.setText(str);
							roll_imax.setBackgroundColor(Color.GREEN);
							pitch_imax.setBackgroundColor(Color.GREEN);
							if (roll_imaxp != null) {
								roll_imaxp.setValue(formatter.parse(str)
										.doubleValue());
							}
							if (pitch_imaxp != null) {
								pitch_imaxp.setValue(formatter.parse(str)
										.doubleValue());
							}
						} else {
							roll_imaxF = true;
							roll_imaxs = str;
							roll_imax.setBackgroundColor(Color.GREEN);
							if (roll_imaxp != null) {
								roll_imaxp.setValue(formatter.parse(str)
										.doubleValue());
							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else if (pitch_p.isFocused() == true) {
				// Mirror of the roll branch: with the lock on, a pitch edit is copied into the
				// roll field and both Parameters.
				if (!str.equalsIgnoreCase(pitch_ps)) {
					try {
						if (lockFlag == true) {
							roll_pF = true;
							pitch_pF = true;
							roll_ps = str;
							pitch_ps = str;
							// pitch_ps already equals str, and focus stays on pitch_p, so the
							// watcher call fired by this setText returns at the comparison.
							roll_p.setText(str);
							roll_p.setBackgroundColor(Color.GREEN);
							pitch_p.setBackgroundColor(Color.GREEN);
							if (roll_pp != null) {
								roll_pp.value = formatter.parse(str)
										.doubleValue();
							}
							if (pitch_pp != null) {
								pitch_pp.setValue(formatter.parse(str)
										.doubleValue());
							}
						} else {
							pitch_pF = true;
							pitch_ps = str;
							pitch_p.setBackgroundColor(Color.GREEN);
							if (pitch_pp != null) {
								pitch_pp.setValue(formatter.parse(str)
										.doubleValue());
							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else if (pitch_i.isFocused() == true) {
				if (!str.equalsIgnoreCase(pitch_is)) {
					try {
						if (lockFlag == true) {
							roll_iF = true;
							pitch_iF = true;
							roll_is = str;
							pitch_is = str;
							roll_i.setText(str);
							roll_i.setBackgroundColor(Color.GREEN);
							pitch_i.setBackgroundColor(Color.GREEN);
							if (roll_ip != null) {
								roll_ip.value = formatter.parse(str)
										.doubleValue();
							}
							if (pitch_ip != null) {
								pitch_ip.setValue(formatter.parse(str)
										.doubleValue());
							}
						} else {
							pitch_iF = true;
							pitch_is = str;
							pitch_i.setBackgroundColor(Color.GREEN);
							if (pitch_ip != null) {
								pitch_ip.setValue(formatter.parse(str)
										.doubleValue());
							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else if (pitch_d.isFocused() == true) {
				// Pitch D edits copy into roll D under the lock.
				if (!str.equalsIgnoreCase(pitch_ds)) {
					try {
						if (lockFlag == true) {
							roll_dF = true;
							pitch_dF = true;
							roll_ds = str;
							pitch_ds = str;
							roll_d.setText(str);
							roll_d.setBackgroundColor(Color.GREEN);
							pitch_d.setBackgroundColor(Color.GREEN);
							if (roll_dp != null) {
								roll_dp.setValue(formatter.parse(str)
										.doubleValue());
							}
							if (pitch_dp != null) {
								pitch_dp.setValue(formatter.parse(str)
										.doubleValue());
							}
						} else {
							pitch_dF = true;
							pitch_ds = str;
							pitch_d.setBackgroundColor(Color.GREEN);
							if (pitch_dp != null) {
								pitch_dp.setValue(formatter.parse(str)
										.doubleValue());
							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else if (pitch_imax.isFocused() == true) {
				// Pitch IMAX edits copy into roll IMAX under the lock.
				if (!str.equalsIgnoreCase(pitch_imaxs)) {
					try {
						if (lockFlag == true) {
							roll_imaxF = true;
							pitch_imaxF = true;
							roll_imaxs = str;
							pitch_imaxs = str;
							roll_imax.setText(str);
							roll_imax.setBackgroundColor(Color.GREEN);
							pitch_imax.setBackgroundColor(Color.GREEN);
							if (roll_imaxp != null) {
								roll_imaxp.setValue(formatter.parse(str)
										.doubleValue());
							}
							if (pitch_imaxp != null) {
								pitch_imaxp.setValue(formatter.parse(str)
										.doubleValue());
							}
						} else {
							pitch_imaxF = true;
							pitch_imaxs = str;
							pitch_imax.setBackgroundColor(Color.GREEN);
							if (pitch_imaxp != null) {
								pitch_imaxp.setValue(formatter.parse(str)
										.doubleValue());
							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else if (yaw_p.isFocused() == true) {
				// Yaw rate fields are never coupled by lockFlag; each one updates only its own
				// Parameter.
				if (!str.equalsIgnoreCase(yaw_ps)) {
					try {
						yaw_pF = true;
						yaw_ps = str;
						yaw_p.setBackgroundColor(Color.GREEN);
						if (yaw_pp != null) {
							yaw_pp.setValue(formatter.parse(str).doubleValue());
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else if (yaw_i.isFocused() == true) {
				if (!str.equalsIgnoreCase(yaw_is)) {
					try {
						yaw_iF = true;
						yaw_is = str;
						yaw_i.setBackgroundColor(Color.GREEN);
						if (yaw_ip != null) {
							yaw_ip.setValue(formatter.parse(str).doubleValue());
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else if (yaw_d.isFocused() == true) {
				if (!str.equalsIgnoreCase(yaw_ds)) {
					try {
						yaw_dF = true;
						yaw_ds = str;
						yaw_d.setBackgroundColor(Color.GREEN);
						if (yaw_dp != null) {
							yaw_dp.setValue(formatter.parse(str).doubleValue());
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else if (yaw_imax.isFocused() == true) {
				if (!str.equalsIgnoreCase(yaw_imaxs)) {
					try {
						yaw_imaxF = true;
						yaw_imaxs = str;
						yaw_imax.setBackgroundColor(Color.GREEN);
						if (yaw_imaxp != null) {
							yaw_imaxp.setValue(formatter.parse(str)
									.doubleValue());
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else if (loitor_p.isFocused() == true) {
				// One loiter field drives two parameters: the LAT Parameter and its LON partner
				// both get the parsed value, and each is skipped if the drone did not supply it.
				if (!str.equalsIgnoreCase(loitor_ps)) {
					try {
						loitor_pF = true;
						loitor_ps = str;
						loitor_p.setBackgroundColor(Color.GREEN);
						if (loitor_pp != null) {
							loitor_pp.setValue(formatter.parse(str)
									.doubleValue());
						}
						if (loitor_lon_pp != null) {
							loitor_lon_pp.setValue(formatter.parse(str)
									.doubleValue());
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else if (loitor_i.isFocused() == true) {
				if (!str.equalsIgnoreCase(loitor_is)) {
					try {
						loitor_iF = true;
						loitor_is = str;
						loitor_i.setBackgroundColor(Color.GREEN);
						if (loitor_ip != null) {
							loitor_ip.setValue(formatter.parse(str)
									.doubleValue());
						}
						if (loitor_lon_ip != null) {
							loitor_lon_ip.setValue(formatter.parse(str)
									.doubleValue());
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else if (loitor_d.isFocused() == true) {
				// Same pairing for the D term.
				if (!str.equalsIgnoreCase(loitor_ds)) {
					try {
						loitor_dF = true;
						loitor_ds = str;
						loitor_d.setBackgroundColor(Color.GREEN);
						if (loitor_dp != null) {
							loitor_dp.setValue(formatter.parse(str)
									.doubleValue());
						}
						if (loitor_lon_dp != null) {
							loitor_lon_dp.setValue(formatter.parse(str)
									.doubleValue());
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else if (loitor_imax.isFocused() == true) {
				// Same pairing for IMAX.
				if (!str.equalsIgnoreCase(loitor_imaxs)) {
					try {
						loitor_imaxF = true;
						loitor_imaxs = str;
						loitor_imax.setBackgroundColor(Color.GREEN);
						if (loitor_imaxp != null) {
							loitor_imaxp.setValue(formatter.parse(str)
									.doubleValue());
						}
						if (loitor_lon_imaxp != null) {
							loitor_lon_imaxp.setValue(formatter.parse(str)
									.doubleValue());
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else if (thro_a_p.isFocused() == true) {
				// Throttle acceleration fields map one-to-one to THR_ACCEL_P, I, D and IMAX.
				if (!str.equalsIgnoreCase(thro_a_ps)) {
					try {
						thro_a_pF = true;
						thro_a_ps = str;
						thro_a_p.setBackgroundColor(Color.GREEN);
						if (thro_a_pp != null) {
							thro_a_pp.setValue(formatter.parse(str)
									.doubleValue());
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else if (thro_a_i.isFocused() == true) {
				if (!str.equalsIgnoreCase(thro_a_is)) {
					try {
						thro_a_iF = true;
						thro_a_is = str;
						thro_a_i.setBackgroundColor(Color.GREEN);
						if (thro_a_ip != null) {
							thro_a_ip.setValue(formatter.parse(str)
									.doubleValue());
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else if (thro_a_d.isFocused() == true) {
				if (!str.equalsIgnoreCase(thro_a_ds)) {
					try {
						thro_a_dF = true;
						thro_a_ds = str;
						thro_a_d.setBackgroundColor(Color.GREEN);
						if (thro_a_dp != null) {
							thro_a_dp.setValue(formatter.parse(str)
									.doubleValue());
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else if (thro_a_imax.isFocused() == true) {
				if (!str.equalsIgnoreCase(thro_a_imaxs)) {
					try {
						thro_a_imaxF = true;
						thro_a_imaxs = str;
						thro_a_imax.setBackgroundColor(Color.GREEN);
						if (thro_a_imaxp != null) {
							thro_a_imaxp.setValue(formatter.parse(str)
									.doubleValue());
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else if (thro_r_p.isFocused() == true) {
				// Throttle rate has P and D fields only, mapped to THR_RATE_P and THR_RATE_D.
				if (!str.equalsIgnoreCase(thro_r_ps)) {
					try {
						thro_r_pF = true;
						thro_r_ps = str;
						thro_r_p.setBackgroundColor(Color.GREEN);
						if (thro_r_pp != null) {
							thro_r_pp.setValue(formatter.parse(str)
									.doubleValue());
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else if (thro_r_d.isFocused() == true) {
				if (!str.equalsIgnoreCase(thro_r_ds)) {
					try {
						thro_r_dF = true;
						thro_r_ds = str;
						thro_r_d.setBackgroundColor(Color.GREEN);
						if (thro_r_dp != null) {
							thro_r_dp.setValue(formatter.parse(str)
									.doubleValue());
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else if (alt_h_p.isFocused() == true) {
				// Mapped to THR_ALT_P.
				if (!str.equalsIgnoreCase(alt_h_ps)) {
					try {
						alt_h_pF = true;
						alt_h_ps = str;
						alt_h_p.setBackgroundColor(Color.GREEN);
						if (alt_h_pp != null) {
							alt_h_pp.setValue(formatter.parse(str).doubleValue());
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else if (nav_speed.isFocused() == true) {
				// The navigation branches follow the single-parameter pattern with no coupling.
				if (!str.equalsIgnoreCase(nav_speeds)) {
					try {
						nav_speedF = true;
						nav_speeds = str;
						nav_speed.setBackgroundColor(Color.GREEN);
						if (nav_speedp != null) {
							nav_speedp.setValue(formatter.parse(str)
									.doubleValue());
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else if (nav_radius.isFocused() == true) {
				if (!str.equalsIgnoreCase(nav_radiuss)) {
					try {
						nav_radiusF = true;
						nav_radiuss = str;
						nav_radius.setBackgroundColor(Color.GREEN);
						if (nav_radiusp != null) {
							nav_radiusp.setValue(formatter.parse(str)
									.doubleValue());
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else if (nav_speed_up.isFocused() == true) {
				if (!str.equalsIgnoreCase(nav_speed_ups)) {
					try {
						nav_speed_upF = true;
						nav_speed_ups = str;
						nav_speed_up.setBackgroundColor(Color.GREEN);
						if (nav_speed_upp != null) {
							nav_speed_upp.setValue(formatter.parse(str)
									.doubleValue());
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else if (nav_speed_dn.isFocused() == true) {
				if (!str.equalsIgnoreCase(nav_speed_dns)) {
					try {
						nav_speed_dnF = true;
						nav_speed_dns = str;
						nav_speed_dn.setBackgroundColor(Color.GREEN);
						if (nav_speed_dnp != null) {
							nav_speed_dnp.setValue(formatter.parse(str)
									.doubleValue());
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else if (nav_loitor.isFocused() == true) {
				if (!str.equalsIgnoreCase(nav_loitors)) {
					try {
						nav_loitorF = true;
						nav_loitors = str;
						nav_loitor.setBackgroundColor(Color.GREEN);
						if (nav_loitorp != null) {
							nav_loitorp.setValue(formatter.parse(str)
									.doubleValue());
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else if (circle_radius.isFocused() == true) {
				// Circle fields map to CIRCLE_RADIUS and CIRCLE_RATE.
				if (!str.equalsIgnoreCase(circle_radiuss)) {
					try {
						circle_radiusF = true;
						circle_radiuss = str;
						circle_radius.setBackgroundColor(Color.GREEN);
						if (circle_radiusp != null) {
							circle_radiusp.setValue(formatter.parse(str)
									.doubleValue());
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else if (circle_rate.isFocused() == true) {
				if (!str.equalsIgnoreCase(circle_rates)) {
					try {
						circle_rateF = true;
						circle_rates = str;
						circle_rate.setBackgroundColor(Color.GREEN);
						if (circle_ratep != null) {
							circle_ratep.setValue(formatter.parse(str)
									.doubleValue());
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Static, so it can be called without a fragment instance. It needs setupViews to have filled
	 * editTexts and onCreateView to have set fragmentManager. When the keyboard is already hidden
	 * it does nothing. Otherwise it hides the keyboard, unfocuses all 34 fields, resets the
	 * selection to index 0 and hands that to KeyboardFragment.
	 */
	public static void HideKeyBoardFragment() {
		if (showFlag == true) {
			fragmentManager.beginTransaction().hide(keyboardFragment0)
					.commit();
			showFlag = false;
			// With no field focused, afterTextChanged matches no branch until a field is touched
			// again.
			for (int i = 0; i < id_size; i++) {
				editTexts.get(i).clearFocus();
			}
			// Position 0 is roll_stb_p, the first field in editTexts.
			index = 0;
			Editable etext = editTexts.get(index).getText();
			if (etext instanceof Spannable) {
				// Places the caret after the last character of that field.
				Selection.setSelection(etext, etext.length());
			}
			KeyboardFragment.setEditTexts(editTexts, index);
			// Hides the cursor that onTouch shows for index 0.
			roll_stb_p.setCursorVisible(false);
		}
	}

	/**
	 * Makes the field at index the active one: the caret goes to the end, KeyboardFragment
	 * receives the list and index, and the field takes focus, which is what afterTextChanged uses
	 * to choose a parameter. It shows the keyboard fragment if it is hidden.
	 */
	public static void editTextOperation() {
		Editable etext = editTexts.get(index).getText();
		boolean flag = false;
		if (editTexts.get(index).isFocused() == false) {
			flag = true;
		} else if (editTexts.get(index) == roll_stb_p) {
			flag = true;
		} else {
			flag = true;
		}
		if (flag == true) {
			// The caret is moved to the end of the text before the field is handed over and
			// focused.
			if (etext instanceof Spannable) {
				Selection.setSelection(etext, etext.length());
			}
			KeyboardFragment.setEditTexts(editTexts, index);
			editTexts.get(index).requestFocus();
			// showFlag keeps the show transaction from being committed again while the keyboard is
			// already visible.
			if (showFlag == false) {
				fragmentManager.beginTransaction().show(keyboardFragment0)
						.commit();
				showFlag = true;
			}
		}
	}

	/**
	 * Stops the system soft keyboard from opening for this field so input comes from the in-app
	 * keyboard. It first hides any open input method for the window. On SDK 10 and lower it sets
	 * the input type to TYPE_NULL. Newer releases keep the text input type, set the window to
	 * always hide the soft input, and switch it off per field through a hidden EditText setter
	 * called by reflection.
	 */
	public void disableSysKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		// Version 10 and below take the TYPE_NULL path; versions from 11 on use the window mode
		// and the reflective setter.
		if (Build.VERSION.SDK_INT <= 10) {
			editText.setInputType(InputType.TYPE_NULL);
		} else {
			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			// the hidden setter is named differently from API 17 on
			if (Build.VERSION.SDK_INT >= 17) {
				try {
					// getMethod finds public methods only; any failure, such as a missing method
					// or a rejected invoke, is caught and printed, and the field keeps its default
					// behaviour.
					Method setShowSoftInputOnFocus = EditText.class.getMethod(
							"setShowSoftInputOnFocus", boolean.class);
					setShowSoftInputOnFocus.setAccessible(true);
					setShowSoftInputOnFocus.invoke(editText, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					Method setSoftInputShownOnFocus = EditText.class.getMethod(
							"setSoftInputShownOnFocus", boolean.class);
					setSoftInputShownOnFocus.setAccessible(true);
					setSoftInputShownOnFocus.invoke(editText, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onDroneEvent(DroneInterfaces.DroneEventsType event, Drone drone) {
		switch (event) {
		default:
			break;
		}
	}

	/**
	 * The lock button flips lockFlag and relabels itself: "Lock" at size 14 while coupling is on,
	 * "Unlock" at size 12 while it is off. The flash button reads parameters and the write button
	 * sends the edited ones.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lock_pids:
			lockFlag = !lockFlag;
			if (lockFlag == true) {
				lock_pids.setText("Lock");
				lock_pids.setTextSize(14);
			} else {
				lock_pids.setText("Unlock");
				lock_pids.setTextSize(12);
			}
			break;
		case R.id.flash_pids:
			readParameters();
			break;
		case R.id.write_pids:
			writeParameters();
			break;
		default:
			break;
		}
	}

	/**
	 * Does a linear search of editIds for the touched view's id, makes that position the current
	 * index and activates the field through editTextOperation. It runs for every touch event of a
	 * gesture, so activation can repeat within one tap, and showFlag prevents repeated show
	 * transactions. Returning false leaves the touch to the EditText's own handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		for (int i = 0; i < id_size; i++) {
			if (editIds.get(i).intValue() == v.getId()) {
				index = i;
				// Only roll_stb_p, at index 0, has its cursor turned on here; the write, refresh
				// and hide paths turn it off again.
				if (index == 0) {
					roll_stb_p.setCursorVisible(true);
				}
				editTextOperation();
				break;
			}
		}
		return false;
	}
}
