/*
 * Shows live flight telemetry on an instrument panel: attitude on the HUD and as text, needle
 * dials for speed, climb and altitude, battery voltage, satellite count and fix type, and two
 * markers for the drone's distance from home. onCreateView binds every widget into static fields
 * and resets the needle angles. onStart registers the fragment as a drone listener and onStop
 * removes it, so events arrive only between those calls. onDroneEvent sends each event type to an
 * update method, but only while the fragment is visible. The panel geometry in ww, hh, w and h is
 * measured once and shared by both marker placers.
 */
package org.calvolia.fragments;

import static org.calvolia.activitys.FlightActivity.home_latlng;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

import org.calvolia.GcsApp;
import org.calvolia.R;
import org.calvolia.activitys.FlightActivity;
import org.calvolia.drone.Drone;
import org.calvolia.drone.DroneInterfaces;
import org.calvolia.drone.variables.MissionStats;
import org.calvolia.helpers.TTS;
import org.calvolia.helpers.geoTools.GeoTools;
import org.calvolia.widgets.newHUD.newHUD0;

public class InstrumentFragment extends Fragment implements DroneInterfaces.OnDroneListner {
	public static  newHUD0 hud;
	public static TextView roll,yaw,pitch,
	                 gps_unit,flight_time_unit,battery_unit;						
	public static ImageView gs_connect,gs_lock,to_me,to_home,
	                  needle_alt,needle_vel,needle_air,needle_ground,needle_climb;
	/**
	 * The angle each needle was last animated to, used as the start angle of its next animation.
	 */
	public static float predegree =0,predegree_alt=0,predegree_vel=0,predegree_air=0,predegree_ground=0,predegree_climb=0;
	public static TextView altitude,velocity,air_speed,ground_speed,climbRate,ToHome,ToMe,to_wp_value;	
	public static float predegree_ground0=0,degree_ground0=0;
	/**
	 * Latched over-radius states for the home distance (flag) and the drone distance (flag0); they
	 * turn text red and gate the spoken warning.
	 */
	public static boolean flag=false,flag0=false;
	public static RelativeLayout layout_distance;
	public static Drone drone; 
	public static int screenWidth,screenHeight;
	public static boolean fflag,fflag0,headingModeFPV;
	/**
	 * ww and hh are half the panel size and w and h half the marker size; xx/yy and xx0/yy0 are
	 * the pixel offsets of the two markers from the panel centre.
	 */
	public static int ww,hh,x0,y0,xx,yy,xx0,yy0,w,h;
	public static final double sqt=1.4142;
	public static final double radius_fix=800.0;
	
	/**
	 * Full-scale values for the dials: a reading equal to its maximum turns the needle 180
	 * degrees.
	 */
	public static final double altitude_max=200.0;
	public static final double velocity_max=30.0;
	public static final double air_speed_max=30.0;
	public static final double ground_speed_max=30.0;
	public static final double climb_max=30.0;
@Override	
    
