/*
 * Builds a settings screen and keeps every setting in public static fields, so the values outlive
 * any one inflated view and are open to other classes. onCreateView inflates the layout and then
 * calls showConfigureWindow, showThroWindow and showHelmWindow, in that order. Each of these looks
 * up its widgets, paints them from the static state and attaches listeners. The reset button wired
 * in the first method also drives widgets that only the later two assign. Three groups of settings
 * are edited: on/off toggles behind a one-shot vibration gate, a seven-point throttle curve in
 * 0.5% steps drawn by ThroCurveSurfaceView, and per-surface rate and exponential values in 1%
 * steps drawn by HelmCurveSurfaceView. The camera, window and connection buttons hand off to
 * FlightActivity, EncodeDisplay and the MAVLink client.
 */
package org.calvolia.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import org.calvolia.GcsApp;
import org.calvolia.R;
import org.calvolia.activitys.FlightActivity;
import org.calvolia.games.set.HelmCurveSurfaceView;
import org.calvolia.games.set.ThroCurveSurfaceView;
import org.calvolia.service.MAVLinkClient;
import org.calvolia.video.EncodeDisplay;

/**
 * Nearly all state here is static, so it is shared by every instance and by any class that reads
 * it. Each onCreateView call re-points the static widget fields at the layout it has just
 * inflated.
 */
public class ConfigurationFragment extends Fragment
{

	/**
	 * Set true in showConfigureWindow once the vibrator service is found. Together with vibratev
	 * it gates every actual vibration.
	 */
	public static boolean vibratorF = false;

	/**
	 * One-shot vibration request. Click handlers set it and vibratorV clears it, so a handler that
	 * never sets it never causes a buzz.
	 */
	public static boolean buttonCFlag = false;
	/**
	 * Toggled by the wifi_video_on icon. It decides whether the three camera rows are shown.
	 */
	public static boolean cameraFlag = false;
	/**
	 * True only when vibratev is on and vibratorF is true. It is recomputed wherever the vibrate
	 * icon is painted or toggled.
	 */
	public static boolean vibratorFlag = false;
	/**
	 * This flag and the next four are each flipped by their own icon. True paints the hit image
	 * and false paints hitn.
	 */
	public static boolean elevinv = false;
	public static boolean aileinv = false;
	public static boolean throinv = false;
	public static boolean ruddinv = false;
	public static boolean gearinv = false;
	/**
	 * The user's vibrate choice, kept apart from whether the device actually has a vibrator.
	 */
	public static boolean vibratev = false;
	/**
	 * This flag and the next two switch their icon between module_select (true) and module_select0
	 * (false). updateFlag is also written to preferences when it is toggled.
	 */
	public static boolean module_nov = false;
	public static boolean cradle_onv = false;
	public static boolean updateFlag = true;

	/**
	 * 1 means wifi_on is the selected button and 2 means wifi_off is. Any other value leaves both
	 * button colours unchanged in showStatus.
	 */
	public static int wifiFlag = 2;

	public static int follow_mode = 1;

	public static boolean interactFlag = true;
	public static int styleFlag = 1;

	public static boolean curveFlag = false;
	public static boolean seniorFlag = false;
	/**
	 * Both values equal their seek bar progress, which is twice the ratio. For example, the ch8
	 * default ratio of 5.0 gives 10.
	 */
	public static int ch7_value = 0;
	public static int ch8_value = 10;

	/**
	 * The hosting activity, assigned in onCreateView before any window method runs. The vibrator
	 * lookup and both spinner adapters need it.
	 */
	private Context context;
	public static Vibrator vibrator;

	public static ImageView elev, aile, thro, rudd, gear, update_on, vibrate;
	public static ImageView gs_connect, upgrade_on, config_on, set_on;

	public static ImageView wifi_video_on, video_show, module_on, cradle_on;
	public static TableRow wifi_camera, wifi_on_off, video_photo;
	public static Button wifi_on, wifi_off;
	public static Button recover;

	public static LinearLayout curve_layout;

	/**
	 * Replaced by a fresh endless rotation on every gs_connect click.
	 */
	public static RotateAnimation animation;

	public static HelmCurveSurfaceView elevcurve;
	static SeekBar ch7_adjustSeekBar;
	static Button ch7_inc, ch7_dec;
	static TextView ch7_adjustRatio;
	static SeekBar ch8_adjustSeekBar;
	static Button ch8_inc, ch8_dec;
	static TextView ch8_adjustRatio;

	/**
	 * Percent values in 0.5 steps. The inc and dec buttons clamp them to 0..100, and seek bar
	 * progress is always the ratio times two.
	 */
	static float ch7_adjustratio = 0.0f;
	static float ch8_adjustratio = 5.0f;
	/**
	 * True shows helm_layout and marks helm_show; false shows exp_layout and marks exp_show.
	 */
	public static boolean helmexpFlag = true;
	/**
	 * Position in the helm spinner. It also picks which four Bar values the buttons edit: 0 uses
	 * BarHelmbe, BarHelmse, BarBEE, BarSEE; 1 uses the ba, sa, BEA, SEA set; 2 uses br, sr, BER,
	 * SER; 3 uses bt, st, BET, SET.
	 */
	public static int helmFlag = 0;
	public static LinearLayout helm_layout, exp_layout;
	public static ImageView helm_show, exp_show;
	/**
	 * The ±1 buttons keep these eight values in 0..125, and the reset sets them back to 100.
	 */
	public static int BarHelmbt = 100;
	public static int BarHelmst = 100;
	public static int BarHelmbe = 100;
	public static int BarHelmse = 100;
	public static int BarHelmba = 100;
	public static int BarHelmsa = 100;
	public static int BarHelmbr = 100;
	public static int BarHelmsr = 100;
	/**
	 * The ±1 buttons keep these eight values in -100..100, and the reset sets them to 0. When the
	 * labels are painted at setup or reset, a zero shows as "beeline" instead of "0%".
	 */
	public static int BarBET = 0;
	public static int BarSET = 0;
	public static int BarBEE = 0;
	public static int BarSEE = 0;
	public static int BarBEA = 0;
	public static int BarSEA = 0;
	public static int BarBER = 0;
	public static int BarSER = 0;
	private Button hbigdi, hsmalldi, ebigdi, esmalldi;
	private Button helminc, helmdec, expinc, expdec;
	private Spinner helmSpinner;
	/**
	 * Spinner labels. The selection listener compares the selected text against these exact
	 * literals, so renaming an entry needs the listener changed too.
	 */
	final static String[] helm =
	{ "ELEV", "AILE", "RUDD" };
	ArrayAdapter<String> helmadapter;
	static int modelFlag = 0;
	/**
	 * Index 0..6 of the selected throttle point, in the same order as throitem. The seek bar,
	 * inc/dec and pointOn all write to the point chosen here.
	 */
	public static int throFlag = 0;
	/**
	 * Flipped by the expOn button, which shows ON or OFF to match, and followed by a curve redraw.
	 */
	public static boolean expFlag = false;
	/**
	 * Per-point enable flags. pointOn only flips points 1, 2, M, 3 and 4; L and H always show ON
	 * and pointOn never changes their flags.
	 */
	public static boolean pointLFlag = true;
	public static boolean point1Flag = false;
	public static boolean point2Flag = true;
	public static boolean pointMFlag = true;
	public static boolean point3Flag = false;
	public static boolean point4Flag = false;
	public static boolean pointHFlag = true;

	/**
	 * Point positions in percent. Their defaults equal the numbers in throitem, and pointOn
	 * restores that default when it switches a point off.
	 */
	public static float pointLL = 0.0f;
	public static float point11 = 16.5f;
	public static float point22 = 33.5f;
	public static float pointMM = 50.0f;
	public static float point33 = 66.5f;
	public static float point44 = 83.5f;
	public static float pointHH = 100.0f;

