/*
 * Shows a settings screen where the user picks a control channel in a spinner and steps four
 * percentages for it with buttons: two travel values kept in 0..125 and two curve values kept in
 * -100..100. All values live in public static fields, so they outlast the view and any class can
 * read them. Picking a spinner item sets helmFlag, and every +/- handler uses it to choose which
 * channel's fields to change. After each change the handler rewrites the matching button label and
 * asks the curve view to redraw. setupViews reads views through the static viewh, so it only works
 * after onCreateView has inflated the layout.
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
import android.widget.Spinner;

import org.calvolia.R;
import org.calvolia.games.set.CurveSurfaceView;

public class HelmCurveFragment extends Fragment{

	/**
	 * Set from getActivity() in onCreateView and used only to build the spinner adapter.
	 */
	private Context context;
	private Button helmdec;
	private Button helminc;
	/**
	 * Static and reassigned on each onCreateView; setupViews finds its views through this field,
	 * not through its parentView argument.
	 */
	static View viewh;
	/**
	 * Selected channel: 0 ELEV, 1 AILE, 2 RUDD, 3 THRO, the order of both spinner lists, so that
	 * setSelection(helmFlag) shows it. Every handler branches on it, and any other value changes
	 * no field and shows "0%".
	 */
	public static int helmFlag = 0;
	
	private Spinner helmSpinner;
	/**
	 * Built in setupViews from helm or helm0, depending on modelFlag.
	 */
	ArrayAdapter<String> adapter;
	static final String[] helm = new String[]{"ELEV", "AILE","RUDD"};
	static final String[] helm0 = new String[]{"ELEV", "AILE","RUDD","THRO"};
	/**
	 * Only the value 2 selects the four-item list helm0; no code here changes it.
	 */
	static int modelFlag = 0;
	/**
	 * Travel values, one b and one s field per channel; the last letter maps to helmFlag as e=0,
	 * a=1, r=2, t=3. Each starts at 100, and the +/- handlers keep it in 0..125.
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
	 * Static; every handler below redraws it after changing a value.
	 */
	static CurveSurfaceView elevcurve; 
	private Button hbigdi;
	private Button hsmalldi;
	private Button expdec;
	private Button expinc;
	private Button ebigdi;
	private Button esmalldi;
	/**
	 * Curve values with the same letter-to-channel mapping as the travel fields; each starts at 0,
	 * and the handlers keep it in -100..100.
	 */
	public static int BarBET = 0;
	public static int BarSET = 0;
	public static int BarBEE = 0;
	public static int BarSEE = 0;
	public static int BarBEA = 0;
	public static int BarSEA = 0;
	public static int BarBER = 0;
	public static int BarSER = 0;

	
	/**
	 * Stores the context before calling setupViews, since the adapter built there needs it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		viewh = inflater.inflate(R.layout.helm, container, false);
		context = getActivity();

		setupViews(viewh);

		return viewh;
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
	 * Binds the buttons, fills the spinner, writes the labels for the current helmFlag, then
	 * attaches the listeners.
	 */
	private void setupViews(View parentView) {
	    elevcurve= (CurveSurfaceView) viewh.findViewById(R.id.myCurveSurfaceView);
		helmdec = (Button) viewh.findViewById(R.id.helmdec);
		helminc = (Button) viewh.findViewById(R.id.helminc);
		hbigdi = (Button) viewh.findViewById(R.id.hbigdi);
	    hsmalldi = (Button) viewh.findViewById(R.id.hsmalldi);
	    expdec = (Button) viewh.findViewById(R.id.expdec);
	    expinc = (Button) viewh.findViewById(R.id.expinc);
	    ebigdi = (Button) viewh.findViewById(R.id.ebigdi);
	    esmalldi = (Button) viewh.findViewById(R.id.esmalldi);
	    helmSpinner = (Spinner) viewh.findViewById(R.id.helmSpinner);
		
		// Any modelFlag other than 2 gives the three-channel list without THRO.
		if(modelFlag != 2){
			adapter = new ArrayAdapter<String>(context, 
					android.R.layout.simple_spinner_item, helm);
		}
		else{ //four channels, including throttle
			adapter = new ArrayAdapter<String>(context, 
					android.R.layout.simple_spinner_item, helm0);
		}
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		helmSpinner.setAdapter(adapter);
		
		// Labels drawn on entry: a curve value of 0 shows "beeline" instead of "0%". For example,
		// BarBEE 0 and BarSEE 5 give ebigdi "beeline" and esmalldi "5%". When both values are
		// nonzero, both show as percentages.
		if(helmFlag == 0){
			hbigdi.setText(BarHelmbe+"%");
			hsmalldi.setText(BarHelmse+"%");
			if(BarBEE != 0 && BarSEE != 0){
				ebigdi.setText(BarBEE+"%");
				esmalldi.setText(BarSEE+"%");
			}
			else{
			    if(BarBEE == 0){
			    	ebigdi.setText("beeline");
			    }
			    else{
			    	ebigdi.setText(BarBEE+"%");	
			    }
			    if(BarSEE == 0){
			    	esmalldi.setText("beeline");
			    }
			    else{
			    	esmalldi.setText(BarSEE+"%");
			    }

			}
		}
		else if(helmFlag == 1){
			hbigdi.setText(BarHelmba+"%");
			hsmalldi.setText(BarHelmsa+"%");
			if(BarBEA != 0 && BarSEA != 0){
				ebigdi.setText(BarBEA+"%");
				esmalldi.setText(BarSEA+"%");
			}
			else{
			    if(BarBEA == 0){
			    	ebigdi.setText("beeline");
			    }
			    else{
			    	ebigdi.setText(BarBEA+"%");	
			    }
			    if(BarSEA == 0){
			    	esmalldi.setText("beeline");
			    }
			    else{
			    	esmalldi.setText(BarSEA+"%");			    	
			    }


			}

		}
		else if(helmFlag == 2){
			hbigdi.setText(BarHelmbr+"%");
			hsmalldi.setText(BarHelmsr+"%");
			if(BarBER != 0 && BarSER != 0){
				ebigdi.setText(BarBER+"%");
				esmalldi.setText(BarSER+"%");
			}
			else{
			    if(BarBER == 0){
			    	ebigdi.setText("beeline");
			    }
			    else{
			    	ebigdi.setText(BarBER+"%");	
			    }
			    if(BarSER == 0){
			    	esmalldi.setText("beeline");
			    }
			    else{
			    	esmalldi.setText(BarSER+"%");			    	
			    }


			}

		}
		else if(helmFlag == 3){
			hbigdi.setText(BarHelmbt+"%");
			hsmalldi.setText(BarHelmst+"%");
			if(BarBET != 0 && BarSET != 0){
				ebigdi.setText(BarBET+"%");
				esmalldi.setText(BarSET+"%");
			}
			else{
			    if(BarBET == 0){
			    	ebigdi.setText("beeline");
			    }
			    else{
			    	ebigdi.setText(BarBET+"%");	
			    }
			    if(BarSET == 0){
			    	esmalldi.setText("beeline");
			    }
			    else{
			    	esmalldi.setText(BarSET+"%");			    	
			    }


			}

		}
		// The selection is set before the item listener is attached.
		helmSpinner.setSelection(helmFlag);
		SystemClock.sleep(100);
		// Redraws the curve with the values restored above.
		elevcurve.invalidate();
		helmSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Maps the chosen item text back to helmFlag and rewrites all four labels from
				// that channel's fields. Unlike setupViews, a zero curve value shows "0%" here.
				if(helmSpinner.getSelectedItem().toString() == "ELEV"){
					helmFlag = 0;
					hbigdi.setText(BarHelmbe+"%");
					hsmalldi.setText(BarHelmse+"%");
					ebigdi.setText(BarBEE+"%");
					esmalldi.setText(BarSEE+"%");
				}
				else if(helmSpinner.getSelectedItem().toString() == "AILE"){
					helmFlag = 1;
					hbigdi.setText(BarHelmba+"%");
					hsmalldi.setText(BarHelmsa+"%");
					ebigdi.setText(BarBEA+"%");
					esmalldi.setText(BarSEA+"%");
				}
				else if(helmSpinner.getSelectedItem().toString() == "RUDD"){
					helmFlag = 2;
					hbigdi.setText(BarHelmbr+"%");
					hsmalldi.setText(BarHelmsr+"%");
					ebigdi.setText(BarBER+"%");
					esmalldi.setText(BarSER+"%");
				}
				else if(helmSpinner.getSelectedItem().toString() == "THRO"){
					helmFlag = 3;
					hbigdi.setText(BarHelmbt+"%");
					hsmalldi.setText(BarHelmst+"%");
					ebigdi.setText(BarBET+"%");
					esmalldi.setText(BarSET+"%");
				}
				// Redraws for the newly selected channel whichever branch ran.
				elevcurve.invalidate();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		helmSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View arg0, boolean arg1) {				
			}
		});
		// One press lowers both travel values of the selected channel together.
		helmdec.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				decbHFunc();
				decsHFunc();
			}
		});
		// One press raises both travel values of the selected channel together.
		helminc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				incbHFunc();
				incsHFunc();
			}
		});
		// One press lowers both curve values of the selected channel together.
		expdec.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				decbEFunc();
				decsEFunc();
			}
		});
		// One press raises both curve values of the selected channel together.
		expinc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				incbEFunc();
				incsEFunc();
			}
		});
	}
	/**
	 * Lowers the b travel value of the selected channel by one with a floor of 0; for example, 0
	 * becomes -1 and is reset to 0. With no matching helmFlag, temp stays 0 and the label reads
	 * "0%".
	 */
	public void decbHFunc(){
		int temp=0;
		if(helmFlag == 0){
			BarHelmbe--;
			if(BarHelmbe<0) BarHelmbe=0;
			temp=BarHelmbe;
		}
		else if(helmFlag == 1){
			BarHelmba--;
			if(BarHelmba<0) BarHelmba=0;
			temp=BarHelmba;
		}
		else if(helmFlag == 2){
			BarHelmbr--;
			if(BarHelmbr<0) BarHelmbr=0;
			temp=BarHelmbr;
		}
		else if(helmFlag == 3){
			BarHelmbt--;
			if(BarHelmbt<0) BarHelmbt=0;
			temp=BarHelmbt;
		}
		hbigdi.setText(temp+"%");
		// postInvalidate queues a redraw and may be called from any thread.
		elevcurve.postInvalidate();
	}
	/**
	 * Lowers the b curve value by one with a floor of -100; for example, -100 becomes -101 and is
	 * reset to -100.
	 */
	public void decbEFunc(){
		int temp=0;
		if(helmFlag == 0){
			BarBEE--;
			if(BarBEE<-100) BarBEE=-100;
			temp = BarBEE;
		}
		else if(helmFlag == 1){
			BarBEA--;
			if(BarBEA<-100) BarBEA=-100;
			temp = BarBEA;
		}
		else if(helmFlag == 2){
			BarBER--;
			if(BarBER<-100) BarBER=-100;
			temp = BarBER;
		}
		else if(helmFlag == 3){
			BarBET--;
			if(BarBET<-100) BarBET=-100;
			temp = BarBET;
		}
		ebigdi.setText(temp+"%");
		elevcurve.postInvalidate();
	}
	/**
	 * Same as decbHFunc but for the s travel value, shown on hsmalldi.
	 */
	public void decsHFunc(){
		int temp=0;
		if(helmFlag == 0){
			BarHelmse--;
			if(BarHelmse<0) BarHelmse=0;
			temp=BarHelmse;
		}
		else if(helmFlag == 1){
			BarHelmsa--;
			if(BarHelmsa<0) BarHelmsa=0;
			temp=BarHelmsa;
		}
		else if(helmFlag == 2){
			BarHelmsr--;
			if(BarHelmsr<0) BarHelmsr=0;
			temp=BarHelmsr;
		}
		else if(helmFlag == 3){
			BarHelmst--;
			if(BarHelmst<0) BarHelmst=0;
			temp=BarHelmst;
		}
		hsmalldi.setText(temp+"%");
		elevcurve.postInvalidate();
	}
	/**
	 * Same as decbEFunc but for the s curve value, shown on esmalldi.
	 */
	public void decsEFunc(){
		int temp=0;
		if(helmFlag == 0){
			BarSEE--;
			if(BarSEE<-100) BarSEE=-100;
			temp = BarSEE;
		}
		else if(helmFlag == 1){
			BarSEA--;
			if(BarSEA<-100) BarSEA=-100;
			temp = BarSEA;
		}
		else if(helmFlag == 2){
			BarSER--;
			if(BarSER<-100) BarSER=-100;
			temp = BarSER;
		}
		else if(helmFlag == 3){
			BarSET--;
			if(BarSET<-100) BarSET=-100;
			temp = BarSET;
		}
		esmalldi.setText(temp+"%");
		elevcurve.postInvalidate();
	}
	/**
	 * Raises the b travel value by one with a ceiling of 125; for example, 125 becomes 126 and is
	 * reset to 125.
	 */
	public void incbHFunc(){
		 int temp = 0;
		 if(helmFlag == 0){
			BarHelmbe++;
			if(BarHelmbe>125) BarHelmbe=125;
			temp = BarHelmbe;
		 }
		 else if(helmFlag == 1){
			BarHelmba++;
			if(BarHelmba>125) BarHelmba=125;
			temp = BarHelmba;
		 }
		 else if(helmFlag == 2){
			BarHelmbr++;
			if(BarHelmbr>125) BarHelmbr=125;
			temp = BarHelmbr;
		 }
		 else if(helmFlag == 3){
			BarHelmbt++;
			if(BarHelmbt>125) BarHelmbt=125;
			temp = BarHelmbt;
		 }
			hbigdi.setText(temp+"%");
			elevcurve.postInvalidate();
	}
	/**
	 * Raises the b curve value by one with a ceiling of 100, so the curve values range from -100
	 * to 100.
	 */
	public void incbEFunc(){
		 int temp = 0;
		 if(helmFlag == 0){
			BarBEE++;
			if(BarBEE>100) BarBEE=100;
			temp = BarBEE;
		 }
		 else if(helmFlag == 1){
			BarBEA++;
			if(BarBEA>100) BarBEA=100;
			temp = BarBEA;
		 }
		 else if(helmFlag == 2){
			BarBER++;
			if(BarBER>100) BarBER=100;
			temp = BarBER;
		 }
		 else if(helmFlag == 3){
			BarBET++;
			if(BarBET>100) BarBET=100;
			temp = BarBET;
		 }
		ebigdi.setText(temp+"%");
		elevcurve.postInvalidate();
	}
	/**
	 * Same as incbHFunc but for the s travel value, capped at 125.
	 */
	public void incsHFunc(){
		 int temp = 0;
		 if(helmFlag == 0){
			BarHelmse++;
			if(BarHelmse>125) BarHelmse=125;
			temp = BarHelmse;
		 }
		 else if(helmFlag == 1){
			BarHelmsa++;
			if(BarHelmsa>125) BarHelmsa=125;
			temp = BarHelmsa;
		 }
		 else if(helmFlag == 2){
			BarHelmsr++;
			if(BarHelmsr>125) BarHelmsr=125;
			temp = BarHelmsr;
		 }
		 else if(helmFlag == 3){
			BarHelmst++;
			if(BarHelmst>125) BarHelmst=125;
			temp = BarHelmst;
		 }
			hsmalldi.setText(temp+"%");
			elevcurve.postInvalidate();
	}
	/**
	 * Same as incbEFunc but for the s curve value, capped at 100 and shown on esmalldi.
	 */
	public void incsEFunc(){
		 int temp = 0;
		 if(helmFlag == 0){
			BarSEE++;
			if(BarSEE>100) BarSEE=100;
			temp = BarSEE;
		 }
		 else if(helmFlag == 1){
			BarSEA++;
			if(BarSEA>100) BarSEA=100;
			temp = BarSEA;
		 }
		 else if(helmFlag == 2){
			BarSER++;
			if(BarSER>100) BarSER=100;
			temp = BarSER;
		 }
		 else if(helmFlag == 3){
			BarSET++;
			if(BarSET>100) BarSET=100;
			temp = BarSET;
		 }
		esmalldi.setText(temp+"%");
		elevcurve.postInvalidate();
	}
	
}