	  public View	onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.instrument_interface, container, false);		
		
		hud=(newHUD0) rootView.findViewById(R.id.hudView);
		roll=(TextView) rootView.findViewById(R.id.rollValueText);	
		yaw=(TextView) rootView.findViewById(R.id.yawValueText);
		pitch=(TextView) rootView.findViewById(R.id.pitchValueText);	
		gps_unit=(TextView)rootView.findViewById(R.id.gps_unit);	
		flight_time_unit=(TextView)rootView.findViewById(R.id.flight_time_unit);	
		battery_unit=(TextView)rootView.findViewById(R.id.battery_unit);			
		gs_connect=(ImageView)rootView.findViewById(R.id.gs_connect);
		gs_lock=(ImageView) rootView.findViewById(R.id.gs_lock);
		layout_distance=(RelativeLayout)rootView.findViewById(R.id.layout_distance);
		ToHome=(TextView)rootView.findViewById(R.id.ToHome_Text);
		ToMe=(TextView)rootView.findViewById(R.id.ToMe_Text);
		altitude=(TextView) rootView.findViewById(R.id.alt_text);
		velocity=(TextView) rootView.findViewById(R.id.vel_text);
		air_speed=(TextView)rootView.findViewById(R.id.air_text);
		ground_speed=(TextView) rootView.findViewById(R.id.ground_text);
		climbRate=(TextView)rootView.findViewById(R.id.climb_text);
		to_wp_value=(TextView) rootView.findViewById(R.id.to_wp_value);
		to_me=(ImageView)rootView.findViewById(R.id.to_me);
		to_home=(ImageView)rootView.findViewById(R.id.to_home);
		needle_alt=(ImageView)rootView.findViewById(R.id.needle_alt);
		needle_vel=(ImageView) rootView.findViewById(R.id.needle_vel);
		needle_air=(ImageView) rootView.findViewById(R.id.needle_air);
		needle_ground=(ImageView) rootView.findViewById(R.id.needle_ground);
		needle_climb=(ImageView) rootView.findViewById(R.id.needle_climb);
		drone = GcsApp.drone;
		flag=false;flag0=false;
		// The new needles stand at 0, so each angle is drawn again from there.
		predegree_alt=0;predegree_vel=0;predegree_air=0;predegree_ground=0;predegree_climb=0;
		return rootView;	
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Registration happens here and removal in onStop, so a stopped fragment gets no updates.
		drone.events.addDroneListener(this);
		screenWidth=FlightActivity.screenWidth;
		screenHeight=FlightActivity.screenHeight;
		headingModeFPV=false;
	}
	@Override
	public void onStop() {
		super.onStop();	
		fflag=false;
		drone.events.removeDroneListener(this);
	}
	public void updateHomeInfo(Drone drone0){
		  String toh=drone0.home.getDroneDistanceToHome().toString();
		  double distance_home=drone0.home.getDroneDistanceToHome().valueInMeters();
		  // Below radius_fix the flag clears and above it the flag sets; at exactly radius_fix
		  // neither branch runs and the flag keeps its last value.
		  if(distance_home<radius_fix){		  
			  flag=false;
	        }	 
		  if(!flag){
			if(distance_home>radius_fix){			
				flag=true;	
				}				   
			}
		  ToHome.setText(toh);
		  if(flag)ToHome.setTextColor(Color.RED);
		  else ToHome.setTextColor(Color.WHITE);
		  // The home marker moves only while home lies within radius_fix; otherwise it stays where
		  // it was last placed.
		  if((GeoTools.getDistance(home_latlng, drone0.home.coordinate).valueInMeters()<radius_fix)&&(home_latlng!=null)&&(drone0.home.coordinate!=null)){
			 // ww is zero until the first placement, so the panel and marker sizes are read once.
			 // They are then reused, because they are static, by later calls and by updateGpsInfo.
			 if(ww==0){
				  int location[]=new int[2];
				  layout_distance.getLocationOnScreen(location);
				  x0=location[0];
				  y0=location[1];
				  ww=layout_distance.getWidth()/2;
				  hh=layout_distance.getHeight()/2;
				  // x0 and y0 become the on-screen centre of the panel.
				  x0=ww+x0;
				  y0=hh+y0; 				  
				  w=to_home.getWidth()/2;
				  h=to_home.getHeight()/2;
			 }
			 // place the marker inside the distance panel, scaled so that radius_fix reaches the panel edge
			 double tolat=GeoTools.getDistance(home_latlng, new LatLng(drone0.home.coordinate.latitude,
					 home_latlng.longitude)).valueInMeters();		
			 // tolat and tolng split the offset into a north-south part and an east-west part.
			 // Each is measured from home along one axis, so both are non-negative and the
			 // direction comes from the coordinate comparisons below.
			 double tolng=GeoTools.getDistance(home_latlng, new LatLng(home_latlng.latitude,          
					 drone0.home.coordinate.longitude)).valueInMeters();		 
			// The four branches pick a quadrant; equal longitude or latitude falls into the else
			// branch, where the matching offset is zero anyway.
			if(drone0.home.coordinate.longitude>home_latlng.longitude){		
				if(drone0.home.coordinate.latitude>home_latlng.latitude){								
					 // East is to the right and north up. Offset scales so that radius_fix reaches
					 // the panel edge. With ww=150 and tolng=400, xx=150*400/800=75.
					 xx=(int)(ww*tolng/radius_fix);
					 yy=(int)(hh*tolat/radius_fix);
					 // Left padding ww+xx-w puts the marker centre xx pixels right of the panel
					 // centre, and the right padding is what remains of the panel width. With
					 // ww=150, xx=75 and w=10, left is 215 and right is 65.
					 to_home.setPadding(ww+xx-w, hh-yy-h, 
							 2*ww-(ww+xx+w), 2*hh-(hh-yy+h));	
				}
				else{
				 xx=(int)(ww*tolng/radius_fix);
				 yy=(int)(hh*tolat/radius_fix);
				 // South of home, yy is added to the top padding, so the marker moves down.
				 to_home.setPadding(ww+xx-w, hh+yy-h, 
						 2*ww-(ww+xx+w), 2*hh-(hh+yy+h));
				}
			}else{
				if(drone0.home.coordinate.latitude> home_latlng.latitude){					 
					 xx=(int)(ww*tolng/radius_fix);
					 yy=(int)(hh*tolat/radius_fix);
					 // West of home, xx is subtracted from the left padding, so the marker moves
					 // left.
					 to_home.setPadding(ww-xx-w,hh-yy-h, 
							 2*ww-(ww-xx+w), 2*hh-(hh-yy+h));
				}
				else{				
					 xx=(int)(ww*tolng/radius_fix);
					 yy=(int)(hh*tolat/radius_fix);
					 to_home.setPadding(ww-xx-w,hh+yy-h, 
							 2*ww-(ww-xx+w), 2*hh-(hh+yy+h));
				}
			}
		}	
	}
	public void updateGpsInfo(Drone drone0){				
			double vel=drone0.GPS.getVelocity();		
			velocity.setText("Vel:"+String.format(Locale.US,"%3.1f",vel));
			// Maps velocity onto a half turn: 15 m/s with velocity_max 30 gives 90 degrees.
			float degree=(float)(180*vel/velocity_max);		
 		    // An unchanged angle starts no animation, so a needle at rest is not restarted.
 		    if(degree!=predegree_vel){
		    // The needle pivots at 90% of its width and half its height.
		    RotateAnimation anim=new RotateAnimation (predegree_vel,degree,Animation.RELATIVE_TO_SELF,
		    			            0.9f,Animation.RELATIVE_TO_SELF,0.5f);    			                		    
		    	anim.setDuration(100);		    	
		    	// Fill-after keeps the needle at the end angle, which the next animation starts
		    	// from through predegree_vel.
		    	anim.setFillAfter(true);
		    	needle_vel.startAnimation(anim);  
		    	predegree_vel=degree;
		    }	
		  // Distance between home_latlng and the drone's GPS position, shown in ToMe and used to
		  // place to_me.
		  double distance_me=GeoTools.getDistance(home_latlng, drone0.GPS.getPosition()).valueInMeters();	
		  if(distance_me<radius_fix){		  
			  flag0=false;			
		  }
		  // The spoken warning fires only when flag0 goes from clear to set. It does not sound
		  // again until the distance has dropped below radius_fix.
		  if(!flag0){
			if(distance_me>radius_fix){			
				flag0=true;
				// TTS.languageFlag 1 selects the English message; any other value speaks the
				// second message.
				if(TTS.languageFlag==1)drone0.tts.speak("autopilot distance to you more than 800 meters，please play attention to fly");
			      else drone0.tts.speak("飞机距离大于800米，请注意飞行");					
				}				   
			}
		  ToMe.setText(String.format(Locale.US,"%3.1f",distance_me)+"m");			
		  if(flag0)ToMe.setTextColor(Color.RED);
		  else ToMe.setTextColor(Color.WHITE);		   
		  if((distance_me<radius_fix)&&(home_latlng!=null)&&(drone0.GPS.getPosition()!=null)){
			 if(ww==0){
				  int location[]=new int[2];
				  layout_distance.getLocationOnScreen(location);
				  x0=location[0];
				  y0=location[1];
				  ww=layout_distance.getWidth()/2;
				  hh=layout_distance.getHeight()/2;
				  x0=ww+x0;
				  y0=hh+y0; 				  
				  w=to_home.getWidth()/2;
				  h=to_home.getHeight()/2;
			 }
			 // place the marker inside the distance panel, scaled so that radius_fix reaches the panel edge
			 double tolat=GeoTools.getDistance(home_latlng, new LatLng(drone0.GPS.getPosition().latitude,
					 home_latlng.longitude)).valueInMeters();		
			 double tolng=GeoTools.getDistance(home_latlng, new LatLng(home_latlng.latitude,          
					 drone0.GPS.getPosition().longitude)).valueInMeters();		 
			if(drone0.GPS.getPosition().longitude>home_latlng.longitude){		
				if(drone0.GPS.getPosition().latitude>home_latlng.latitude){								
					 // Same quadrant scheme as the home marker, but the offsets go into xx0 and
					 // yy0 so the two markers keep separate state.
					 xx0=(int)(ww*tolng/radius_fix);
					 yy0=(int)(hh*tolat/radius_fix);
					 to_me.setPadding(ww+xx0-w, hh-yy0-h, 
							 2*ww-(ww+xx0+w), 2*hh-(hh-yy0+h));	
				}
				else{
				 xx0=(int)(ww*tolng/radius_fix);
				 yy0=(int)(hh*tolat/radius_fix);
				 to_me.setPadding(ww+xx0-w, hh+yy0-h, 
						 2*ww-(ww+xx0+w), 2*hh-(hh+yy0+h));
				}
			}else{
				if(drone0.GPS.getPosition().latitude> home_latlng.latitude){					 
					 xx0=(int)(ww*tolng/radius_fix);
					 yy0=(int)(hh*tolat/radius_fix);
					 to_me.setPadding(ww-xx0-w,hh-yy0-h, 
							 2*ww-(ww-xx0+w), 2*hh-(hh-yy0+h));
				}
				else{				
					 xx0=(int)(ww*tolng/radius_fix);
					 yy0=(int)(hh*tolat/radius_fix);
					 to_me.setPadding(ww-xx0-w,hh+yy0-h, 
							 2*ww-(ww-xx0+w), 2*hh-(hh+yy0+h));
				}
			}
		}	
	}
	public void updateBatteryInfo(Drone drone0){	
		double volt=drone0.battery.getBattVolt();
		  String voltt;
			// A zero or negative reading shows as 0.0V; 11.1 shows as 11.10V.
			if(volt>0) {
				voltt=String.format(Locale.US,"%2.2f",volt);
			   voltt+="V";
			}
		   else{
			   voltt="0.0V";
		   }		   	  
		   battery_unit.setText(voltt);
	}	
	public void updateGpsInfo0(Drone drone0){		
		// Shows satellites and fix type as "count/fix", for example 9 and 3 give "9/3".
		String gps_string=String.valueOf(drone0.GPS.getSatCount());
		gps_string+="/";
		gps_string+=String.valueOf(drone0.GPS.getFixType());
	    gps_unit.setText(gps_string);
	}
	@Override     
	public void onDroneEvent(DroneInterfaces.DroneEventsType event, Drone drone0) {	
		// Events that arrive while the panel is hidden are dropped, not queued; the next event of
		// that type redraws it.
		if(FlightActivity.instrumentFragment.isVisible()){
		   switch (event) {
	             case ORIENTATION:
	            			onOrientationUpdate(drone0);
		         break;	           
	             case SPEED:		
	            			onSpeedAltitudeAndClimbRateUpdate(drone0);	               
		         break;			 			
	             case BATTERY:
	            		 updateBatteryInfo(drone0);
		        break;
	             case HOME:			            	 
	            		updateHomeInfo(drone0);
		        break;
	             // A GPS event refreshes the drone marker and then the home marker and its
	             // distance.
	             case GPS:			            	 
	            	    updateGpsInfo(drone0);
	            	    updateHomeInfo(drone0);
		        break;          
	             // Fix-type and satellite-count events both redraw the same "count/fix" text.
	             case GPS_FIX:
	             case GPS_COUNT:           	    
	            	    updateGpsInfo0(drone0);
	            	    break;
	             default:
		      break;
		}
	  }
	}
	public void onOrientationUpdate(Drone drone0) {        
	    float rollValue = (float) drone0.orientation.getRoll();   
		float pitchValue = (float) drone0.orientation.getPitch();
		float yawValue = (float) drone0.orientation.getYaw();
		// Outside FPV heading mode a negative yaw is moved into 0 to 360, so -90 becomes 270;
		// onStart always clears FPV mode.
		if(yawValue<0 && !headingModeFPV)
		    yawValue+=360;
		hud.setAttitude(rollValue, pitchValue, yawValue);
		 roll.setText(String.format(Locale.US, "%3.0f\u00B0", rollValue));
		 pitch.setText(String.format(Locale.US, "%3.0f\u00B0", pitchValue));
		 yaw.setText(String.format(Locale.US, "%3.0f\u00B0", yawValue)); 		
		 double dis_wp=MissionStats.distanceToWp;
		 // Distances over 1000 m show in km with three decimals, so 1523 becomes "1.523km".
		 // Shorter ones show the raw double followed by "m".
		 if(dis_wp>1000){		
	        dis_wp=dis_wp/1000;			     
	        to_wp_value.setText(String.valueOf(String.format(Locale.US,"%4.3f",dis_wp))+"km");			     
		 } else to_wp_value.setText(String.valueOf(dis_wp)+"m");
	}
	public void onSpeedAltitudeAndClimbRateUpdate(Drone drone0) {
		 double air_speedd=drone0.speed.getAirSpeed();
		 double ground_speedd=drone0.speed.getGroundSpeed();
		 double climbRated=drone0.speed.getVerticalSpeed();
		 double altituded=drone0.altitude.getAltitude();
		 air_speed.setText("AS:"+String.format(Locale.US,"%3.1f",air_speedd));		 
		 ground_speed.setText("GS:"+String.format(Locale.US,"%3.1f",ground_speedd));			 
		 climbRate.setText("CR:"+String.format(Locale.US,"%3.1f",climbRated));
		 altitude.setText("Alt:"+String.format(Locale.US,"%3.1f",altituded));		 
		// Each reading maps onto a half turn of its dial. A negative climb rate gives a negative
		// angle, so -3 m/s turns the climb needle -18 degrees, and an altitude of 100 turns its
		// needle 90 degrees.
		float degree_air=(float)(180*air_speedd/air_speed_max);
		float degree_ground=(float)(180*ground_speedd/ground_speed_max);
		float degree_climb=(float)(180*climbRated/climb_max);
		float degree_altitude=(float)(180*altituded/altitude_max);
		// Each needle animates only when its angle changed, from its own stored previous angle,
		// and that angle is stored afterwards for the next update.
		if(degree_air!=predegree_air){
			RotateAnimation anim=new RotateAnimation (predegree_air,degree_air,Animation.RELATIVE_TO_SELF,
						            0.9f,Animation.RELATIVE_TO_SELF,0.5f);    			                		    
	        anim.setDuration(100);	  
	        anim.setFillAfter(true);
	        needle_air.startAnimation(anim);
	        predegree_air=degree_air;
		}
		 if(degree_ground!=predegree_ground){
			RotateAnimation anim=new RotateAnimation (predegree_ground,degree_ground,Animation.RELATIVE_TO_SELF,
					            0.9f,Animation.RELATIVE_TO_SELF,0.5f);    			                		    
			    anim.setDuration(100);	    
			    anim.setFillAfter(true);
		    	needle_ground.startAnimation(anim);  
		    	predegree_ground=degree_ground;				
			}
		 if(degree_climb!=predegree_climb){
			RotateAnimation anim=new RotateAnimation (predegree_climb,degree_climb,Animation.RELATIVE_TO_SELF,
					            0.9f,Animation.RELATIVE_TO_SELF,0.5f);    			                		    
			    anim.setDuration(100);	    
			    anim.setFillAfter(true);
		    	needle_climb.startAnimation(anim);  
		    	predegree_climb=degree_climb;		
		 }
		 if(degree_altitude!=predegree_alt){
			 RotateAnimation anim=new RotateAnimation (predegree_alt,degree_altitude,Animation.RELATIVE_TO_SELF,
					            0.9f,Animation.RELATIVE_TO_SELF,0.5f);    			                		    
			    anim.setDuration(100);	    
			    anim.setFillAfter(true);
		    	needle_alt.startAnimation(anim);  
		    	predegree_alt=degree_altitude;			
		}
	}
}
