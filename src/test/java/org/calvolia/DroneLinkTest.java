/*
 * Tests the MAVLink client of GcsApp.drone against a StandInDrone over WiFi, with no activity
 * involved. It covers connect and disconnect, telemetry decoded into the drone model and its
 * listener events, a parameter read and write round trip, and mode and arming commands. Each test
 * opens a new StandInDrone and link in setup and closes both afterwards.
 */
package org.calvolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.MAVLink.Messages.ApmModes;

import io.dronefleet.mavlink.minimal.Heartbeat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.calvolia.MAVLink.MavLinkArm;
import org.calvolia.drone.Drone;
import org.calvolia.drone.DroneInterfaces.DroneEventsType;
import org.calvolia.drone.DroneInterfaces.OnDroneListner;
import org.calvolia.helpers.TTS;
import org.calvolia.parameters.Parameter;
import org.calvolia.service.MAVLinkClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInDrone;

@RunWith(RobolectricTestRunner.class)
public class DroneLinkTest {
	private StandInDrone standIn;
	private final Drone drone = GcsApp.drone;

	@Before
	public void connect() throws Exception {
		standIn = Drive.standInDroneOnWifi();
		Drive.connect();
	}

	@After
	public void close() throws Exception {
		drone.MavClient.close();
		standIn.close();
	}

	@Test
	public void connectsAndDisconnectsAndSendsTheHeartbeat() throws Exception {
		// After the GCS heartbeat has been seen, a single toggle must both disconnect the client
		// and unbind the service.
		Drive.until("GCS heartbeat", new Callable<Boolean>() {
			public Boolean call() {
				return !standIn.received(Heartbeat.class).isEmpty();
			}
		});
		drone.MavClient.toggleConnectionState();
		assertFalse(MAVLinkClient.isConnected());
		assertFalse(MAVLinkClient.mIsBound);
	}

	@Test
	public void telemetryReachesTheModelAndItsListeners() throws Exception {
		// Roll is set as 10 degrees in radians and must come back as 10 in degrees. Ground speed
		// 3.5 must appear both as speed and as GPS velocity. The wait needs all five event types
		// at least once, however often each repeats.
		standIn.roll = (float) Math.toRadians(10);
		standIn.groundSpeed = 3.5f;
		standIn.rcIn = new int[] { 1500, 1500, 1100, 1500, 1700, 1500, 1500, 1500 };
		final List<DroneEventsType> events = new ArrayList<DroneEventsType>();
		drone.events.addDroneListener(new OnDroneListner() {
			public void onDroneEvent(DroneEventsType event, Drone drone) {
				events.add(event);
			}
		});
		Drive.until("telemetry", new Callable<Boolean>() {
			public Boolean call() {
				return events.contains(DroneEventsType.BATTERY) && events.contains(DroneEventsType.RC_IN)
						&& events.contains(DroneEventsType.ORIENTATION) && events.contains(DroneEventsType.SPEED)
						&& events.contains(DroneEventsType.GPS);
			}
		});
		// 12.4 V, latitude 22.5431 and 10 satellites are not set by this test. They are the
		// StandInDrone's own values, and the model must show them unchanged.
		assertEquals(12.4, drone.battery.getBattVolt(), 0.001);
		assertEquals(10, drone.orientation.getRoll(), 0.01);
		assertEquals(3.5, drone.speed.getGroundSpeed(), 0.001);
		assertEquals(3.5, drone.GPS.getVelocity(), 0.001);
		assertEquals(22.5431, drone.GPS.getPosition().latitude, 1e-6);
		assertEquals(10, drone.GPS.getSatCount());
		// in[4] is the fifth channel, set to 1700 in rcIn above.
		assertEquals(1700, drone.RC.in[4]);
	}

	@Test
	public void readsAndWritesAParameter() throws Exception {
		// The parameter must be missing before the read, so the wait proves the reply to
		// ReadParameter added it.
		assertNull(drone.parameters.getParamter("RATE_RLL_P"));
		drone.parameters.ReadParameter("RATE_RLL_P");
		Drive.until("parameter read", new Callable<Boolean>() {
			public Boolean call() {
				return drone.parameters.getParamter("RATE_RLL_P") != null;
			}
		});
		Parameter parameter = drone.parameters.getParamter("RATE_RLL_P");
		assertEquals("0.15", parameter.getValue());
		parameter.setValue(0.2);
		drone.parameters.sendParameter(parameter);
		// A null send is made right after the real one. The wait still needs the drone to hold
		// 0.2f, and a fresh read must then show "0.2".
		drone.parameters.sendParameter(null);
		Drive.until("parameter written", new Callable<Boolean>() {
			public Boolean call() {
				return standIn.parameters.get("RATE_RLL_P") == 0.2f;
			}
		});
		drone.parameters.ReadParameter("RATE_RLL_P");
		Drive.until("new value read back", new Callable<Boolean>() {
			public Boolean call() {
				return "0.2".equals(drone.parameters.getParamter("RATE_RLL_P").getValue());
			}
		});
	}

	@Test
	public void modeChangeAndArmingReachTheDrone() throws Exception {
		// The mode change must reach the drone as mode 5 and come back in the model's state.
		// TTS.lockFlag0 is false while armed and must be true again after disarming.
		drone.state.changeFlightMode(ApmModes.ROTOR_LOITER);
		MavLinkArm.sendArmMessage(drone, true);
		Drive.until("mode and armed reported back", new Callable<Boolean>() {
			public Boolean call() {
				return drone.state.getMode() == ApmModes.ROTOR_LOITER && !TTS.lockFlag0;
			}
		});
		assertEquals(5, standIn.mode);
		assertTrue(standIn.armed);
		MavLinkArm.sendArmMessage(drone, false);
		Drive.until("disarmed", new Callable<Boolean>() {
			public Boolean call() {
				return !standIn.armed && TTS.lockFlag0;
			}
		});
	}
}
