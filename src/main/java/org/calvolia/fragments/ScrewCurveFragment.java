/*
 * Builds a screen for editing a seven-point curve, with points L, 1, 2, M, 3, 4 and H, each
 * holding a percentage from -100 to 100. The spinner picks a point, and its index goes into
 * screwFlag. The seek bar and the dec/inc buttons then change that point's value, the ON/OFF
 * button enables or resets the inner points, and the EXP button flips expSFlag. All of this state
 * lives in public static fields that other code can read, and every change calls invalidate on the
 * curve view so it redraws from them. Because the fields are static, values outlive the fragment
 * and are kept when the view is rebuilt.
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

public class ScrewCurveFragment extends Fragment{

	/**
	 * Root of the most recently inflated layout; setupViews looks up every widget through it.
	 */
	static View viewp;
	private Context context;
	static Spinner screwSpinner;
	/**
	 * Spinner labels; their order fixes the screwFlag index 0..6 that every handler switches on,
	 * and each label shows that point's default percentage.
	 */
	static final String[] screwitem={"L:-100.0%","1:-67.0%","2:-33.0%","M:0.0%","3:33.0%","4:67.0%","H:100.0%"};
	ArrayAdapter<String> adapter;
	static Button dec, inc,expOn;
	static Button pointOn;
	/**
	 * Index of the point being edited, 0 for L through 6 for H; decS, incS and the seek bar
	 * listener only touch the value this selects.
	 */
	public static int screwFlag=0;
	static TextView title;
	static SeekBar adjust;
	static TextView adjustv;
	public static boolean expSFlag = false;
	/**
	 * Per-point enable flags; L, M and H start enabled, and the ON/OFF button only ever changes
	 * the inner ones.
	 */
	public static boolean pointLSFlag=true;
	public static boolean point1SFlag=false;
	public static boolean point2SFlag=false;
	public static boolean pointMSFlag=true;
	public static boolean point3SFlag=false;
	public static boolean point4SFlag=false;
	public static boolean pointHSFlag=true;
	/**
	 * Point values in percent, starting at the defaults shown in screwitem and kept within
	 * -100..100 by decS, incS and the seek bar mapping.
	 */
	public static float pointLLS=-100;
	public static float point11S=-67;
	public static float point22S=-33;
	public static float pointMMS=0;
	public static float point33S=33;
	public static float point44S=67;
	public static float pointHHS=100;
	/**
	 * Last value derived from the seek bar, progress minus 100.
	 */
	public static float adjustratio=0;
	static CurveSurfaceView screwcurve;
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment returns the view and its container attaches
		// it.
		viewp = inflater.inflate(R.layout.thro, container,false);
		         
        // The context must be set before setupViews, which uses it to build the spinner adapter.
        context = getActivity();
        setupViews(viewp);
        
       
        return viewp;
		
}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private class OnSpinnerSelectListener implements AdapterView.OnItemSelectedListener
	{
		OnSpinnerSelectListener()
		{
			
		}
		
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			
			// Each branch shows the chosen point by setting its seek bar position to value plus
			// 100, for example -67 becomes progress 33. Setting the progress also fires the seek
			// bar listener, which writes the same value back into the field for the new screwFlag.
			// L and H always show ON because the toggle never turns them off.
			if (screwSpinner.getSelectedItem().toString()=="L:-100.0%")
			{ 
				screwFlag =0;
				 adjust.setProgress((int)(pointLLS+100)); 
				 adjustv.setText(String.valueOf(pointLLS)+"%"); 
				pointOn.setText("ON");
			}
			
			else if (screwSpinner.getSelectedItem().toString()=="1:-67.0%")
			{ 
				 screwFlag =1;
				adjust.setProgress((int)(point11S+100));
				adjustv.setText(String.valueOf(point11S)+"%"); 
				if (point1SFlag)
			        pointOn.setText("ON");
			    else
			    	pointOn.setText("OFF");
            }
			
			else if (screwSpinner.getSelectedItem().toString()=="2:-33.0%")
			{ 
				 screwFlag =2;
				adjust.setProgress((int)(point22S+100));
				adjustv.setText(String.valueOf(point22S)+"%"); 
				if (point2SFlag)
			        pointOn.setText("ON");
			    else
			    	pointOn.setText("OFF");
            }
			
			else if (screwSpinner.getSelectedItem().toString()=="M:0.0%")
			{ 
				 screwFlag =3;
				adjust.setProgress((int) (pointMMS+100)); 
				adjustv.setText(String.valueOf(pointMMS)+"%"); 
				if (pointMSFlag)
			        pointOn.setText("ON");
			    else
			    	pointOn.setText("OFF");
			}
			
			else if (screwSpinner.getSelectedItem().toString()=="3:33.0%")
			{ screwFlag =4;
	    		adjust.setProgress((int)(point33S+100));
	    		adjustv.setText(String.valueOf(point33S)+"%"); 
	    		if (point3SFlag)
			        pointOn.setText("ON");
			    else
			    	pointOn.setText("OFF");
            }
			
			else if (screwSpinner.getSelectedItem().toString()=="4:67.0%")
			{ 
				 screwFlag =5;
				 adjust.setProgress((int)(point44S+100)); 
				 adjustv.setText(String.valueOf(point44S)+"%"); 
				 if (point4SFlag)
				        pointOn.setText("ON");
				    else
				    	pointOn.setText("OFF");
				}
			
			else if (screwSpinner.getSelectedItem().toString()=="H:100.0%")
			{ 
				screwFlag =6;
				adjust.setProgress((int)(pointHHS+100));
				adjustv.setText(String.valueOf(pointHHS)+"%"); 
				pointOn.setText("ON");
            }
			
			// Redraws the curve so the newly selected point can be shown.
			screwcurve.invalidate();
			
		}

		

		/**
		 * When nothing is selected, screwFlag and all values are left as they were.
		 */
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}

	}

	/**
	 * Lowers the selected point by one percent, clamped at -100. It only moves the seek bar; the
	 * seek bar listener then updates the label, rewrites the field and redraws. For example,
	 * pointMMS 0 becomes -1 and progress 99. When the value is already -100, the progress does not
	 * change, so the listener is not fired. An unknown screwFlag leaves temp at 0, giving progress
	 * 100.
	 */
	public void decS() {
		
		int temp=0;
		
		if (screwFlag==0) {
			pointLLS = pointLLS - 1;
			if (pointLLS < -100.0f) pointLLS= -100.0f;
			temp = (int)pointLLS;
		}  else if (screwFlag==1) {
			point11S = point11S - 1;
			if (point11S < -100.0f) point11S= -100.0f;
			temp = (int)point11S;
		}	 else if (screwFlag==2) {
			point22S = point22S - 1;
			if (point22S < -100.0f) point22S= -100.0f;
			temp = (int)point22S;
		}	else if (screwFlag==3) {
			pointMMS = pointMMS - 1;
			if (pointMMS < -100.0f) pointMMS= -100.0f;
			temp = (int)pointMMS;
		}	else if (screwFlag==4) {
			point33S = point33S - 1;
			if (point33S < -100.0f) point33S= -100.0f;
			temp = (int)point33S;
		}	else if (screwFlag==5) {
			point44S = point44S - 1;
			if (point44S < -100.0f) point44S= -100.0f;
			temp = (int)point44S;
		}	else if (screwFlag==6) {
			pointHHS = pointHHS - 1;
			if (pointHHS < -100.0f) pointHHS= -100.0f;
			temp = (int)pointHHS;
		}	
adjust.setProgress(temp+100);
	}
	
	/**
	 * Mirror of decS: raises the selected point by one percent, clamped at 100, and relies on the
	 * seek bar listener for the label, the field and the redraw.
	 */
	public void incS() {
		int temp=0;
		
		if (screwFlag==0) {
			pointLLS = pointLLS + 1;
			if (pointLLS > 100.0f) pointLLS= 100.0f;
			temp = (int)pointLLS;
		}  else if (screwFlag==1) {
			point11S = point11S + 1;
			if (point11S > 100.0f) point11S= 100.0f;
			temp = (int)point11S;
		}	 else if (screwFlag==2) {
			point22S = point22S + 1;
			if (point22S > 100.0f) point22S= 100.0f;
			temp = (int)point22S;
		}	else if (screwFlag==3) {
			pointMMS = pointMMS + 1;
			if (pointMMS > 100.0f) pointMMS= 100.0f;
			temp = (int)pointMMS;
		}	else if (screwFlag==4) {
			point33S = point33S + 1;
			if (point33S > 100.0f) point33S= 100.0f;
			temp = (int)point33S;
		}	else if (screwFlag==5) {
			point44S = point44S + 1;
			if (point44S > 100.0f) point44S= 100.0f;
			temp = (int)point44S;
		}	else if (screwFlag==6) {
			pointHHS = pointHHS + 1;
			if (pointHHS > 100.0f) pointHHS= 100.0f;
			temp = (int)pointHHS;
		}	
adjust.setProgress(temp+100);
	}
	
	/**
	 * Binds the widgets, shows point L as selected and installs all listeners. screwFlag is reset
	 * to 0 here, while the static point values from earlier use are kept.
	 */
	private void setupViews(View parentView) {
		screwcurve = (CurveSurfaceView) viewp.findViewById(R.id.my0CurveSurfaceView);
		title = (TextView) viewp.findViewById(R.id.title);
        pointOn  = (Button) viewp.findViewById(R.id.pointOn);
        dec  = (Button) viewp.findViewById(R.id.dec);
        inc  = (Button) viewp.findViewById(R.id.inc);
        expOn = (Button) viewp.findViewById(R.id.expOn);
        adjust = (SeekBar) viewp.findViewById(R.id.adjustSeekBar);   
        adjustv = (TextView) viewp.findViewById(R.id.adjustRatio);
        screwSpinner = (Spinner) viewp.findViewById(R.id.throSpinner);
		
		//bind data to the spinner
				adapter=new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, screwitem); 
			
				//Set the dropdown list style
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				//Bind the data to the Spinner
				screwSpinner.setAdapter(adapter);
				// Shows L first, matching the spinner's default first item, so screwFlag, the
				// button text and the seek bar agree before any selection event.
				title.setText("PIT");
				screwFlag =0;
				pointOn.setText("ON");
				adjust.setProgress((int)(pointLLS+100)); 
				adjustv.setText(String.valueOf(pointLLS)+"%");
				// The EXP button text is restored from the static flag, so it matches a state set
				// on an earlier view.
				if (expSFlag)				
				    expOn.setText("EXP ON");
				else
				    expOn.setText("EXP OFF");
				// Blocks the calling thread for 100 ms before requesting the first redraw.
				SystemClock.sleep(100);
				screwcurve.invalidate();
				
				//bind to SpinnerListener
				screwSpinner.setOnItemSelectedListener(new OnSpinnerSelectListener());
				screwSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener(){
					public void onFocusChange(View v, boolean hasFocus) {
						
					}
				});
				
				// Toggles only points 1 through 5 (screwFlag 1..5); for L and H nothing changes
				// but the redraw. Turning a point off resets it to its default, for example
				// point22S back to -33. Turning it on keeps the current value. The seek bar and
				// label are then resynced to that value.
				pointOn.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	if (screwFlag==1) {
			        		if (point1SFlag){
			        			point1SFlag = false;
			        			pointOn.setText("OFF");
			        			point11S = -67.0f;
					        } else {
					        	point1SFlag = true;
					        	pointOn.setText("ON");
					        }
			        	    adjust.setProgress((int)(point11S+100));
			        	    adjustv.setText(String.valueOf(point11S)+"%");
			        	} 	        	
			        	if (screwFlag==2) {
			        		if (point2SFlag){
			        			point2SFlag = false;
			        			pointOn.setText("OFF");
			        			point22S = -33.0f;
					        } else {
					        	point2SFlag = true;
					        	pointOn.setText("ON");
					        }
			        	    adjust.setProgress((int)(point22S+100));
			        	    adjustv.setText(String.valueOf(point22S)+"%");
			        	} 
			        	
			        	if (screwFlag==3) {
			        		if (pointMSFlag){
			        			pointMSFlag = false;
			        			pointOn.setText("OFF");
			        			pointMMS = 0.0f;
					        } else {
					        	pointMSFlag = true;
					        	pointOn.setText("ON");
					        }
			        	    adjust.setProgress((int)(pointMMS+100));
			        	    adjustv.setText(String.valueOf(pointMMS)+"%");
			        	} 
			        	
			        	if (screwFlag==4) {
			        		if (point3SFlag){
			        			point3SFlag = false;
			        			pointOn.setText("OFF");
			        			point33S = 33.0f;
					        } else {
					        	point3SFlag = true;
					        	pointOn.setText("ON");
					        }
			        	    adjust.setProgress((int)(point33S+100));
			        	    adjustv.setText(String.valueOf(point33S)+"%");
			        	} 
			        	
			        	if (screwFlag==5) {
			        		if (point4SFlag){
			        			point4SFlag = false;
			        			pointOn.setText("OFF");
			        			point44S = 67.0f;
					        } else {
					        	point4SFlag = true;
					        	pointOn.setText("ON");
					        }
			        	    adjust.setProgress((int)(point44S+100));
			        	    adjustv.setText(String.valueOf(point44S)+"%");
			        	} 
			        	
			        		        	
			        	screwcurve.invalidate();
			        }
			    });
				
				// Maps seek bar progress back to a percentage and stores it in the selected point;
				// for example, progress 150 gives 50.0 for the point chosen by screwFlag.
				adjust.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromTouch) {
						// Because progress is an int, values set through the seek bar are whole
						// percentages.
						adjustratio = progress - 100;
						
						adjustv.setText(String.valueOf(adjustratio) + "%"); 
						if(screwFlag==0) 
							pointLLS = adjustratio;
						else   if(screwFlag==1) 
							point11S = adjustratio;
						else   if(screwFlag==2) 
							point22S = adjustratio;
						else   if(screwFlag==3) 
							pointMMS = adjustratio;
						else   if(screwFlag==4) 
							point33S = adjustratio;
						else   if(screwFlag==5) 
							point44S = adjustratio;
						else   if(screwFlag==6) 
							pointHHS = adjustratio;
						screwcurve.invalidate();
					}

					
					public void onStartTrackingTouch(SeekBar seekBar) {
						
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
						// When dragging ends, the final position is written once more using the
						// same progress minus 100 mapping.
						adjustratio = seekBar.getProgress() - 100;
						
						adjustv.setText(String.valueOf(adjustratio) + "%"); 
						if(screwFlag==0) 
							pointLLS = adjustratio;
						else   if(screwFlag==1) 
							point11S = adjustratio;
						else   if(screwFlag==2) 
							point22S = adjustratio;
						else   if(screwFlag==3) 
							pointMMS = adjustratio;
						else   if(screwFlag==4) 
							point33S = adjustratio;
						else   if(screwFlag==5) 
							point44S = adjustratio;
						else   if(screwFlag==6) 
							pointHHS = adjustratio;
						screwcurve.invalidate();
					}
				});
					
			// The dec and inc buttons delegate to decS and incS, which act on whichever point
			// screwFlag selects.
			dec.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	decS();
			            }
					
			    });
			inc.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	incS();
			            }
					
			    });			
			 //EXP button
			expOn.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	// Flips expSFlag and its label together, then redraws so the curve
			        	// reflects the new mode.
			        	if (expSFlag){
			        		expOn.setText("EXP OFF");
			        		expSFlag= false;
			        	} else {
			        		expOn.setText("EXP ON");
			        		expSFlag= true;
			        	}
			        	screwcurve.invalidate();
			        }
			    });					
				
	}
}