	/**
	 * The last value read from the throttle seek bar, in percent, which the listener copies into
	 * the selected point.
	 */
	public static float adjustratio = 0.0f;
	/**
	 * The listener matches these strings literally to set throFlag, so each label must stay in
	 * step with the branch that handles it.
	 */
	public static final String[] throitem =
	{ "L:0.0%", "1:16.5%", "2:33.5%", "M:50.0%", "3:66.5%", "4:83.5%",
			"H:100.0%" };
	public static ArrayAdapter<String> throadapter;
	static Button pointOn;
	static Button dec, inc, expOn;
	static SeekBar adjust;
	static TextView adjustv;
	static Spinner throSpinner;
	public static ThroCurveSurfaceView throcurve;
	
	/**
	 * Root of the inflated layout. Every lookup in showConfigureWindow and showThroWindow goes
	 * through it, so it must be assigned before they run.
	 */
	static View viewt;
	/**
	 * The same root view, handed to showHelmWindow by onCreateView.
	 */
	static View viewh;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		viewt=inflater.inflate(R.layout.configuration, container, false);
		context = getActivity();

		// Order matters. The reset handler set up in showConfigureWindow uses pointOn, adjust,
		// throSpinner and the helm widgets, which only the next two calls assign, so the screen
		// works only once all three have run.
		showConfigureWindow();
		showThroWindow();
		showHelmWindow(viewt);
		return viewt;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onStart()
	{
		super.onStart();

	}

	/**
	 * Repaints the camera rows, wifi buttons, curve panel and toggle icons from the static fields,
	 * without touching the vibrate or connection icons. It is static so code outside the fragment
	 * can call it after changing flags. The widget fields must already be set, that is,
	 * onCreateView must have run.
	 */
	public static void showStatus()
	{
		if (cameraFlag)
			wifi_video_on.setImageResource(R.drawable.hit);
		else
			wifi_video_on.setImageResource(R.drawable.hitn);

		if (cameraFlag)
		{
			wifi_camera.setVisibility(View.VISIBLE);
			wifi_on_off.setVisibility(View.VISIBLE);
			video_photo.setVisibility(View.VISIBLE);
			// The first colour marks the selected wifi button and the second greys out the other
			// one. The same pair is reused by the wifi handlers below.
			if (wifiFlag == 1)
			{
				wifi_on.setTextColor(0xffff8c00);
				wifi_off.setTextColor(0xffa0a0a0);
			} else if (wifiFlag == 2)
			{
				wifi_on.setTextColor(0xffa0a0a0);
				wifi_off.setTextColor(0xffff8c00);
			}
		} else
		{
			wifi_camera.setVisibility(View.GONE);
			wifi_on_off.setVisibility(View.GONE);
			video_photo.setVisibility(View.GONE);
		}
		if (curveFlag)
		{
			curve_layout.setVisibility(View.VISIBLE);
		} else
			curve_layout.setVisibility(View.GONE);

		if (elevinv)
			elev.setImageResource(R.drawable.hit);
		else
			elev.setImageResource(R.drawable.hitn);

		if (aileinv)
			aile.setImageResource(R.drawable.hit);
		else
			aile.setImageResource(R.drawable.hitn);
		if (throinv)
			thro.setImageResource(R.drawable.hit);
		else
			thro.setImageResource(R.drawable.hitn);

		if (ruddinv)
			rudd.setImageResource(R.drawable.hit);
		else
			rudd.setImageResource(R.drawable.hitn);

		if (gearinv)
			gear.setImageResource(R.drawable.hit);
		else
			gear.setImageResource(R.drawable.hitn);

		if (module_nov)
			module_on.setImageResource(R.drawable.module_select);
		else
			module_on.setImageResource(R.drawable.module_select0);

		if (cradle_onv)
			cradle_on.setImageResource(R.drawable.module_select);
		else
			cradle_on.setImageResource(R.drawable.module_select0);
		if (updateFlag)
			update_on.setImageResource(R.drawable.module_select);
		else
			update_on.setImageResource(R.drawable.module_select0);

	}

	/**
	 * Looks up the general settings widgets, paints them from the static state, obtains the
	 * vibrator, and wires the reset, channel 7/8, camera, toggle, window-switch and connect
	 * handlers.
	 */
	public void showConfigureWindow()
	{

		elev = (ImageView) viewt.findViewById(R.id.elev_rev);
		aile = (ImageView) viewt.findViewById(R.id.aile_rev);
		thro = (ImageView) viewt.findViewById(R.id.thro_rev);
		rudd = (ImageView) viewt.findViewById(R.id.rudd_rev);

		gear = (ImageView) viewt.findViewById(R.id.gear_rev);
		update_on = (ImageView) viewt.findViewById(R.id.update_on);

		vibrate = (ImageView) viewt.findViewById(R.id.vibrate_rev);

		module_on = (ImageView) viewt.findViewById(R.id.module_on);
		cradle_on = (ImageView) viewt.findViewById(R.id.cradle_on);

		config_on = (ImageView) viewt.findViewById(R.id.config_on);

		set_on = (ImageView) viewt.findViewById(R.id.set_on);

		wifi_video_on = (ImageView) viewt.findViewById(R.id.wifi_video_on);
		wifi_camera = (TableRow) viewt.findViewById(R.id.wifi_camera);
		wifi_on_off = (TableRow) viewt.findViewById(R.id.wifi_on_off);
		video_photo = (TableRow) viewt.findViewById(R.id.video_photo);
		video_show = (ImageView) viewt.findViewById(R.id.video_show);

		wifi_on = (Button) viewt.findViewById(R.id.wifi_on);
		wifi_off = (Button) viewt.findViewById(R.id.wifi_off);

		gs_connect = (ImageView) viewt.findViewById(R.id.gs_connect);
		upgrade_on = (ImageView) viewt.findViewById(R.id.upgrade_on);

		curve_layout = (LinearLayout) viewt.findViewById(R.id.gs_curve);

		// channel 7 adjustment
		ch7_adjustSeekBar = (SeekBar) viewt
				.findViewById(R.id.ch7_adjustSeekBar);
		ch7_dec = (Button) viewt.findViewById(R.id.ch7_dec);
		ch7_inc = (Button) viewt.findViewById(R.id.ch7_inc);
		ch7_adjustRatio = (TextView) viewt.findViewById(R.id.ch7_adjustRatio);
		// channel 8 adjustment
		ch8_adjustSeekBar = (SeekBar) viewt
				.findViewById(R.id.ch8_adjustSeekBar);
		ch8_dec = (Button) viewt.findViewById(R.id.ch8_dec);
		ch8_inc = (Button) viewt.findViewById(R.id.ch8_inc);
		ch8_adjustRatio = (TextView) viewt.findViewById(R.id.ch8_adjustRatio);
		// seek bar progress counts in 0.5% steps
		ch7_adjustSeekBar.setProgress((int) (ch7_adjustratio * 2.0f));
		ch7_adjustRatio.setText(ch7_adjustratio + "%");
		recover = (Button) viewt.findViewById(R.id.recover);

		// The ch8 default of 5.0 becomes progress 10 and the label "5.0%", which matches the
		// default ch8_value of 10.
		ch8_adjustSeekBar.setProgress((int) (ch8_adjustratio * 2.0f));
		ch8_adjustRatio.setText(ch8_adjustratio + "%");

		// The connection icon is set here at creation. After that FlightActivity.updateStatus keeps
		// it in step with the link.
		if (MAVLinkClient.isConnected())
			gs_connect.setImageResource(R.drawable.connected);
		else
			gs_connect.setImageResource(R.drawable.disconnected);

		// Only this line sets vibratorF, and nothing here sets it back to false.
		if ((vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE)) != null)
			vibratorF = true;
		if (curveFlag)
		{
			curve_layout.setVisibility(View.VISIBLE);
		} else
			curve_layout.setVisibility(View.GONE);

		if (elevinv)
			elev.setImageResource(R.drawable.hit);
		else
			elev.setImageResource(R.drawable.hitn);

		if (aileinv)
			aile.setImageResource(R.drawable.hit);
		else
			aile.setImageResource(R.drawable.hitn);
		if (throinv)
			thro.setImageResource(R.drawable.hit);
		else
			thro.setImageResource(R.drawable.hitn);

