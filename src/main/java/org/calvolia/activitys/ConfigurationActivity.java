/*
 * Hosts six configuration pages in a ViewPager, with a row of text tabs that jump to pages and a
 * cursor image that slides under the selected tab. Tab clicks and swipes both end in
 * onPageSelected, which moves the cursor and has the new page's fragment reload its parameters
 * through that fragment's static instance. The page index, running state and the activity itself
 * sit in static fields, and onKeyDown reads the page index to decide how back behaves.
 */
package org.calvolia.activitys;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.calvolia.R;
import org.calvolia.activitys.helpers.SuperUI;
import org.calvolia.drone.Drone;
import org.calvolia.drone.DroneInterfaces;
import org.calvolia.drone.variables.Calibration;
import org.calvolia.fragments.ApmCopterPidsFragment;
import org.calvolia.fragments.BatteryMFailSafeFragment;
import org.calvolia.fragments.GeoFenceFragment;
import org.calvolia.fragments.ModesSetupFragment;
import org.calvolia.fragments.ParamsFragment;
import org.calvolia.fragments.SetupFragment;
import org.calvolia.fragments.calibration.imu.FragmentSetupIMU;

public class ConfigurationActivity extends SuperUI {
	/**
	 * A separate inflation of the layout; setContentView below inflates its own copy, so these
	 * views are not the ones on screen.
	 */
	public static LinearLayout parent;
	MyTabsPagerAdapter mPager;
	public static ConfigurationActivity configurationActivity;
	public static ViewPager viewPager;
	ImageView img_cursor;
	/**
	 * The page shown, which a new screen sets back to 0 with its pager.
	 */
	static int currIndex = 0;
	int offset = 0;
	/**
	 * Holds the cursor bitmap's width until initImageView ends, then the width of one tab, which
	 * is the cursor's step per page.
	 */
	int bmpW;
	int bmpH;
	public static boolean reflash_Flag = false;
	/**
	 * True from the end of onCreate until onDestroy.
	 */
	public static boolean running = false;
	TextView gs_calibrate;
	TextView gs_tuning;
	TextView gs_rc_panel;
	TextView gs_mode;
	TextView gs_checklist;
	TextView gs_parameter_set;
	TextView gs_batt_failsafe;
	TextView gs_pids;
	TextView gs_fence;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		parent = (LinearLayout) inflater.inflate(
				R.layout.activity_configuration, null);
		setContentView(R.layout.activity_configuration);

