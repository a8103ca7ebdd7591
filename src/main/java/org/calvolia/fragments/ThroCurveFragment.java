/*
 * Lets the user edit a seven-point curve of percentages (L, 1, 2, M, 3, 4, H) and an EXP on/off
 * setting, all kept in public static fields. The spinner picks a point and stores its index in
 * throFlag; the seek bar, the dec/inc buttons and the ON/OFF button then act on that point, and
 * every change asks throcurve to redraw. The seek bar works in half-percent steps, with progress
 * equal to value times two.
 */
package org.calvolia.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.calvolia.R;
import org.calvolia.games.set.CurveSurfaceView;

public class ThroCurveFragment extends Fragment {
	/**
	 * Index of the selected point, from 0 for L to 6 for H, in spinner order; every handler
	 * switches on it.
	 */
	public static int throFlag=0;
	/**
	 * Enabled state of each point; only points 1 to 5 can be toggled, so L and H stay true here.
	 */
	public static boolean expFlag=false,pointLFlag=true,point1Flag=false,point2Flag=true,pointMFlag=true,point3Flag=false,point4Flag=false,pointHFlag=true;
	/**
	 * Point values in percent, kept from 0 to 100 by decT and incT; the defaults match the spinner
	 * labels.
	 */
	public static float pointLL=0f,point11=16.5f,point22=33.5f,pointMM=50f,
			            point33=66.5f,point44=83.5f,pointHH=100f,
			            adjustratio=0f;       
	/**
	 * Order must match the throFlag indexes, and the strings must equal the literals tested in
	 * onItemSelected.
	 */
	static final String[] throitem = new String[] { 	"L:0.0%","1:16.5%","2:33.5%",
		"M:50.0%","3:66.5%","4:83.5%","H:100.0%"};
	static View viewt;
   
	static CurveSurfaceView throcurve;
	static Button pointOn,dec,inc,expOn;
	static SeekBar adjust; 
	static Spinner throSpinner;
	static TextView adjustv;

	ArrayAdapter<String> adapter;
	private Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Each new view replaces the static widget references, so the handlers act on the latest
		// layout.
		viewt = inflater.inflate(R.layout.thro, container, false);
		context = getActivity();
		setupViews(viewt);
		
		return viewt;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Finds the widgets, shows point L as selected, then wires the listeners that read and write
	 * the shared static state.
	 */
	private void setupViews(View viewt) {
		throcurve=(CurveSurfaceView)viewt.findViewById(R.id.my0CurveSurfaceView);
		pointOn=(Button)viewt.findViewById(R.id.pointOn);	
		dec=(Button)viewt.findViewById(R.id.dec);
		inc=(Button)viewt.findViewById(R.id.inc);
		expOn=(Button)viewt.findViewById(R.id.expOn);
		
		adjust=(SeekBar)viewt.findViewById(R.id.adjustSeekBar);
		adjustv=(TextView)viewt.findViewById(R.id.adjustRatio);		
		
		throSpinner=(Spinner)viewt.findViewById(R.id.throSpinner);
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, throitem);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		throSpinner.setAdapter(adapter);
		
		// Starts on index 0 to match the spinner's first item, L, which has no OFF state.
		throFlag=0;
		pointOn.setText("ON");
		// The value maps to progress by doubling, so 0.0% gives progress 0.
		adjust.setProgress((int)(pointLL*2));
		adjustv.setText(pointLL+"%");
		
		if(expFlag) {
			expOn.setText("EXP ON");
		} else {
			expOn.setText("EXP OFF");
		}
		// Blocks the calling UI thread for 100 ms before the first redraw request.
		SystemClock.sleep(100);
		throcurve.invalidate();
		
		throSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
			// The reference comparison matches because the selected item is an element of
			// throitem, and equal string literals are interned as one object.
			if(throSpinner.getSelectedItem().toString()=="L:0.0%") {
				// throFlag is set before setProgress, because setProgress can call
				// onProgressChanged, which writes the new progress into the point that throFlag
				// picks.
				throFlag=0;
				adjust.setProgress((int)(pointLL*2));
				adjustv.setText(pointLL+"%");
				pointOn.setText("ON");}
			else if(throSpinner.getSelectedItem().toString()=="1:16.5%") {
				throFlag=1;
				// For example, 16.5% gives progress 33, and onProgressChanged turns that back into
				// 16.5%.
				adjust.setProgress((int)(point11*2));
				adjustv.setText(point11+"%");
				if(point1Flag) {pointOn.setText("ON");} else {pointOn.setText("OFF");}}
			else if(throSpinner.getSelectedItem().toString()=="2:33.5%") {
				throFlag=2;
				adjust.setProgress((int)(point22*2));
				adjustv.setText(point22+"%");
				if(point2Flag) {pointOn.setText("ON");} else {pointOn.setText("OFF");}}
			else if(throSpinner.getSelectedItem().toString()=="M:50.0%") {
				throFlag=3;
				adjust.setProgress((int)(pointMM*2));
				adjustv.setText(pointMM+"%");
				if(pointMFlag) {pointOn.setText("ON");} else {pointOn.setText("OFF");}}
			else if(throSpinner.getSelectedItem().toString()=="3:66.5%") {
				throFlag=4;
				adjust.setProgress((int)(point33*2));
				adjustv.setText(point33+"%");
				if(point3Flag) {pointOn.setText("ON");} else {pointOn.setText("OFF");}}
			else if(throSpinner.getSelectedItem().toString()=="4:83.5%") {
				throFlag=5;
				adjust.setProgress((int)(point44*2));
				adjustv.setText(point44+"%");
				if(point4Flag) {pointOn.setText("ON");} else {pointOn.setText("OFF");}}
			else if(throSpinner.getSelectedItem().toString()=="H:100.0%") {
				throFlag=6;
				adjust.setProgress((int)(pointHH*2));
				adjustv.setText(pointHH+"%");
				pointOn.setText("ON");}			
        throcurve.invalidate();
     	}
		
		public void onNothingSelected(AdapterView<?> arg0) {
			}
			});
		
		throSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		
		// Only indexes 1 to 5 are handled, so pressing the button on L or H does nothing but
		// redraw.
		pointOn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(throFlag==1) {
					// Turning a point off resets it to its default value; turning it back on keeps
					// that value until it is changed.
					if(point1Flag) {point1Flag=false;pointOn.setText("OFF");point11=16.5f;}
					else {point1Flag=true;pointOn.setText("ON");}
					adjust.setProgress((int)(point11*2));
					adjustv.setText(point11+"%");
				} 
			if(throFlag==2) {
				if(point2Flag) {point2Flag=false;pointOn.setText("OFF");point22=33.5f;}
				else {point2Flag=true;pointOn.setText("ON");}
				adjust.setProgress((int)(point22*2));
				adjustv.setText(point22+"%");
			} 
			if(throFlag==3) {
				if(pointMFlag) {pointMFlag=false;pointOn.setText("OFF");pointMM=50f;}
				else {pointMFlag=true;pointOn.setText("ON");}
				adjust.setProgress((int)(pointMM*2));
				adjustv.setText(pointMM+"%");
			} 
			if(throFlag==4) {
				if(point3Flag) {point3Flag=false;pointOn.setText("OFF");point33=66.5f;}
				else {point3Flag=true;pointOn.setText("ON");}
				adjust.setProgress((int)(point33*2));
				adjustv.setText(point33+"%");
			} 
			if(throFlag==5) {
				if(point4Flag) {point4Flag=false;pointOn.setText("OFF");point44=83.5f;}
				else {point4Flag=true;pointOn.setText("ON");}
				adjust.setProgress((int)(point44*2));
				adjustv.setText(point44+"%");
			}
								
			throcurve.invalidate();
			}
			});
		
		adjust.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Halves the progress, so progress 67 gives 33.5%. The result is written to the
				// selected point, so programmatic setProgress calls reach this code too.
				adjustratio=progress*0.5f;
            adjustv.setText(adjustratio+"%");
            if(throFlag==0) {pointLL=adjustratio;} else
            if(throFlag==1) {point11=adjustratio;} else
            if(throFlag==2) {point22=adjustratio;} else
            if(throFlag==3) {pointMM=adjustratio;} else
            if(throFlag==4) {point33=adjustratio;} else
            if(throFlag==5) {point44=adjustratio;} else
            if(throFlag==6) {pointHH=adjustratio;}
            throcurve.invalidate();	
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onStopTrackingTouch(SeekBar seekBar) {
            // Reads the final thumb position and applies it the same way as onProgressChanged.
            adjustratio=seekBar.getProgress()*0.5f;
            adjustv.setText(adjustratio+"%");	
            if(throFlag==0) {pointLL=adjustratio;} else
            if(throFlag==1) {point11=adjustratio;} else
            if(throFlag==2) {point22=adjustratio;} else
            if(throFlag==3) {pointMM=adjustratio;} else
            if(throFlag==4) {point33=adjustratio;} else
            if(throFlag==5) {point44=adjustratio;} else
            if(throFlag==6) {pointHH=adjustratio;}
            throcurve.invalidate();	
			}			
			});
		
		dec.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				decT();
				}});
		
		inc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				incT();
				}});
		
		// Toggles expFlag and keeps the button label in step with it.
		expOn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
		     if(expFlag) {
		    	 expOn.setText("EXP OFF");
		    	 expFlag=false;
		     } else { 
		    	 expOn.setText("EXP ON");
		    	 expFlag=true;
		     }
		     throcurve.invalidate();		     
			}});
	}
	
	// Step the selected curve point down by 0.5%, clamped at 0
	public void decT() {
			// Stays 0 if throFlag is outside 0 to 6, so the seek bar would then move to 0.
			float temp=0f;
		  if(throFlag == 0) {pointLL=pointLL-0.5f;if(pointLL<0f){pointLL=0f;}temp=pointLL;}
		  else if(throFlag == 1) {point11=point11-0.5f;if(point11<0f){point11=0f;}temp=point11;}
		  else if(throFlag == 2) {point22=point22-0.5f;if(point22<0f){point22=0f;}temp=point22;}
		  else if(throFlag == 3) {pointMM=pointMM-0.5f;if(pointMM<0f){pointMM=0f;}temp=pointMM;}
		  else if(throFlag == 4) {point33=point33-0.5f;if(point33<0f){point33=0f;}temp=point33;}
		  else if(throFlag == 5) {point44=point44-0.5f;if(point44<0f){point44=0f;}temp=point44;}
		  else if(throFlag == 6) {pointHH=pointHH-0.5f;if(pointHH<0f){pointHH=0f;}temp=pointHH;}
		  // Doubles the new value to get the progress; the onProgressChanged callback updates the
		  // label and the redraw. For example, 0.5 steps to 0.0 and gives progress 0. At the floor
		  // of 0 the progress does not change, so no callback follows, but the value is already
		  // correct.
		  adjust.setProgress((int)Math.floor(temp*2));
  }
  // Step the selected curve point up by 0.5%, clamped at 100
  public void incT() {
			float temp=0f;
		  if(throFlag == 0) {pointLL=pointLL+0.5f;if(pointLL>100f){pointLL=100f;}temp=pointLL;}
		  else if(throFlag == 1) {point11=point11+0.5f;if(point11>100f){point11=100f;}temp=point11;}
		  else if(throFlag == 2) {point22=point22+0.5f;if(point22>100f){point22=100f;}temp=point22;}
		  else if(throFlag == 3) {pointMM=pointMM+0.5f;if(pointMM>100f){pointMM=100f;}temp=pointMM;}
		  else if(throFlag == 4) {point33=point33+0.5f;if(point33>100f){point33=100f;}temp=point33;}
		  else if(throFlag == 5) {point44=point44+0.5f;if(point44>100f){point44=100f;}temp=point44;}
		  else if(throFlag == 6) {pointHH=pointHH+0.5f;if(pointHH>100f){pointHH=100f;}temp=pointHH;}
		  // The label and redraw come from onProgressChanged, as in decT.
		  adjust.setProgress((int)Math.floor(temp*2));
  }
}
