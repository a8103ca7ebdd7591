/*
 * Saves drone missions and GPS tracks in a local SQLite database and loads them back into the
 * mission editor. The constructor opens the database and reads missionListTable, a registry that
 * records each saved table by name; the static listItems list holds the same names. MissionTable
 * and MissionTrackerTable each create a table named with a timestamp and register it through
 * InsertMission, and MissionTable also copies the rows in Mission.missiion_waypoint_array.
 * QueryMission finds a registered name, rebuilds mission items from the stored text and adds them
 * to the editor's drone mission. DeleteMission removes the registry row, drops the table and
 * reloads listItems.
 */
package org.calvolia.activitys.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Time;

import com.MAVLink.Messages.ardupilotmega.msg_mission_item;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.calvolia.activitys.EditorActivity;
import org.calvolia.drone.DroneInterfaces;
import org.calvolia.drone.variables.mission.Mission;
import org.calvolia.drone.variables.mission.commands.ReturnToHome;
import org.calvolia.drone.variables.mission.waypoints.Land;
import org.calvolia.drone.variables.mission.waypoints.LoiterTime;
import org.calvolia.drone.variables.mission.waypoints.LoiterTurns;
import org.calvolia.drone.variables.mission.waypoints.Takeoff;
import org.calvolia.drone.variables.mission.waypoints.Waypoint;
import org.calvolia.fragments.SettingsFragment;
import org.calvolia.helpers.units.Altitude;

public class MissionSqlite {

	/**
	 * 航点列表暂存
	 */
	public static List<String> listItems = new ArrayList<String>();

	/**
	 * Connection opened in the constructor. Table creation, the drop and tracker inserts use it;
	 * most other methods get their own connection from dbHelper.
	 */
	private SQLiteDatabase database;

	/**
	 * Set by each MissionTable call, so each save gets a new name.
	 */
	private String MissionTableName;

	/**
	 * Stays null until MissionTrackerTable runs, so InsertTrackerWaypoint must not be called
	 * before it.
	 */
	private String MissionTrackerTableName;

	/**
	 * Registry table with one row (number, MissionTableName) for each saved mission or track
	 * table.
	 */
	private static String missionListTable = "missionListTable";

	private DataBaseHelper dbHelper;
	private Context context;

	/**
	 * DeleteMission sets this to false, and UpdateMissionListTable sets it back to true once
	 * listItems has been reloaded.
	 */
	public static boolean endFlag = false;

	/**
	 * Opens the database named "sqlite_db" and loads the registry, so listItems lists the saved
	 * tables as soon as the object exists.
	 */
	public MissionSqlite(Context context) {
		this.context = context;
		dbHelper = new DataBaseHelper(context, "sqlite_db");
		database = dbHelper.getWritableDatabase();

		/**
		 * 创建航点列表
		 */

		MissionListTable();

	}

	/**
	 * 升级数据库版本为3
	 */
	public void UpdateDb() {
		// Only replaces the helper, built with 3. The database field still points to the
		// connection opened in the constructor.
		dbHelper = new DataBaseHelper(context, "sqlite_db", 3);
	}

	/**
	 * 关闭数据库
	 */
	public void Close() {
		// After this call the shared connection is closed. Any later method that uses database
		// directly will fail.
		database.close();
		dbHelper.close();
	}

	/**
	 * 以系统时间生成一个短的日期字符串
	 * 
	 * @return
	 */
	public String getDate0() {
		// Time.month is zero-based, so 1 is added. Raw values 0 to 8 get a leading zero; the day
		// never does. Raw month 2 and day 5 give "-03-5" after the year.
		String date0;
		Time mTime = new Time();
		mTime.setToNow();
		int year = mTime.year;
		int month = mTime.month;
		int day = mTime.monthDay;

		if (month >= 9)
			date0 = year + "-" + (month + 1) + "-" + day;
		else
			date0 = year + "-0" + (month + 1) + "-" + day;

		return date0;
	}