		if (ruddinv)
			rudd.setImageResource(R.drawable.hit);
		else
			rudd.setImageResource(R.drawable.hitn);

		if (gearinv)
			gear.setImageResource(R.drawable.hit);
		else
			gear.setImageResource(R.drawable.hitn);

		// The vibrate icon shows hit only when the user chose vibrate and a vibrator exists.
		// vibratorFlag is brought in line at the same time.
		if (vibratev)
		{
			if (vibratorF)
			{
				vibratorFlag = true;
				vibrate.setImageResource(R.drawable.hit);
			} else
			{
				vibratorFlag = false;
				vibrate.setImageResource(R.drawable.hitn);
			}
		} else
		{
			vibrate.setImageResource(R.drawable.hitn);
			vibratorFlag = false;
		}

		if (module_nov)
			module_on.setImageResource(R.drawable.module_select);
		else
			module_on.setImageResource(R.drawable.module_select0);

		if (cradle_onv)
			cradle_on.setImageResource(R.drawable.module_select);
		else
			cradle_on.setImageResource(R.drawable.module_select0);
		if (updateFlag)
			update_on.setImageResource(R.drawable.module_select);
		else
			update_on.setImageResource(R.drawable.module_select0);

		// Restores default MAVLink stream rates in the default preferences, then resets the
		// reverse flags, vibrate choice, helm and exp values and throttle points. After that it
		// repaints every affected widget. gearinv, module, cradle, update, camera and channel 7/8
		// settings are not touched.
		recover.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// Each rate is stored as a string, and each commit writes one key on its own.
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(context);
				prefs.edit()
						.putString("pref_mavlink_stream_rate_ext_stat", "10")
						.commit();
				prefs.edit()
						.putString("pref_mavlink_stream_rate_extra1", "5")
						.commit();
				prefs.edit().putString("pref_mavlink_stream_rate_extra2", "4")
						.commit();
				prefs.edit().putString("pref_mavlink_stream_rate_extra3", "4")
						.commit();
				prefs.edit().putString("pref_mavlink_stream_rate_position", "4")
						.commit();
				prefs.edit()
						.putString("pref_mavlink_stream_rate_RC_override", "25")
						.commit();
				prefs.edit()
						.putString("pref_mavlink_stream_rate_rc_channels", "4")
						.commit();
				prefs.edit()
						.putString("pref_mavlink_stream_rate_raw_sensors", "4")
						.commit();
				prefs.edit()
						.putString("pref_mavlink_stream_rate_raw_controller",
								"10").commit();
				// Setting the request flag lets the vibratorV call further down consume it.
				buttonCFlag=true;
				elevinv = false;
				aileinv = false;
				throinv = false;
				ruddinv = false;
				vibratev=false;
				helmexpFlag = true;
				helmFlag = 0;
				BarHelmbt = 100;
				BarHelmst = 100;
				BarHelmbe = 100;
				BarHelmse = 100;
				BarHelmba = 100;
				BarHelmsa = 100;
				BarHelmbr = 100;
				BarHelmsr = 100;
				BarBET = 0;
				BarSET = 0;
				BarBEE = 0;
				BarSEE = 0;
				BarBEA = 0;
				BarSEA = 0;
				BarBER = 0;
				BarSER = 0;
				throFlag = 0;
				expFlag = false;
				pointLFlag = true;
				point1Flag = false;
				point2Flag = true;
				pointMFlag = true;
				point3Flag = false;
				point4Flag = false;
				pointHFlag = true;

				pointLL = 0.0f;
				point11 = 16.5f;
				point22 = 33.5f;
				pointMM = 50.0f;
				point33 = 66.5f;
				point44 = 83.5f;
				pointHH = 100.0f;

				adjustratio = 0.0f;
				elev.setImageResource(R.drawable.hitn);
				aile.setImageResource(R.drawable.hitn);
				thro.setImageResource(R.drawable.hitn);
				rudd.setImageResource(R.drawable.hitn);
				// vibratev was cleared just above, so this takes the else branch, and the later
				// vibratorV call clears buttonCFlag without vibrating.
				if (vibratev)
				{
					if (vibratorF)
					{
						vibratorFlag = true;
						vibrate.setImageResource(R.drawable.hit);
					} else
					{
						vibratorFlag = false;
						vibrate.setImageResource(R.drawable.hitn);
					}
				} else
				{
					vibrate.setImageResource(R.drawable.hitn);
					vibratorFlag = false;
				}
				vibratorV();
				// throFlag must be 0 before setProgress, because the seek bar listener writes the
				// progress back into whichever point throFlag names. Here that puts 0.0 into
				// pointLL.
				throFlag = 0;
				pointOn.setText("ON");
				adjust.setProgress((int) (pointLL * 2.0f));
				adjustv.setText(pointLL + "%");
				if (expFlag)
					expOn.setText("ON");
				else
					expOn.setText("OFF");

