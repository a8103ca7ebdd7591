/*
 * Stand-in for the drone: a plain autopilot that speaks MAVLink (through dronefleet) on this machine.
 * It sends a heartbeat and telemetry five times a second, answers parameter reads from its own table
 * and takes writes, and takes SET_MODE, arm/disarm, set-home and RC overrides. Over WiFi it listens
 * on 127.0.0.1; over Bluetooth it is joined to the streams of Robolectric's shadow socket.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.dronefleet.mavlink.MavlinkConnection;
import io.dronefleet.mavlink.MavlinkMessage;
import io.dronefleet.mavlink.common.Attitude;
import io.dronefleet.mavlink.common.CommandAck;
import io.dronefleet.mavlink.common.CommandLong;
import io.dronefleet.mavlink.common.GpsFixType;
import io.dronefleet.mavlink.common.GpsRawInt;
import io.dronefleet.mavlink.common.HomePosition;
import io.dronefleet.mavlink.common.MavParamType;
import io.dronefleet.mavlink.common.MavResult;
import io.dronefleet.mavlink.common.MavSeverity;
import io.dronefleet.mavlink.common.ParamRequestList;
import io.dronefleet.mavlink.common.ParamRequestRead;
import io.dronefleet.mavlink.common.ParamSet;
import io.dronefleet.mavlink.common.ParamValue;
import io.dronefleet.mavlink.common.RcChannelsOverride;
import io.dronefleet.mavlink.common.RcChannelsRaw;
import io.dronefleet.mavlink.common.SetMode;
import io.dronefleet.mavlink.common.Statustext;
import io.dronefleet.mavlink.common.SysStatus;
import io.dronefleet.mavlink.common.VfrHud;
import io.dronefleet.mavlink.minimal.Heartbeat;
import io.dronefleet.mavlink.minimal.MavAutopilot;
import io.dronefleet.mavlink.minimal.MavModeFlag;
import io.dronefleet.mavlink.minimal.MavState;
import io.dronefleet.mavlink.minimal.MavType;
import io.dronefleet.mavlink.util.EnumValue;

public class StandInDrone {
	private static final String[] PARAMETERS = { "FLTMODE1=0", "FLTMODE2=2", "FLTMODE3=5", "FLTMODE4=6",
			"FLTMODE5=3", "FLTMODE6=9", "SIMPLE=0", "SUPER_SIMPLE=0", "RATE_RLL_P=0.15", "RATE_RLL_I=0.1",
			"RATE_RLL_D=0.004", "RATE_RLL_IMAX=500", "RATE_PIT_P=0.15", "RATE_PIT_I=0.1", "RATE_PIT_D=0.004",
			"RATE_PIT_IMAX=500", "RATE_YAW_P=0.2", "RATE_YAW_I=0.02", "RATE_YAW_D=0", "RATE_YAW_IMAX=800",
			"STB_RLL_P=4.5", "STB_PIT_P=4.5", "STB_YAW_P=4.5", "THR_ACCEL_P=0.5", "THR_ACCEL_I=1",
			"THR_ACCEL_D=0", "THR_ACCEL_IMAX=800", "THR_ALT_P=1", "THR_RATE_P=6", "THR_RATE_D=0",
			"HLD_LAT_P=1", "HLD_LON_P=1", "LOITER_LAT_P=1", "LOITER_LAT_I=0.5", "LOITER_LAT_D=0",
			"LOITER_LAT_IMAX=1000", "LOITER_LON_P=1", "LOITER_LON_I=0.5", "LOITER_LON_D=0",
			"LOITER_LON_IMAX=1000", "WPNAV_SPEED=500", "WPNAV_RADIUS=200", "WPNAV_SPEED_UP=250",
			"WPNAV_SPEED_DN=150", "WPNAV_LOIT_SPEED=500", "CIRCLE_RADIUS=10", "CIRCLE_RATE=20",
			"RTL_ALT=1500", "BATT_MONITOR=3", "BATT_VOLT_PIN=13", "BATT_VOLT_MULT=10.1",
			"FS_BATT_ENABLE=0", "FS_BATT_VOLTAGE=10.5", "FS_THR_ENABLE=1", "FS_THR_VALUE=975",
			"FS_GCS_ENABLE=0", "FS_GPS_ENABLE=1", "FENCE_ENABLE=0", "FENCE_TYPE=3", "FENCE_ACTION=1",
			"FENCE_ALT_MAX=100", "FENCE_RADIUS=120", "FENCE_MARGIN=2" };

	/** The accelerometer calibration's prompts, as ArduCopter words them. */
	private static final String[] CALIBRATION_PROMPTS = { "Place vehicle level and press any key.",
			"Place vehicle on its LEFT side and press any key.", "Place vehicle on its RIGHT side and press any key.",
			"Place vehicle nose DOWN and press any key.", "Place vehicle nose UP and press any key.",
			"Place vehicle on its BACK and press any key.", "Calibration successful" };

	/** The parameter table, by name. */
	public final Map<String, Float> parameters = Collections.synchronizedMap(new LinkedHashMap<String, Float>());
	/** Every message received, in order. */
	public final List<Object> received = Collections.synchronizedList(new ArrayList<Object>());

	public volatile long mode = 0;
	public volatile boolean armed = false, flying = false;
	/** Position in degrees and metres, attitude in radians, speeds in m/s, battery in volts. */
	public volatile double latitude = 22.5431, longitude = 113.9470, altitude = 0;
	public volatile double homeLatitude = Double.NaN, homeLongitude = Double.NaN;
	public volatile float roll, pitch, yaw, airSpeed, groundSpeed, climb, volts = 12.4f;
	public volatile int satellites = 10;
	/** The position the accelerometer calibration waits for, -1 when not calibrating. */
	public volatile int calibrationStep = -1;
	public volatile int[] rcIn = { 1500, 1500, 1100, 1500, 1100, 1500, 1500, 1500 };
	/** The last RC override, channels 1 to 10. */
	public volatile int[] rcOverride;

	private ServerSocket server;
	private volatile boolean running = true;

	public StandInDrone() {
		for (String entry : PARAMETERS) {
			String[] pair = entry.split("=");
			parameters.put(pair[0], Float.parseFloat(pair[1]));
		}
	}

	/** Listens for the WiFi link on 127.0.0.1 and returns the port. */
	public int listen() throws IOException {
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		start(new Runnable() {
			@Override
			public void run() {
				while (running) {
					try {
						Socket socket = server.accept();
						attach(socket.getInputStream(), socket.getOutputStream());
					} catch (IOException e) {
						return;
					}
				}
			}
		});
		return server.getLocalPort();
	}

	/** Speaks MAVLink over these streams until they close. */
	public void attach(InputStream in, OutputStream out) {
		final MavlinkConnection link = MavlinkConnection.create(in, out);
		start(new Runnable() {
			@Override
			public void run() {
				try {
					MavlinkMessage<?> message;
					while (running && (message = link.next()) != null) {
						received.add(message.getPayload());
						answer(link, message.getPayload());
					}
				} catch (IOException e) {
					// the link is closed
				}
			}
		});
		start(new Runnable() {
			@Override
			public void run() {
				try {
					while (running) {
						sendTelemetry(link);
						Thread.sleep(200);
					}
				} catch (Exception e) {
					// the link is closed
				}
			}
		});
	}

	public void close() throws IOException {
		running = false;
		if (server != null)
			server.close();
	}

	/** The received messages of a type. */
	public <T> List<T> received(Class<T> type) {
		List<T> found = new ArrayList<T>();
		synchronized (received) {
			for (Object message : received)
				if (type.isInstance(message))
					found.add(type.cast(message));
		}
		return found;
	}

	private void start(Runnable work) {
		Thread thread = new Thread(work, "stand-in drone");
		thread.setDaemon(true);
		thread.start();
	}

	private void send(MavlinkConnection link, Object payload) throws IOException {
		synchronized (link) {
			link.send1(1, 1, payload);
		}
	}

	/**
	 * Sends this whole set five times a second whatever the link asks for, whereas ArduPilot paces
	 * each stream by its SRn_ parameters and by REQUEST_DATA_STREAM or SET_MESSAGE_INTERVAL.
	 */
	private void sendTelemetry(MavlinkConnection link) throws IOException {
		send(link, Heartbeat.builder().type(MavType.MAV_TYPE_QUADROTOR).autopilot(MavAutopilot.MAV_AUTOPILOT_ARDUPILOTMEGA)
				.baseMode(armed ? EnumValue.create(MavModeFlag.MAV_MODE_FLAG_CUSTOM_MODE_ENABLED, MavModeFlag.MAV_MODE_FLAG_SAFETY_ARMED)
						: EnumValue.create(MavModeFlag.MAV_MODE_FLAG_CUSTOM_MODE_ENABLED))
				.customMode(mode).systemStatus(flying ? MavState.MAV_STATE_ACTIVE : MavState.MAV_STATE_STANDBY)
				.mavlinkVersion(3).build());
		send(link, Attitude.builder().roll(roll).pitch(pitch).yaw(yaw).build());
		send(link, VfrHud.builder().airspeed(airSpeed).groundspeed(groundSpeed).alt((float) altitude).climb(climb).build());
		send(link, GpsRawInt.builder().fixType(GpsFixType.GPS_FIX_TYPE_3D_FIX).lat((int) Math.round(latitude * 1E7))
				.lon((int) Math.round(longitude * 1E7)).alt((int) (altitude * 1000)).vel((int) (groundSpeed * 100))
				.satellitesVisible(satellites).build());
		send(link, SysStatus.builder().voltageBattery((int) (volts * 1000)).build());
		int[] in = rcIn;
		send(link, RcChannelsRaw.builder().chan1Raw(in[0]).chan2Raw(in[1]).chan3Raw(in[2]).chan4Raw(in[3])
				.chan5Raw(in[4]).chan6Raw(in[5]).chan7Raw(in[6]).chan8Raw(in[7]).build());
	}

	private void sendParameter(MavlinkConnection link, String name) throws IOException {
		Float value = parameters.get(name);
		if (value != null) {
			int index = new ArrayList<String>(parameters.keySet()).indexOf(name);
			// The type follows only whether the value is whole, so a REAL32 parameter such as
			// RATE_YAW_D=0 goes out as INT16, whereas ArduPilot reports each parameter's declared
			// type.
			boolean whole = value == Math.rint(value);
			send(link, ParamValue.builder().paramId(name).paramValue(value)
					.paramType(whole ? MavParamType.MAV_PARAM_TYPE_INT16 : MavParamType.MAV_PARAM_TYPE_REAL32)
					.paramCount(parameters.size()).paramIndex(index).build());
		}
	}

	private void answer(MavlinkConnection link, Object payload) throws IOException {
		if (payload instanceof ParamRequestList) {
			for (String name : new ArrayList<String>(parameters.keySet()))
				sendParameter(link, name);
		} else if (payload instanceof CommandAck && calibrationStep >= 0) {
			// Any COMMAND_ACK moves on to the next position without sampling anything, so this
			// calibration always ends with "Calibration successful", unlike ArduCopter's, which
			// measures each position and can fail.
			calibrationStep++;
			send(link, Statustext.builder().severity(MavSeverity.MAV_SEVERITY_CRITICAL)
					.text(CALIBRATION_PROMPTS[Math.min(calibrationStep, 6)]).build());
			if (calibrationStep == 6)
				calibrationStep = -1;
		} else if (payload instanceof ParamRequestRead) {
			sendParameter(link, ((ParamRequestRead) payload).paramId());
		} else if (payload instanceof ParamSet) {
			ParamSet set = (ParamSet) payload;
			if (parameters.containsKey(set.paramId())) {
				parameters.put(set.paramId(), set.paramValue());
				sendParameter(link, set.paramId());
			}
		} else if (payload instanceof SetMode) {
			// Any number is taken as the mode, whatever the target system or base mode, whereas
			// ArduCopter refuses a mode it does not have.
			mode = ((SetMode) payload).customMode();
		} else if (payload instanceof RcChannelsOverride) {
			RcChannelsOverride rc = (RcChannelsOverride) payload;
			rcOverride = new int[] { rc.chan1Raw(), rc.chan2Raw(), rc.chan3Raw(), rc.chan4Raw(), rc.chan5Raw(),
					rc.chan6Raw(), rc.chan7Raw(), rc.chan8Raw(), rc.chan9Raw(), rc.chan10Raw() };
		} else if (payload instanceof CommandLong) {
			CommandLong command = (CommandLong) payload;
			int number = command.command().value();
			if (number == 241 && command.param5() == 1) {
				calibrationStep = 0;
				send(link, Statustext.builder().severity(MavSeverity.MAV_SEVERITY_CRITICAL)
						.text(CALIBRATION_PROMPTS[0]).build());
			} else if (number == 400) {
				// Arming runs no pre-arm checks and leaves flying unchanged, whereas ArduCopter
				// checks first and can answer MAV_RESULT_FAILED.
				armed = command.param1() == 1;
			} else if (number == 179) {
				homeLatitude = command.param1() == 1 ? latitude : command.param5();
				homeLongitude = command.param1() == 1 ? longitude : command.param6();
				// With param1 of 1, ArduPilot also takes the altitude from its own position, but
				// here the altitude always comes from param7.
				send(link, HomePosition.builder().latitude((int) Math.round(homeLatitude * 1E7))
						.longitude((int) Math.round(homeLongitude * 1E7)).altitude((int) (command.param7() * 1000)).build());
			}
			// Every COMMAND_LONG is acknowledged as accepted, even a number this stub ignores,
			// whereas ArduPilot answers a command it lacks with MAV_RESULT_UNSUPPORTED.
			send(link, CommandAck.builder().command(command.command()).result(MavResult.MAV_RESULT_ACCEPTED).build());
		}
	}
}