		// initImageView has to run before the page listener is built, since MyOnPageChangeListener
		// copies bmpW once when it is constructed.
		initTextView();
		initImageView();
		ConfigurationPagerAdapter pagerAdapter = new ConfigurationPagerAdapter(
				getApplicationContext(), getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.configuration_pager);
		// A limit of 6 covers every neighbour of any of the six pages, so no page's fragment is
		// destroyed while swiping.
		viewPager.setOffscreenPageLimit(6);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		// The index is static and may still hold the page of an earlier instance of this activity,
		// so it is reset to match the pager.
		currIndex = 0;
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		running = true;
		configurationActivity = this;
	}

	/**
	 * Pager adapter over a fragment list that callers fill through getFragments; while the list is
	 * empty it reports no pages.
	 */
	public class MyTabsPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

		public MyTabsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public ArrayList<Fragment> getFragments() {
			return mFragments;
		}

		@Override
		public Fragment getItem(int i) {
			return mFragments.get(i);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}
	}

	private void initImageView() {
		img_cursor = (ImageView) findViewById(R.id.cursor);
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.cursor);
		bmpW = bmp.getWidth();
		bmpH = bmp.getHeight();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// the cursor spans one of the six tabs
		int ww = screenW / 6;
		// Example: a 1200 px wide screen gives ww = 200, and with a 50 px bitmap wRatio = 4.0, so
		// the cursor is stretched to 200 px while its height is kept.
		float wRatio = ww * 1.0f / bmpW;
		Matrix matrix = new Matrix();
		matrix.setScale(wRatio, 1);
		bmp = Bitmap.createBitmap(bmp, 0, 0, bmpW, bmpH, matrix, true);

		img_cursor.setImageBitmap(bmp);
		// From here on bmpW is the tab width, not the bitmap's original width.
		bmpW = ww;
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Copied once at construction, so later changes to bmpW do not reach this listener.
		 */
		private int one = bmpW;

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Slides the cursor from the old tab to the new one, reading currIndex before it is
			// updated; with one = 200, going from page 1 to 4 moves it from x 200 to x 800.
			Animation animation = new TranslateAnimation(one * currIndex, one
					* position, 0, 0);
			currIndex = position;

			// Page 1 restarts IMU calibration from its first step, pages 2 to 5 reload parameters
			// only if their fragment has set its static instance, and page 0 does nothing extra.
			if (position == 1) {
				FragmentSetupIMU.calibration_step = 0;
				FragmentSetupIMU.setup_step = 0;
				Calibration.setClibrating(false);
			} else if(position == 2) {
				if (ModesSetupFragment.modesInstance != null) {
					ModesSetupFragment.modesInstance.readParameters();
				}
			} else if(position == 3) {
				if (ApmCopterPidsFragment.pidsInstance != null) {
					ApmCopterPidsFragment.pidsInstance.readParameters();
				}
			} else if(position == 4) {
				if (BatteryMFailSafeFragment.batteryFsInstance != null) {
					BatteryMFailSafeFragment.batteryFsInstance.readParameters();
				}
			} else if (position == 5) {
				if (GeoFenceFragment.geoFenceFragment != null){
					GeoFenceFragment.geoFenceFragment.readParameters();
				}
			}
			// Fill-after keeps the cursor at its end position instead of snapping back to the
			// start.
			animation.setFillAfter(true);
			animation.setDuration(200);
			img_cursor.startAnimation(animation);
		}
	}

	private void initTextView() {
		gs_tuning = (TextView) findViewById(R.id.gs_tuning);
		gs_rc_panel = (TextView) findViewById(R.id.gs_rc_panel);
		gs_calibrate = (TextView) findViewById(R.id.gs_calibrate);
		gs_mode = (TextView) findViewById(R.id.gs_mode);
		gs_checklist = (TextView) findViewById(R.id.gs_checklist);
		gs_parameter_set = (TextView) findViewById(R.id.gs_parameter_set);
		gs_batt_failsafe = (TextView) findViewById(R.id.gs_batt_failsafe);
		gs_pids = (TextView) findViewById(R.id.gs_pids);
		gs_fence = (TextView) findViewById(R.id.gs_fence);

		// These three tabs are hidden and get no click listener.
		gs_tuning.setVisibility(View.GONE);
		gs_rc_panel.setVisibility(View.GONE);
		gs_checklist.setVisibility(View.GONE);

		gs_calibrate.setOnClickListener(listener);
		gs_mode.setOnClickListener(listener);
		gs_parameter_set.setOnClickListener(listener);
		gs_batt_failsafe.setOnClickListener(listener);
		gs_pids.setOnClickListener(listener);
		gs_fence.setOnClickListener(listener);
	}

	private static class ConfigurationPagerAdapter extends
			FragmentPagerAdapter {
		private final Context mContext;

		public ConfigurationPagerAdapter(Context context, FragmentManager fm) {
			super(fm);
			mContext = context;
		}

		@Override
		public Fragment getItem(int position) {
			// Each call builds a new fragment, and FragmentPagerAdapter keeps it once created;
			// cases 0 to 5 match the count of 6, so no valid page gets null.
			switch (position) {
			case 0:
				return new ParamsFragment();
			case 1:
				return new SetupFragment();
			case 2:
				return new ModesSetupFragment();
			case 3:
				return new ApmCopterPidsFragment();
			case 4:
				return new BatteryMFailSafeFragment();
			case 5:
				return new GeoFenceFragment();
			default:
				return null;
			}
		}

		@Override
		public int getCount() {
			return 6;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
			case 0:
				return mContext.getText(R.string.screen_parameters);
			case 1:
				return mContext.getString(R.string.screen_cal);
			case 2:
				return "Flight Mode";
			case 3:
				return "Pids";
			case 4:
				return "BatteryM/FS";
			case 5:
				return "Geo Fence";
			default:
				return null;
			}
		}
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Maps each tab to its page index; changing the page fires onPageSelected, which moves
			// the cursor and reloads that page.
			switch (v.getId()) {

			case R.id.gs_parameter_set: // parameter set
				viewPager.setCurrentItem(0);
				break;
			case R.id.gs_calibrate:// calibrate
				// Reset here as well, because picking page 1 while it is already current does not
				// fire onPageSelected.
				FragmentSetupIMU.calibration_step = 0;
				FragmentSetupIMU.setup_step = 0;
				Calibration.setClibrating(false);
				viewPager.setCurrentItem(1);
				break;
			case R.id.gs_mode:
				viewPager.setCurrentItem(2);
				break;
			case R.id.gs_pids:// pids
				viewPager.setCurrentItem(3);
				break;
			case R.id.gs_batt_failsafe:// battery failsafe
				viewPager.setCurrentItem(4);
				break;
			case R.id.gs_fence:// fence
				viewPager.setCurrentItem(5);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDroneEvent(DroneInterfaces.DroneEventsType event, Drone drone) {
		super.onDroneEvent(event, drone);
	}

	@Override
	public CharSequence[][] getHelpItems() {
		// Two empty arrays, so this screen supplies no help items.
		return new CharSequence[][] { new CharSequence[0], new CharSequence[0] };
	}

	@Override
	protected void onStart() {
		// The lifecycle overrides from here only delegate to the superclass, apart from onDestroy.
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both static flags go back to false once the activity is destroyed.
		reflash_Flag = false;
		running = false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		// back closes an open on-screen keyboard on the pids, battery and fence pages first
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& (currIndex == 3 || currIndex == 4 || currIndex == 5)) {
			// On any of pages 3 to 5 the flags are checked in this order, so the first keyboard
			// found open is hidden and the press is consumed.
			if (BatteryMFailSafeFragment.showFlag) {
				BatteryMFailSafeFragment.HideKeyBoardFragment();
				return true;
			}

			if (ApmCopterPidsFragment.showFlag) {
				ApmCopterPidsFragment.HideKeyBoardFragment();
				return true;
			}
			
			if (GeoFenceFragment.showFlag) {
				GeoFenceFragment.HideKeyBoardFragment();
				return true;
			}
		}

		// Otherwise back and every other key keep their default handling.
		return super.onKeyDown(keyCode, e);
	}
}