	/**
	 * 以系统时间生成一个长的日期字符串
	 * 
	 * @return
	 */
	public String getDate1() {
		String date0;
		Time mTime = new Time();
		mTime.setToNow();
		int year = mTime.year;
		int month = mTime.month + 1;
		int day = mTime.monthDay;
		int hour = mTime.hour;
		int minute = mTime.minute;
		int second = mTime.second;

		String month_str;
		String day_str;
		String hour_str;
		String min_str;
		String sec_str;

		if (month < 10)
			month_str = "0" + month;
		else
			month_str = "" + month;

		if (day < 10)
			day_str = "0" + day;
		else
			day_str = "" + day;

		if (hour < 10)
			hour_str = "0" + hour;
		else
			hour_str = "" + hour;

		if (minute < 10)
			min_str = "0" + minute;
		else
			min_str = "" + minute;

		if (second < 10)
			sec_str = "0" + second;
		else
			sec_str = "" + second;

		date0 = year + month_str + day_str + hour_str + min_str + sec_str;

		return date0;
	}

	/**
	 * 插入航点信息
	 * 
	 * @param tableName
	 *            航线信息对应的数据表名称
	 */
	public void InsertWaypoints(String tableName) {
		// Writes one row per map in Mission.missiion_waypoint_array, in list order. Each value is
		// cast to String, so a value of any other type throws ClassCastException.
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		int size = Mission.missiion_waypoint_array.size();

		for (int i = 0; i < size; i++) {

			/**
			 * 获取保存的字典列表对象
			 */
			Map<String, Object> WaypointsMap = Mission.missiion_waypoint_array
					.get(i);

			ContentValues values = new ContentValues();

			/**
			 * 插入命令参数1
			 */
			values.put("param1", (String) WaypointsMap.get("param1"));
			/**
			 * 插入命令参数2
			 */
			values.put("param2", (String) WaypointsMap.get("param2"));
			/**
			 * 插入命令参数3
			 */
			values.put("param3", (String) WaypointsMap.get("param3"));
			/**
			 * 插入命令参数4
			 */
			values.put("param4", (String) WaypointsMap.get("param4"));
			/**
			 * 插入X坐标
			 */
			values.put("x", (String) WaypointsMap.get("x"));
			/**
			 * 插入Y坐标
			 */
			values.put("y", (String) WaypointsMap.get("y"));
			/**
			 * 插入Z坐标
			 */
			values.put("z", (String) WaypointsMap.get("z"));
			/**
			 * 插入航点序号
			 */
			values.put("seq", (String) WaypointsMap.get("seq"));
			/**
			 * 插入航点命令
			 */
			values.put("command", (String) WaypointsMap.get("command"));

			// The return value of insert is ignored, so a failed row is skipped without notice.
			db.insert(tableName, null, values);
		}

	}

	/**
	 * Takes the map at list index number and writes it over the rows whose text seq column equals
	 * number. This only works while list positions match the stored seq values.
	 */
	public void UpdateWaypoint(String tableName, int number) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		/**
		 * 获取保存的字典列表对象
		 */
		Map<String, Object> WaypointsMap = Mission.missiion_waypoint_array
				.get(number);

		ContentValues values = new ContentValues();

		/**
		 * 插入命令参数1
		 */
		values.put("param1", (String) WaypointsMap.get("param1"));
		/**
		 * 插入命令参数2
		 */
		values.put("param2", (String) WaypointsMap.get("param2"));
		/**
		 * 插入命令参数3
		 */
		values.put("param3", (String) WaypointsMap.get("param3"));
		/**
		 * 插入命令参数4
		 */
		values.put("param4", (String) WaypointsMap.get("param4"));
		/**
		 * 插入X坐标
		 */
		values.put("x", (String) WaypointsMap.get("x"));
		/**
		 * 插入Y坐标
		 */
		values.put("y", (String) WaypointsMap.get("y"));
		/**
		 * 插入Z坐标
		 */
		values.put("z", (String) WaypointsMap.get("z"));
		/**
		 * 插入航点序号
		 */
		values.put("seq", (String) WaypointsMap.get("seq"));
		/**
		 * 插入航点命令
		 */
		values.put("command", (String) WaypointsMap.get("command"));