				throSpinner.setSelection(throFlag);
				throcurve.postInvalidate();
				if (helmexpFlag)
				{
					helm_layout.setVisibility(View.VISIBLE);
					exp_layout.setVisibility(View.INVISIBLE);
					helm_show.setImageResource(R.drawable.dual_rate_icon);
					exp_show.setImageResource(R.drawable.exp0);
				} else
				{
					helm_layout.setVisibility(View.INVISIBLE);
					exp_layout.setVisibility(View.VISIBLE);
					helm_show.setImageResource(R.drawable.dual_rate_icon0);
					exp_show.setImageResource(R.drawable.exp);
				}
				// Repaints the four value labels for the surface named by helmFlag. A zero exp
				// value is shown as "beeline".
				if (helmFlag == 0)
				{
					hbigdi.setText(BarHelmbe + "%");
					hsmalldi.setText(BarHelmse + "%");
					if (BarBEE == 0 || BarSEE == 0)
					{
						if (BarBEE == 0)
							ebigdi.setText("beeline");
						else
							ebigdi.setText(BarBEE + "%");
						if (BarSEE == 0)
							esmalldi.setText("beeline");
						else
							esmalldi.setText(BarSEE + "%");
					} else
					{
						ebigdi.setText(BarBEE + "%");
						esmalldi.setText(BarSEE + "%");
					}
				} else if (helmFlag == 1)
				{
					hbigdi.setText(BarHelmba + "%");
					hsmalldi.setText(BarHelmsa + "%");
					if (BarBEA == 0 || BarSEA == 0)
					{
						if (BarBEA == 0)
							ebigdi.setText("beeline");
						else
							ebigdi.setText(BarBEA + "%");
						if (BarSEA == 0)
							esmalldi.setText("beeline");
						else
							esmalldi.setText(BarSEA + "%");
					} else
					{
						ebigdi.setText(BarBEA + "%");
						esmalldi.setText(BarSEA + "%");
					}
				} else if (helmFlag == 2)
				{
					hbigdi.setText(BarHelmbr + "%");
					hsmalldi.setText(BarHelmsr + "%");
					if (BarBER == 0 || BarSER == 0)
					{
						if (BarBER == 0)
							ebigdi.setText("beeline");
						else
							ebigdi.setText(BarBER + "%");
						if (BarSER == 0)
							esmalldi.setText("beeline");
						else
							esmalldi.setText(BarSER + "%");
					} else
					{
						ebigdi.setText(BarBER + "%");
						esmalldi.setText(BarSER + "%");
					}
				} else if (helmFlag == 3)
				{
					hbigdi.setText(BarHelmbt + "%");
					hsmalldi.setText(BarHelmst + "%");
					if (BarBET == 0 || BarSET == 0)
					{
						if (BarBET == 0)
							ebigdi.setText("beeline");
						else
							ebigdi.setText(BarBET + "%");
						if (BarSET == 0)
							esmalldi.setText("beeline");
						else
							esmalldi.setText(BarSET + "%");
					} else
					{
						ebigdi.setText(BarBET + "%");
						esmalldi.setText(BarSET + "%");
					}
				}
				helmSpinner.setSelection(helmFlag);
				elevcurve.postInvalidate();
				FlightActivity.flightActivity.showToast("RESET");
			}

		});

		// Both callbacks turn progress into a percent the same way. onProgressChanged also fires
		// when the inc/dec buttons call setProgress. For example, progress 21 gives 10.5%, label
		// "10.5%" and ch7_value 21.
		ch7_adjustSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{

					@Override
					public void onStopTrackingTouch(SeekBar seekBar)
					{
						ch7_adjustratio = seekBar.getProgress() * 0.5f;
						ch7_adjustRatio.setText(ConfigurationFragment.ch7_adjustratio
								+ "%");
						// The ratio is always a multiple of 0.5, so doubling it and casting gives
						// back the exact progress.
						ch7_value = (int) (ch7_adjustratio * 2);

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar)
					{
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser)
					{
						ch7_adjustratio = progress * 0.5f;
						ch7_adjustRatio.setText(ConfigurationFragment.ch7_adjustratio
								+ "%");
						ch7_value = progress;

					}
				});

		// Showing the video is left wholly to FlightActivity.
		video_show.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				FlightActivity.flightActivity.pvshow_Func();
			}
		});
		// Selects the wifi_on button. It starts EncodeBfeStart only while
		// EncodeDisplay.updateFlag0 is false.
		wifi_on.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				wifiFlag = 1;
				if (wifiFlag == 1)
				{
					wifi_on.setTextColor(0xffff8c00);
					wifi_off.setTextColor(0xffa0a0a0);
				} else if (wifiFlag == 2)
				{
					wifi_on.setTextColor(0xffa0a0a0);
					wifi_off.setTextColor(0xffff8c00);
				}
				if (!EncodeDisplay.updateFlag0)
				{
					FlightActivity.encodeDisplay.EncodeBfeStart();
				}

			}
		});
		// Selects the wifi_off button, ends any running recording, then lets FlightActivity hide
		// the camera views.
		wifi_off.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				wifiFlag = 2;
				if (wifiFlag == 1)
				{
					wifi_on.setTextColor(0xffff8c00);
					wifi_off.setTextColor(0xffa0a0a0);
				} else if (wifiFlag == 2)
				{
					wifi_on.setTextColor(0xffa0a0a0);
					wifi_off.setTextColor(0xffff8c00);
				}
				// Recording is ended only when all three conditions hold. The flag and the camera
				// icon are reset before EncodeEnd is called.
				if (EncodeDisplay.updateFlag0
						&& FlightActivity.encodeDisplay.checkSDCard()
						&& FlightActivity.vrecordFlag)
				{
					FlightActivity.vrecordFlag = false;
					FlightActivity.gs_video_camera
							.setImageResource(R.drawable.camera0);
					FlightActivity.encodeDisplay.EncodeEnd();
				}
				FlightActivity.flightActivity.cameraHiden();
			}
		});
		// Flips cameraFlag. Switching on shows the camera rows, selects wifi on, calls Begin and
		// then EncodeBfeStart when updateFlag0 is false, and reveals FlightActivity's camera
		// layouts. Switching off hides the rows, ends any recording under the same three
		// conditions as wifi_off, and hides the camera.
		wifi_video_on.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				buttonCFlag=true;
				cameraFlag = !cameraFlag;
				if (cameraFlag)
				{
					wifi_video_on.setImageResource(R.drawable.hit);
					wifi_camera.setVisibility(View.VISIBLE);
					wifi_on_off.setVisibility(View.VISIBLE);
					video_photo.setVisibility(View.VISIBLE);
					// Turning the camera on always leaves wifi_on selected, whatever was chosen
					// before.
					wifiFlag = 1;
					if (wifiFlag == 1)
					{
						wifi_on.setTextColor(0xffff8c00);
						wifi_off.setTextColor(0xffa0a0a0);
					} else if (wifiFlag == 2)
					{
						wifi_on.setTextColor(0xffa0a0a0);
						wifi_off.setTextColor(0xffff8c00);
					}
					FlightActivity.encodeDisplay.Begin();
					if (!EncodeDisplay.updateFlag0)
					{
						FlightActivity.encodeDisplay.EncodeBfeStart();
					}
					FlightActivity.layout_camera_control
							.setVisibility(View.VISIBLE);
					FlightActivity.layout_video.setVisibility(View.VISIBLE);

				} else
				{
					wifi_video_on.setImageResource(R.drawable.hitn);
					wifi_camera.setVisibility(View.GONE);
					wifi_on_off.setVisibility(View.GONE);
					video_photo.setVisibility(View.GONE);
					if (EncodeDisplay.updateFlag0
							&& FlightActivity.encodeDisplay.checkSDCard()
							&& FlightActivity.vrecordFlag)
					{
						FlightActivity.vrecordFlag = false;
						FlightActivity.gs_video_camera
								.setImageResource(R.drawable.camera0);
						FlightActivity.encodeDisplay.EncodeEnd();
					}
					FlightActivity.flightActivity.cameraHiden();
				}
				vibratorV();
			}
		});

		// Steps down by 0.5 with a floor of 0, so 0.0 becomes -0.5 and is clamped back to 0.0. The
		// label and ch7_value are refreshed by the seek bar listener that setProgress triggers,
		// not here.
		ch7_dec.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ch7_adjustratio = ch7_adjustratio - 0.5f;
				if (ch7_adjustratio < 0)
					ch7_adjustratio = 0.0f;
				ch7_adjustSeekBar.setProgress((int) (ch7_adjustratio * 2.0f));

			}
		});

		// Steps up by 0.5 with a ceiling of 100; 100.0 plus 0.5 is clamped back to 100.0. As with
		// dec, the listener updates the label and ch7_value.
		ch7_inc.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ch7_adjustratio = ch7_adjustratio + 0.5f;
				if (ch7_adjustratio > 100)
					ch7_adjustratio = 100.0f;
				ch7_adjustSeekBar.setProgress((int) (ch7_adjustratio * 2.0f));

			}
		});

		// Works like the channel 7 listener. For example, progress 10 gives 5.0%, label "5.0%" and
		// ch8_value 10.
		ch8_adjustSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{

					@Override
					public void onStopTrackingTouch(SeekBar seekBar)
					{
						ch8_adjustratio = seekBar.getProgress() * 0.5f;
						ch8_adjustRatio.setText(ConfigurationFragment.ch8_adjustratio
								+ "%");
						ch8_value = (int) (ch8_adjustratio * 2);

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar)
					{
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser)
					{
						ch8_adjustratio = progress * 0.5f;
						ch8_adjustRatio.setText(ConfigurationFragment.ch8_adjustratio
								+ "%");
						ch8_value = progress;

					}
				});

		// Same 0.5 step and 0 floor as ch7_dec, applied to channel 8.
		ch8_dec.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ch8_adjustratio = ch8_adjustratio - 0.5f;
				if (ch8_adjustratio < 0)
					ch8_adjustratio = 0.0f;
				ch8_adjustSeekBar.setProgress((int) (ch8_adjustratio * 2.0f));

			}
		});

		// Same 0.5 step and 100 ceiling as ch7_inc, applied to channel 8.
		ch8_inc.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ch8_adjustratio = ch8_adjustratio + 0.5f;
				if (ch8_adjustratio > 100)
					ch8_adjustratio = 100.0f;
				ch8_adjustSeekBar.setProgress((int) (ch8_adjustratio * 2.0f));

			}
		});

		// The same pattern is used for aile, thro, rudd and gear: request a buzz, flip the flag,
		// repaint the icon, then call vibratorV.
		elev.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				buttonCFlag=true;
				elevinv = !elevinv;
				if (elevinv)
					elev.setImageResource(R.drawable.hit);
				else
					elev.setImageResource(R.drawable.hitn);
				vibratorV();
			}
		});
		aile.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				buttonCFlag=true;
				aileinv = !aileinv;
				if (aileinv)
					aile.setImageResource(R.drawable.hit);
				else
					aile.setImageResource(R.drawable.hitn);
				vibratorV();
			}
		});
		thro.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				buttonCFlag=true;
				throinv = !throinv;
				if (throinv)
					thro.setImageResource(R.drawable.hit);
				else
					thro.setImageResource(R.drawable.hitn);
				vibratorV();
			}
		});
		rudd.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				buttonCFlag=true;
				ruddinv = !ruddinv;
				if (ruddinv)
					rudd.setImageResource(R.drawable.hit);
				else
					rudd.setImageResource(R.drawable.hitn);
				vibratorV();
			}
		});
		gear.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				buttonCFlag=true;
				gearinv = !gearinv;
				if (gearinv)
					gear.setImageResource(R.drawable.hit);
				else
					gear.setImageResource(R.drawable.hitn);
				vibratorV();
			}
		});
		// Flips the vibrate choice and repaints it. It neither sets buttonCFlag nor calls
		// vibratorV, so this toggle never buzzes by itself.
		vibrate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				vibratev = !vibratev;
				if (vibratev)
				{
					if (vibratorF)
					{
						vibratorFlag = true;
						vibrate.setImageResource(R.drawable.hit);
					} else
					{
						vibratorFlag = false;
						vibrate.setImageResource(R.drawable.hitn);
					}
				} else
				{
					vibratev=false;
					vibratorFlag = false;
					vibrate.setImageResource(R.drawable.hitn);
				}

			}
		});
		// Flips module_nov and repaints its icon, with the usual buzz request.
		module_on.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				buttonCFlag=true;
				module_nov = !module_nov;
				if (module_nov)
				{
					module_on.setImageResource(R.drawable.module_select);
				} else
					module_on.setImageResource(R.drawable.module_select0);
				vibratorV();
			}
		});

		// Flips cradle_onv and repaints its icon, with the usual buzz request.
		cradle_on.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				buttonCFlag=true;
				cradle_onv = !cradle_onv;
				if (cradle_onv)
					cradle_on.setImageResource(R.drawable.module_select);
				else
					cradle_on.setImageResource(R.drawable.module_select0);
				vibratorV();
			}
		});
		update_on.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				buttonCFlag=true;
				updateFlag = !updateFlag;
				// Saved where LogoActivity reads it before its update check.
				context.getSharedPreferences("backup_cfg0", Context.MODE_PRIVATE).edit()
						.putBoolean("updateFlag", updateFlag).commit();
				if (updateFlag)
				{
					update_on.setImageResource(R.drawable.module_select);
				} else
					update_on.setImageResource(R.drawable.module_select0);
				vibratorV();
			}
		});
		// Hides this fragment through FlightActivity's fragment manager, clears
		// FlightActivity.configurationFlag, and opens the configuration window.
		config_on.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				buttonCFlag=true;
				FlightActivity.fragmentManager.beginTransaction()
						.hide(FlightActivity.configurationFragment).commit();
				FlightActivity.configurationFlag=false;
				FlightActivity.flightActivity.showPConfigurationWindow();
				vibratorV();
			}
		});

		// Like config_on, but FlightActivity.configurationFlag is left as it is before the setting
		// window opens.
		set_on.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				buttonCFlag=true;
				FlightActivity.fragmentManager.beginTransaction()
						.hide(FlightActivity.configurationFragment).commit();
				FlightActivity.flightActivity.showPSettingWindow();
				vibratorV();
			}
		});

		// Hides this fragment, clears FlightActivity.configurationFlag, and opens the Bluetooth
		// upgrade window.
		upgrade_on.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				buttonCFlag=true;
				FlightActivity.fragmentManager.beginTransaction()
						.hide(FlightActivity.configurationFragment).commit();
				FlightActivity.configurationFlag=false;	
				FlightActivity.flightActivity.showBlueToothUpgradeWindow();
				vibratorV();
			}
		});

		// Spins the icon around its centre, one turn per 1000 ms, until FlightActivity.updateStatus
		// sees the link up or down.
		gs_connect.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				buttonCFlag=true;
				animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
						0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(1000);// 设置动画持续时间
				animation.setRepeatCount(Animation.INFINITE);// 设置重复次数
				animation.setFillAfter(false);// 动画执行完后是否停留在执行完的状态
				LinearInterpolator lin = new LinearInterpolator();
				animation.setInterpolator(lin);

				// The rotation is attached before the connection toggle is requested, so the icon
				// is already spinning while the link changes state.
				gs_connect.setAnimation(animation);
				GcsApp.drone.MavClient.toggleConnectionState();
				vibratorV();
			}
		});
	}
	
	/**
	 * Consumes the one-shot request from a click handler. It vibrates for 100 ms only when the
	 * user chose vibrate and a vibrator was found, and clears the request either way, so a second
	 * call does nothing until a handler sets buttonCFlag again.
	 */
	public void vibratorV()
	{
		if (buttonCFlag)
		{
			if (vibratev&&vibratorF)
			vibrator.vibrate(100);
			buttonCFlag=false;
		}
	}
	/**
	 * Looks up the throttle curve widgets, fills the point spinner, selects point L, and wires the
	 * spinner, pointOn, seek bar, inc/dec and expOn handlers. Each handler redraws the curve after
	 * changing a point.
	 */
	@SuppressWarnings("deprecation")
	public void showThroWindow()
	{
		throcurve = (ThroCurveSurfaceView) viewt
				.findViewById(R.id.thro_CurveSurfaceView);
		pointOn = (Button) viewt.findViewById(R.id.pointOn);

		dec = (Button) viewt.findViewById(R.id.dec);
		inc = (Button) viewt.findViewById(R.id.inc);
		expOn = (Button) viewt.findViewById(R.id.expOn);
		adjust = (SeekBar) viewt.findViewById(R.id.adjustSeekBar);
		adjustv = (TextView) viewt.findViewById(R.id.adjustRatio);
		throSpinner = (Spinner) viewt.findViewById(R.id.throSpinner);
		throadapter = new ArrayAdapter<String>(context,
				R.layout.simple_spinner_item, throitem);
		throadapter
				.setDropDownViewResource(R.layout.spinner_drop_down);
		throSpinner.setAdapter(throadapter);
		// Every build of the window starts at point L. pointOn shows ON because L has no off
		// state.
		throFlag = 0;
		pointOn.setText("ON");
		// No seek bar listener is attached yet, so this only moves the bar and does not write back
		// into pointLL.
		adjust.setProgress((int) (pointLL * 2.0f));
		adjustv.setText(pointLL + "%");
		if (expFlag)
			expOn.setText("ON");
		else
			expOn.setText("OFF");

		throSpinner.setSelection(throFlag);
		// Blocks the calling thread for 100 ms before posting the curve redraw.
		SystemClock.sleep(100);
		throcurve.postInvalidate();
		throSpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
				{

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id)
					{
						// throFlag is set before setProgress in every branch, so the echoing seek
						// bar listener writes the new point's own value back into it. For example,
						// choosing "2:33.5%" sets throFlag 2, progress 67 and label "33.5%". If
						// the two steps were swapped, the old point would be overwritten with
						// point22.
						if (throSpinner.getSelectedItem().toString() == "L:0.0%")
						{
							throFlag = 0;
							adjust.setProgress((int) (pointLL * 2.0f));
							adjustv.setText(pointLL + "%");
							pointOn.setText("ON");
						} else if (throSpinner.getSelectedItem().toString() == "1:16.5%")
						{
							throFlag = 1;
							adjust.setProgress((int) (point11 * 2.0f));
							adjustv.setText(point11 + "%");
							if (point1Flag)
								pointOn.setText("ON");
							else
								pointOn.setText("OFF");
						} else if (throSpinner.getSelectedItem().toString() == "2:33.5%")
						{
							throFlag = 2;
							adjust.setProgress((int) (point22 * 2.0f));
							adjustv.setText(point22 + "%");
							if (point2Flag)
								pointOn.setText("ON");
							else
								pointOn.setText("OFF");
						} else if (throSpinner.getSelectedItem().toString() == "M:50.0%")
						{
							throFlag = 3;
							adjust.setProgress((int) (pointMM * 2.0f));
							adjustv.setText(pointMM + "%");
							if (pointMFlag)
								pointOn.setText("ON");
							else
								pointOn.setText("OFF");
						} else if (throSpinner.getSelectedItem().toString() == "3:66.5%")
						{
							throFlag = 4;
							adjust.setProgress((int) (point33 * 2.0f));
							adjustv.setText(point33 + "%");
							if (point3Flag)
								pointOn.setText("ON");
							else
								pointOn.setText("OFF");
						} else if (throSpinner.getSelectedItem().toString() == "4:83.5%")
						{
							throFlag = 5;
							adjust.setProgress((int) (point44 * 2.0f));
							adjustv.setText(point44 + "%");
							if (point4Flag)
								pointOn.setText("ON");
							else
								pointOn.setText("OFF");
						} else if (throSpinner.getSelectedItem().toString() == "H:100.0%")
						{
							throFlag = 6;
							adjust.setProgress((int) (pointHH * 2.0f));
							adjustv.setText(pointHH + "%");
							pointOn.setText("ON");
						}
						throcurve.postInvalidate();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0)
					{
					}

				});

		throSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
			}
		});

		// Acts only on points 1..5. Switching a point off restores its default position; for
		// example, point22 at 40.0 becomes 33.5 and the bar moves to 67. Switching it on keeps the
		// current value.
		pointOn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (throFlag == 1)
				{
					if (point1Flag)
					{
						point1Flag = false;
						pointOn.setText("OFF");
						point11 = 16.5f;
					} else
					{
						point1Flag = true;
						pointOn.setText("ON");
					}
					adjust.setProgress((int) (point11 * 2.0f));
					adjustv.setText(point11 + "%");
				}
				if (throFlag == 2)
				{
					if (point2Flag)
					{
						point2Flag = false;
						pointOn.setText("OFF");
						point22 = 33.5f;
					} else
					{
						point2Flag = true;
						pointOn.setText("ON");
					}
					adjust.setProgress((int) (point22 * 2.0f));
					adjustv.setText(point22 + "%");
				}
				if (throFlag == 3)
				{
					if (pointMFlag)
					{
						pointMFlag = false;
						pointOn.setText("OFF");
						pointMM = 50.0f;
					} else
					{
						pointMFlag = true;
						pointOn.setText("ON");
					}
					adjust.setProgress((int) (pointMM * 2.0f));
					adjustv.setText(pointMM + "%");
				}
				if (throFlag == 4)
				{
					if (point3Flag)
					{
						point3Flag = false;
						pointOn.setText("OFF");
						point33 = 66.5f;
					} else
					{
						point3Flag = true;
						pointOn.setText("ON");
					}
					adjust.setProgress((int) (point33 * 2.0f));
					adjustv.setText(point33 + "%");
				}
				if (throFlag == 5)
				{
					if (point4Flag)
					{
						point4Flag = false;
						pointOn.setText("OFF");
						point44 = 83.5f;
					} else
					{
						point4Flag = true;
						pointOn.setText("ON");
					}
					adjust.setProgress((int) (point44 * 2.0f));
					adjustv.setText(point44 + "%");
				}
				throcurve.postInvalidate();
			}
		});
		// Both callbacks copy progress times 0.5 into adjustratio and into the point chosen by
		// throFlag, then redraw. Any setProgress call therefore also rewrites the selected point.
		adjust.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				adjustratio = seekBar.getProgress() * 0.5f;
				adjustv.setText(adjustratio + "%");
				// The throFlag values 0..6 map to pointLL, point11, point22, pointMM, point33,
				// point44 and pointHH, in throitem order.
				if (throFlag == 0)
					pointLL = adjustratio;
				else if (throFlag == 1)
					point11 = adjustratio;
				else if (throFlag == 2)
					point22 = adjustratio;
				else if (throFlag == 3)
					pointMM = adjustratio;
				else if (throFlag == 4)
					point33 = adjustratio;
				else if (throFlag == 5)
					point44 = adjustratio;
				else if (throFlag == 6)
					pointHH = adjustratio;
				throcurve.postInvalidate();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
			{
				adjustratio = progress * 0.5f;
				adjustv.setText(adjustratio + "%");
				if (throFlag == 0)
					pointLL = adjustratio;
				else if (throFlag == 1)
					point11 = adjustratio;
				else if (throFlag == 2)
					point22 = adjustratio;
				else if (throFlag == 3)
					pointMM = adjustratio;
				else if (throFlag == 4)
					point33 = adjustratio;
				else if (throFlag == 5)
					point44 = adjustratio;
				else if (throFlag == 6)
					pointHH = adjustratio;
				throcurve.postInvalidate();
			}
		});

		// inc and dec delegate to incT and decT, which move the selected point by 0.5.
		dec.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				decT();
			}
		});
		inc.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				incT();
			}
		});
		// Flips expFlag, shows the new state on the button, and redraws the throttle curve.
		expOn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (expFlag)
				{
					expOn.setText("OFF");
					expFlag = false;
				} else
				{
					expOn.setText("ON");
					expFlag = true;
				}
				throcurve.postInvalidate();
			}
		});

	}

	/**
	 * Moves the point chosen by throFlag down by 0.5, with a floor of 0. Each point is clamped on
	 * its own, with no check against its neighbours. For example, point22 at 33.5 becomes 33.0 and
	 * the progress becomes 66.
	 */
	public void decT()
	{
		float temp = 0.0f;
		if (throFlag == 0)
		{
			pointLL = pointLL - 0.5f;
			if (pointLL < 0)
				pointLL = 0.0f;
			temp = pointLL;

		} else if (throFlag == 1)
		{
			point11 = point11 - 0.5f;
			if (point11 < 0)
				point11 = 0.0f;
			temp = point11;

		} else if (throFlag == 2)
		{
			point22 = point22 - 0.5f;
			if (point22 < 0)
				point22 = 0.0f;
			temp = point22;

		} else if (throFlag == 3)
		{
			pointMM = pointMM - 0.5f;
			if (pointMM < 0)
				pointMM = 0.0f;
			temp = pointMM;

		} else if (throFlag == 4)
		{
			point33 = point33 - 0.5f;
			if (point33 < 0)
				point33 = 0.0f;
			temp = point33;

		} else if (throFlag == 5)
		{
			point44 = point44 - 0.5f;
			if (point44 < 0)
				point44 = 0.0f;
			temp = point44;

		} else if (throFlag == 6)
		{
			pointHH = pointHH - 0.5f;
			if (pointHH < 0)
				pointHH = 0.0f;
			temp = pointHH;

		}
		// setProgress fires the seek bar listener, which rewrites the same point, updates the
		// label and redraws the curve.
		adjust.setProgress((int) (2.0f * temp));

	}

	/**
	 * Moves the selected point up by 0.5 with a ceiling of 100; pointHH at 100.0 stays 100.0. Like
	 * decT, it leaves the label and redraw to the seek bar listener.
	 */
	public void incT()
	{
		float temp = 0.0f;
		if (throFlag == 0)
		{
			pointLL = pointLL + 0.5f;
			if (pointLL > 100.0f)
				pointLL = 100.0f;
			temp = pointLL;

		} else if (throFlag == 1)
		{
			point11 = point11 + 0.5f;
			if (point11 > 100.0f)
				point11 = 100.0f;
			temp = point11;

		} else if (throFlag == 2)
		{
			point22 = point22 + 0.5f;
			if (point22 > 100.0f)
				point22 = 100.0f;
			temp = point22;

		} else if (throFlag == 3)
		{
			pointMM = pointMM + 0.5f;
			if (pointMM > 100.0f)
				pointMM = 100.0f;
			temp = pointMM;

		} else if (throFlag == 4)
		{
			point33 = point33 + 0.5f;
			if (point33 > 100.0f)
				point33 = 100.0f;
			temp = point33;

		} else if (throFlag == 5)
		{
			point44 = point44 + 0.5f;
			if (point44 > 100.0f)
				point44 = 100.0f;
			temp = point44;

		} else if (throFlag == 6)
		{
			pointHH = pointHH + 0.5f;
			if (pointHH > 100.0f)
				pointHH = 100.0f;
			temp = pointHH;

		}
		adjust.setProgress((int) (2.0f * temp));
	}

	/**
	 * Looks up the helm curve widgets from the given root, fills the surface spinner, paints the
	 * dual-rate or exp panel and the labels for helmFlag, and wires the spinner, panel switch and
	 * ±1 buttons.
	 */
	public void showHelmWindow(View v)
	{
		viewh=v;
		elevcurve = (HelmCurveSurfaceView) viewh
				.findViewById(R.id.helm_CurveSurfaceView);
		helm_show = (ImageView) viewh.findViewById(R.id.helm_show);
		exp_show = (ImageView) viewh.findViewById(R.id.exp_show);
		helm_layout = (LinearLayout) viewh.findViewById(R.id.helm_layout);
		exp_layout = (LinearLayout) viewh.findViewById(R.id.exp_layout);
		helmdec = (Button) viewh.findViewById(R.id.helmdec);
		helminc = (Button) viewh.findViewById(R.id.helminc);
		hbigdi = (Button) viewh.findViewById(R.id.hbigdi);
		hsmalldi = (Button) viewh.findViewById(R.id.hsmalldi);
		expdec = (Button) viewh.findViewById(R.id.expdec);
		expinc = (Button) viewh.findViewById(R.id.expinc);
		ebigdi = (Button) viewh.findViewById(R.id.ebigdi);
		esmalldi = (Button) viewh.findViewById(R.id.esmalldi);
		helmSpinner = (Spinner) viewh.findViewById(R.id.helmSpinner);
		helmadapter = new ArrayAdapter<String>(context,
				R.layout.simple_spinner_item, helm);
		helmadapter
				.setDropDownViewResource(R.layout.spinner_drop_down);
		helmSpinner.setAdapter(helmadapter);
		// INVISIBLE rather than GONE, so the hidden panel keeps its layout space.
		if (helmexpFlag)
		{
			helm_layout.setVisibility(View.VISIBLE);
			exp_layout.setVisibility(View.INVISIBLE);
			helm_show.setImageResource(R.drawable.dual_rate_icon);
			exp_show.setImageResource(R.drawable.exp0);
		} else
		{
			helm_layout.setVisibility(View.INVISIBLE);
			exp_layout.setVisibility(View.VISIBLE);
			helm_show.setImageResource(R.drawable.dual_rate_icon0);
			exp_show.setImageResource(R.drawable.exp);
		}
		// Picks the four values for the current surface. A zero exp value is shown as "beeline"
		// rather than "0%".
		if (helmFlag == 0)
		{
			hbigdi.setText(BarHelmbe + "%");
			hsmalldi.setText(BarHelmse + "%");
			if (BarBEE == 0 || BarSEE == 0)
			{
				if (BarBEE == 0)
					ebigdi.setText("beeline");
				else
					ebigdi.setText(BarBEE + "%");
				if (BarSEE == 0)
					esmalldi.setText("beeline");
				else
					esmalldi.setText(BarSEE + "%");
			} else
			{
				ebigdi.setText(BarBEE + "%");
				esmalldi.setText(BarSEE + "%");
			}
		} else if (helmFlag == 1)
		{
			hbigdi.setText(BarHelmba + "%");
			hsmalldi.setText(BarHelmsa + "%");
			if (BarBEA == 0 || BarSEA == 0)
			{
				if (BarBEA == 0)
					ebigdi.setText("beeline");
				else
					ebigdi.setText(BarBEA + "%");
				if (BarSEA == 0)
					esmalldi.setText("beeline");
				else
					esmalldi.setText(BarSEA + "%");
			} else
			{
				ebigdi.setText(BarBEA + "%");
				esmalldi.setText(BarSEA + "%");
			}
		} else if (helmFlag == 2)
		{
			hbigdi.setText(BarHelmbr + "%");
			hsmalldi.setText(BarHelmsr + "%");
			if (BarBER == 0 || BarSER == 0)
			{
				if (BarBER == 0)
					ebigdi.setText("beeline");
				else
					ebigdi.setText(BarBER + "%");
				if (BarSER == 0)
					esmalldi.setText("beeline");
				else
					esmalldi.setText(BarSER + "%");
			} else
			{
				ebigdi.setText(BarBER + "%");
				esmalldi.setText(BarSER + "%");
			}
		} else if (helmFlag == 3)
		{
			hbigdi.setText(BarHelmbt + "%");
			hsmalldi.setText(BarHelmst + "%");
			if (BarBET == 0 || BarSET == 0)
			{
				if (BarBET == 0)
					ebigdi.setText("beeline");
				else
					ebigdi.setText(BarBET + "%");
				if (BarSET == 0)
					esmalldi.setText("beeline");
				else
					esmalldi.setText(BarSET + "%");
			} else
			{
				ebigdi.setText(BarBET + "%");
				esmalldi.setText(BarSET + "%");
			}
		}
		helmSpinner.setSelection(helmFlag);
		// Sets helmFlag from the selected label text, shows that surface's four values, and
		// redraws the helm curve directly with invalidate.
		helmSpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
				{

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id)
					{
						if (helmSpinner.getSelectedItem().toString() == "ELEV")
						{
							helmFlag = 0;
							hbigdi.setText(BarHelmbe + "%");
							hsmalldi.setText(BarHelmse + "%");
							ebigdi.setText(BarBEE + "%");
							esmalldi.setText(BarSEE + "%");
						} else if (helmSpinner.getSelectedItem().toString() == "AILE")
						{
							helmFlag = 1;
							hbigdi.setText(BarHelmba + "%");
							hsmalldi.setText(BarHelmsa + "%");
							ebigdi.setText(BarBEA + "%");
							esmalldi.setText(BarSEA + "%");
						} else if (helmSpinner.getSelectedItem().toString() == "RUDD")
						{
							helmFlag = 2;
							hbigdi.setText(BarHelmbr + "%");
							hsmalldi.setText(BarHelmsr + "%");
							ebigdi.setText(BarBER + "%");
							esmalldi.setText(BarSER + "%");
						} else if (helmSpinner.getSelectedItem().toString() == "THRO")
						{
							helmFlag = 3;
							hbigdi.setText(BarHelmbt + "%");
							hsmalldi.setText(BarHelmst + "%");
							ebigdi.setText(BarBET + "%");
							esmalldi.setText(BarSET + "%");
						}
						elevcurve.invalidate();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0)
					{
					}

				});

		helmSpinner
				.setOnFocusChangeListener(new View.OnFocusChangeListener()
				{

					@Override
					public void onFocusChange(View v, boolean hasFocus)
					{
					}
				});
		// The two icons act as tabs that switch helmexpFlag and the visible panel, with no redraw
		// of the curve.
		helm_show.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				helmexpFlag = true;
				helm_layout.setVisibility(View.VISIBLE);
				exp_layout.setVisibility(View.INVISIBLE);
				helm_show.setImageResource(R.drawable.dual_rate_icon);
				exp_show.setImageResource(R.drawable.exp0);
			}
		});
		exp_show.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				helmexpFlag = false;
				helm_layout.setVisibility(View.INVISIBLE);
				exp_layout.setVisibility(View.VISIBLE);
				helm_show.setImageResource(R.drawable.dual_rate_icon0);
				exp_show.setImageResource(R.drawable.exp);
			}
		});
		// Lowers both dual-rate values of the selected surface together; for example, 100/100
		// becomes 99/99.
		helmdec.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				decbHFunc();
				decsHFunc();
			}
		});
		helminc.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				incbHFunc();
				incsHFunc();
			}
		});
		// Lowers both exp values of the selected surface together; for example, 0/0 becomes -1/-1.
		expdec.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				decbEFunc();
				decsEFunc();
			}
		});
		expinc.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				incbEFunc();
				incsEFunc();
			}
		});
	}

	/**
	 * Decrements the first dual-rate value of the surface chosen by helmFlag with a floor of 0,
	 * shows it on hbigdi and posts a curve redraw. If helmFlag matches no branch, temp stays 0 and
	 * "0%" is shown.
	 */
	public void decbHFunc()
	{
		int temp = 0;
		if (helmFlag == 0)
		{
			BarHelmbe = BarHelmbe - 1;
			if (BarHelmbe < 0)
				BarHelmbe = 0;
			temp = BarHelmbe;
		} else if (helmFlag == 1)
		{
			BarHelmba = BarHelmba - 1;
			if (BarHelmba < 0)
				BarHelmba = 0;
			temp = BarHelmba;
		} else if (helmFlag == 2)
		{
			BarHelmbr = BarHelmbr - 1;
			if (BarHelmbr < 0)
				BarHelmbr = 0;
			temp = BarHelmbr;
		} else if (helmFlag == 3)
		{
			BarHelmbt = BarHelmbt - 1;
			if (BarHelmbt < 0)
				BarHelmbt = 0;
			temp = BarHelmbt;
		}
		hbigdi.setText(temp + "%");
		elevcurve.postInvalidate();

	}

	/**
	 * Decrements the first exp value with a floor of -100. For example, 0 becomes -1 and ebigdi
	 * reads "-1%".
	 */
	public void decbEFunc()
	{
		int temp = 0;
		if (helmFlag == 0)
		{
			BarBEE = BarBEE - 1;
			if (BarBEE < -100)
				BarBEE = -100;
			temp = BarBEE;
		} else if (helmFlag == 1)
		{
			BarBEA = BarBEA - 1;
			if (BarBEA < -100)
				BarBEA = -100;
			temp = BarBEA;
		} else if (helmFlag == 2)
		{
			BarBER = BarBER - 1;
			if (BarBER < -100)
				BarBER = -100;
			temp = BarBER;
		} else if (helmFlag == 3)
		{
			BarBET = BarBET - 1;
			if (BarBET < -100)
				BarBET = -100;
			temp = BarBET;
		}
		ebigdi.setText(temp + "%");
		elevcurve.postInvalidate();
	}

	/**
	 * Decrements the second dual-rate value of the selected surface with a floor of 0 and shows it
	 * on hsmalldi.
	 */
	public void decsHFunc()
	{
		int temp = 0;
		if (helmFlag == 0)
		{
			BarHelmse = BarHelmse - 1;
			if (BarHelmse < 0)
				BarHelmse = 0;
			temp = BarHelmse;
		} else if (helmFlag == 1)
		{
			BarHelmsa = BarHelmsa - 1;
			if (BarHelmsa < 0)
				BarHelmsa = 0;
			temp = BarHelmsa;
		} else if (helmFlag == 2)
		{
			BarHelmsr = BarHelmsr - 1;
			if (BarHelmsr < 0)
				BarHelmsr = 0;
			temp = BarHelmsr;
		} else if (helmFlag == 3)
		{
			BarHelmst = BarHelmst - 1;
			if (BarHelmst < 0)
				BarHelmst = 0;
			temp = BarHelmst;
		}
		hsmalldi.setText(temp + "%");
		elevcurve.postInvalidate();
	}

	/**
	 * Decrements the second exp value of the selected surface with a floor of -100 and shows it on
	 * esmalldi.
	 */
	public void decsEFunc()
	{
		int temp = 0;
		if (helmFlag == 0)
		{
			BarSEE = BarSEE - 1;
			if (BarSEE < -100)
				BarSEE = -100;
			temp = BarSEE;
		} else if (helmFlag == 1)
		{
			BarSEA = BarSEA - 1;
			if (BarSEA < -100)
				BarSEA = -100;
			temp = BarSEA;
		} else if (helmFlag == 2)
		{
			BarSER = BarSER - 1;
			if (BarSER < -100)
				BarSER = -100;
			temp = BarSER;
		} else if (helmFlag == 3)
		{
			BarSET = BarSET - 1;
			if (BarSET < -100)
				BarSET = -100;
			temp = BarSET;
		}
		esmalldi.setText(temp + "%");
		elevcurve.postInvalidate();
	}

	/**
	 * Increments the first dual-rate value with a ceiling of 125, so 125 plus 1 is clamped back to
	 * 125.
	 */
	public void incbHFunc()

	{
		int temp = 0;
		if (helmFlag == 0)
		{
			BarHelmbe = BarHelmbe + 1;
			if (BarHelmbe > 125)
				BarHelmbe = 125;
			temp = BarHelmbe;
		} else if (helmFlag == 1)
		{
			BarHelmba = BarHelmba + 1;
			if (BarHelmba > 125)
				BarHelmba = 125;
			temp = BarHelmba;
		} else if (helmFlag == 2)
		{
			BarHelmbr = BarHelmbr + 1;
			if (BarHelmbr > 125)
				BarHelmbr = 125;
			temp = BarHelmbr;
		} else if (helmFlag == 3)
		{
			BarHelmbt = BarHelmbt + 1;
			if (BarHelmbt > 125)
				BarHelmbt = 125;
			temp = BarHelmbt;
		}
		hbigdi.setText(temp + "%");
		elevcurve.postInvalidate();

	}

	/**
	 * Increments the first exp value with a ceiling of 100, so 100 stays 100 and 99 becomes 100.
	 */
	public void incbEFunc()
	{
		int temp = 0;
		if (helmFlag == 0)
		{
			BarBEE = BarBEE + 1;
			if (BarBEE > 100)
				BarBEE = 100;
			temp = BarBEE;
		} else if (helmFlag == 1)
		{
			BarBEA = BarBEA + 1;
			if (BarBEA > 100)
				BarBEA = 100;
			temp = BarBEA;
		} else if (helmFlag == 2)
		{
			BarBER = BarBER + 1;
			if (BarBER > 100)
				BarBER = 100;
			temp = BarBER;
		} else if (helmFlag == 3)
		{
			BarBET = BarBET + 1;
			if (BarBET > 100)
				BarBET = 100;
			temp = BarBET;
		}
		ebigdi.setText(temp + "%");
		elevcurve.postInvalidate();
	}

	/**
	 * Increments the second dual-rate value with a ceiling of 125 and shows it on hsmalldi.
	 */
	public void incsHFunc()
	{
		int temp = 0;
		if (helmFlag == 0)
		{
			BarHelmse = BarHelmse + 1;
			if (BarHelmse > 125)
				BarHelmse = 125;
			temp = BarHelmse;
		} else if (helmFlag == 1)
		{
			BarHelmsa = BarHelmsa + 1;
			if (BarHelmsa > 125)
				BarHelmsa = 125;
			temp = BarHelmsa;
		} else if (helmFlag == 2)
		{
			BarHelmsr = BarHelmsr + 1;
			if (BarHelmsr > 125)
				BarHelmsr = 125;
			temp = BarHelmsr;
		} else if (helmFlag == 3)
		{
			BarHelmst = BarHelmst + 1;
			if (BarHelmst > 125)
				BarHelmst = 125;
			temp = BarHelmst;
		}
		hsmalldi.setText(temp + "%");
		elevcurve.postInvalidate();

	}

	/**
	 * Increments the second exp value with a ceiling of 100 and shows it on esmalldi before the
	 * helm curve redraws.
	 */
	public void incsEFunc()
	{
		int temp = 0;
		if (helmFlag == 0)
		{
			BarSEE = BarSEE + 1;
			if (BarSEE > 100)
				BarSEE = 100;
			temp = BarSEE;
		} else if (helmFlag == 1)
		{
			BarSEA = BarSEA + 1;
			if (BarSEA > 100)
				BarSEA = 100;
			temp = BarSEA;
		} else if (helmFlag == 2)
		{
			BarSER = BarSER + 1;
			if (BarSER > 100)
				BarSER = 100;
			temp = BarSER;
		} else if (helmFlag == 3)
		{
			BarSET = BarSET + 1;
			if (BarSET > 100)
				BarSET = 100;
			temp = BarSET;
		}
		esmalldi.setText(temp + "%");
		elevcurve.postInvalidate();
	}

}