		db.update(tableName, values, "seq=?", new String[] { "" + number });

	}

	/**
	 * Writes the five params of one track point into the tracker table created by the last
	 * MissionTrackerTable call.
	 */
	public void InsertTrackerWaypoint(Map<String, Object> WaypointsMap) {

		ContentValues values = new ContentValues();
		values.put("param1", (String) WaypointsMap.get("param1"));
		values.put("param2", (String) WaypointsMap.get("param2"));
		values.put("param3", (String) WaypointsMap.get("param3"));
		values.put("param4", (String) WaypointsMap.get("param4"));
		values.put("param5", (String) WaypointsMap.get("param5"));
		database.insert(MissionTrackerTableName, null, values);
	}

	public void DeleteWaypoint(String tableName, int number) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The remaining rows keep their seq values, so a deletion leaves a gap in the numbering.
		db.delete(tableName, "seq=?", new String[] { "" + number });
	}

	// 创建航线数据表
	public void MissionTable() {
		// If this runs twice in the same second, the names match and "if not exists" reuses the
		// existing table.
		MissionTableName = "Mission" + getDate1();
		String sql;
		if (database != null) {
			/**
			 * 创建数据表
			 */
			sql = "create table if not exists " + MissionTableName
					+ "(param1 varchar(15),param2 varchar(15),"
					+ "param3 varchar(15),param4 varchar(15),x varchar(15),y varchar(15),z varchar(15),"
					+ "seq varchar(4),command varchar(4))";
			// Every column is stored as text. QueryMission parses the values back with
			// Float.valueOf and Short.valueOf.
			database.execSQL(sql);

			// The current registry size becomes this table's number, so the first saved table gets
			// 0.
			int number = listItems.size();

			// The table is registered before its rows are inserted.
			InsertMission(number, MissionTableName);

			/**
			 * 插入航点数据
			 */
			InsertWaypoints(MissionTableName);
		}

	}

	public void MissionTrackerTable() {
		// Uses the same timestamp naming as MissionTable, with a different prefix, which
		// QueryMission checks to pick the parser.
		MissionTrackerTableName = "GpsTrack" + getDate1();
		String sql;

		/**
		 * 创建数据表
		 */
		sql = "create table if not exists "
				+ MissionTrackerTableName
				+ "(param1 varchar(15),param2 varchar(20),"
				+ "param3 varchar(20),param4 varchar(20),param5 varchar(20))";
		database.execSQL(sql);

		int number = listItems.size();
		InsertMission(number, MissionTrackerTableName);

	}

	/**
	 * Adds the name to listItems at the same time as the registry row, so the in-memory list stays
	 * in step without a new query.
	 */
	public void InsertMission(int number, String tableName) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();

		/**
		 * 将数据按照列分开插入
		 */
		values.put("number", number);
		values.put("MissionTableName", tableName);
		listItems.add(tableName);
		db.insert(missionListTable, null, values);

	}

	/**
	 * Creates the registry if it is absent, then replaces listItems with every registered name.
	 * The query has no ORDER BY, so SQLite's row order is used.
	 */
	public void MissionListTable() {

		String sql;
		/**
		 * 1、创建航线信息表
		 */
		sql = "create table if not exists " + missionListTable
				+ "(number int, MissionTableName varchar(60))";
		database.execSQL(sql);

		/**
		 * 清空，为插入数据做准备
		 */
		listItems.clear();

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(missionListTable, new String[] { "number",
				"MissionTableName" }, null, null, null, null, null);
		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor
					.getColumnIndex("MissionTableName"));
			listItems.add(name);
		}
		cursor.close();
	}

	/**
	 * Order matters: the registry row is removed, the table is dropped, and only then is listItems
	 * rebuilt.
	 */
	public void DeleteMission(String tableName) {
		endFlag = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// 根据航线名删除航线信息
		db.delete(missionListTable, "MissionTableName=?", new String[] { tableName });

		DeleteMissionTable(tableName);

		UpdateMissionListTable();
	}

	public void DeleteMissionTable(String tableName) {
		String sql;
		// "if exists" means a name with no table behind it raises no error.
		sql = "drop table if exists " + tableName;
		database.execSQL(sql);
	}

	/**
	 * Rebuilds listItems from the registry, the same way the constructor does.
	 */
	public void UpdateMissionListTable() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(missionListTable, new String[] { "number",
				"MissionTableName" }, null, null, null, null, null);

		listItems.clear();
		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor
					.getColumnIndex("MissionTableName"));
			listItems.add(name);
		}
		cursor.close();
		endFlag = true;
	}

	/**
	 * Only tables listed in the registry are loaded. The name match ignores case.
	 */
	public void QueryMission(String tableName) {

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(missionListTable, new String[] { "number",
				"MissionTableName" }, null, null, null, null, null);

		// The prefix decides the parser. A name containing both substrings would run both
		// branches.
		boolean isMission = tableName.contains("Mission");
		boolean isTracker = tableName.contains("GpsTrack");

		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor
					.getColumnIndex("MissionTableName"));
			if (tableName.equalsIgnoreCase(name)) {

				Cursor c;

				/**
				 * 1、查询数据
				 */

				if (isMission) {

					c = db.query(name, new String[] { "param1", "param2",
							"param3", "param4", "x", "y", "z", "seq", "command" },
							null, null, null, null, null);
					// Clears the current selection and items before loading, and sets
					// gps_home_flag.
					Mission.selection.clear();
					Mission.itens.clear();
					EditorActivity.gps_home_flag = true;

					while (c.moveToNext()) {
						// A stored value that is null or not numeric throws here, and the load
						// stops partway.
						float param1 = Float.valueOf(c.getString(c
								.getColumnIndex("param1")));
						float param2 = Float.valueOf(c.getString(c
								.getColumnIndex("param2")));
						float param3 = Float.valueOf(c.getString(c
								.getColumnIndex("param3")));
						float param4 = Float.valueOf(c.getString(c
								.getColumnIndex("param4")));
						float x = Float.valueOf(c.getString(c
								.getColumnIndex("x")));
						float y = Float.valueOf(c.getString(c
								.getColumnIndex("y")));
						float z = Float.valueOf(c.getString(c
								.getColumnIndex("z")));
						short seq = Short.valueOf(c.getString(c
								.getColumnIndex("seq")));
						short command = Short.valueOf(c.getString(c
								.getColumnIndex("command")));

						// The parsed seq is used only to choose the row, seq 0, that moves the
						// camera, with x as latitude and y as longitude; it is not copied into the
						// message.
						msg_mission_item mavMsg = new msg_mission_item();
						mavMsg.param1 = param1;
						mavMsg.param2 = param2;
						mavMsg.param3 = param3;
						mavMsg.param4 = param4;
						mavMsg.x = x;
						mavMsg.y = y;
						mavMsg.z = z;
						/**
						 * 将地图中心移动至第一个航点位置
						 */
						if(seq==0)
							EditorActivity.planningMapFragment.mMap
								.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(x,y)));

						// MAVLink 命令编号：16 航点，21 降落，19 定时盘旋，18 圈数盘旋，20 返航，22 起飞
						switch (command) {
						// Each case sets the command again and wraps the message in the matching
						// mission item. Any other command value reaches default and is dropped.
						case 16: {
							mavMsg.command = 16;
							Waypoint wp = new Waypoint(
									mavMsg, EditorActivity.drone.mission);
							EditorActivity.drone.mission.addMissionItem(wp);
						}
							break;
						case 21: {
							mavMsg.command = 21;

							Land ld = new Land(mavMsg,
									EditorActivity.drone.mission);
							EditorActivity.drone.mission.addMissionItem(ld);
						}
							break;
						case 19: {
							mavMsg.command = 19;

							LoiterTime lte = new LoiterTime(
									mavMsg, EditorActivity.drone.mission);
							EditorActivity.drone.mission.addMissionItem(lte);
						}
							break;
						case 18: {
							mavMsg.command = 18;

							LoiterTurns lts = new LoiterTurns(
									mavMsg, EditorActivity.drone.mission);
							EditorActivity.drone.mission.addMissionItem(lts);
						}
							break;

						case 20: {
							mavMsg.command = 20;

							ReturnToHome rtl = new ReturnToHome(
									mavMsg, EditorActivity.drone.mission);
							EditorActivity.drone.mission.addMissionItem(rtl);
						}
							break;

						case 22: {
							mavMsg.command = 22;

							Takeoff tf = new Takeoff(
									mavMsg, EditorActivity.drone.mission);
							EditorActivity.drone.mission.addMissionItem(tf);
						}
							break;

						default:
							break;

						}
						// The selection is cleared and the detail panel refreshed after every row,
						// not once at the end.
						EditorActivity.mission.clearSelection();
						EditorActivity.editorActivity.removeItemDetail();
						EditorActivity.editorActivity.notifySelectionChanged();

					}
					c.close();
					// Message 3 goes to the editor's handler only after all rows are added,
					// followed by a MISSION_UPDATE event.
					EditorActivity.editorActivity.toastHandler
							.sendEmptyMessage(3);
					EditorActivity.drone.events
							.notifyDroneEvent(DroneInterfaces.DroneEventsType.MISSION_UPDATE);

				}
				if (isTracker) {
					c = db.query(name, new String[] { "param1", "param2",
							"param3", "param4", "param5" }, null, null, null,
							null, null);
					Mission.selection.clear();
					Mission.itens.clear();
					EditorActivity.gps_home_flag = true;

					// Each track row gives param1 as a flag, param2 as latitude, param3 as
					// longitude and param4 as altitude. param5 is not read.
					while (c.moveToNext()) {
						double param1 = Double.valueOf(c.getString(c
								.getColumnIndex("param1")));
						double param2 = Double.valueOf(c.getString(c
								.getColumnIndex("param2")));
						double param3 = Double.valueOf(c.getString(c
								.getColumnIndex("param3")));
						double param4 = Double.valueOf(c.getString(c
								.getColumnIndex("param4")));

						LatLng point = new LatLng(param2, param3);
						Altitude altitude;
						// Altitudes below 5 fall back to the default waypoint height. A stored 3.0
						// uses SettingsFragment.waypoint_height, while 12.0 is kept as 12.
						if (param4 < 5)
							altitude = new Altitude(SettingsFragment.waypoint_height);
						else
							altitude = new Altitude(param4);

						Waypoint wp = new Waypoint(EditorActivity.drone.mission,point, altitude);
						// Only a row with flag 1 moves the camera to its point.
						if (param1 == 1) {
							EditorActivity.planningMapFragment.mMap
									.moveCamera(CameraUpdateFactory
											.newLatLng(point));
						}
						EditorActivity.drone.mission.addMissionItem(wp);

						EditorActivity.mission.clearSelection();
						EditorActivity.editorActivity.removeItemDetail();
						EditorActivity.editorActivity.notifySelectionChanged();
					}
					c.close();
					EditorActivity.editorActivity.toastHandler
							.sendEmptyMessage(3);

					EditorActivity.drone.events
							.notifyDroneEvent(DroneInterfaces.DroneEventsType.MISSION_UPDATE);
				}

			}

		}
		// The registry cursor is closed after the full scan; each table cursor was closed inside
		// its own branch.
		cursor.close();

	}

}
