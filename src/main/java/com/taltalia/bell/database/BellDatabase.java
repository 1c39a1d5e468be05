/*
 * Keeps a device list and an alarm call history in one SQLite file, Bell.db, with a tb_device
 * table and a tb_call_log table. The constructor opens the file through the inner
 * DatabaseOpenHelper, which builds the version-5 schema for a new file or runs stepwise upgrades
 * for an older one. The resulting handle is shared by the table methods until close releases it.
 * Those methods turn DeviceBean and AlarmBean objects into bound SQL through execSqlWithArgs, and
 * they read rows back through rawQuery and the private read helpers. When
 * AppFlags.isEncryptionEnabled is set, names, GIDs, user names and passwords pass through
 * StringUtils.encrypt on write and StringUtils.decrypt on read, and GID or name lookups encrypt
 * their key first so it is compared in stored form.
 */
package com.taltalia.bell.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taltalia.bell.common.AppFlags;
import com.taltalia.bell.entity.AlarmBean;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.core.util.Logger;
import com.taltalia.core.util.StringUtils;

import java.util.ArrayList;

/**
 * 设备数据库信息类
 */
public class BellDatabase {

	/**
	 * 数据库
	 */
	private SQLiteDatabase database = null;
	
	/* 构造方法 -------------------------- start */

	/**
	 * 构造函数，创建和打开一个数据库
	 * @param context 上下文
	 */
	public BellDatabase(Context context) {
		
		// The helper must exist before the database is requested. getWritableDatabase opens or
		// creates Bell.db and, through SQLiteOpenHelper, runs onCreate for a new file or onUpgrade
		// when the stored version is below 5, so the schema is current before any table method
		// runs.
		this.helper = new DatabaseOpenHelper(context);
		// This one writable handle serves every query and update in the class until close sets it
		// to null.
		this.database = helper.getWritableDatabase();
		
	}
	
	/* 构造方法 -------------------------- end */
	
	/* ABC数据库操作接口 -------------------------- start */
	
	/**
	 * 执行sql语句
	 * @param sql sql语句
	 */
	public void execSql(String sql) {
		
		
		// Runs a statement with no bound values; clearCallLogs is its caller here. After close the
		// field is null, so a call here throws NullPointerException.
		database.execSQL(sql);
	}
	
	/**
	 * 执行sql语句
	 * @param sql sql语句
	 * @param bindArgs 绑定参数
	 */
	public void execSqlWithArgs(String sql, Object[] bindArgs) {
		
		
		// The parameterized writes in this class pass through here. bindArgs are bound in order to
		// the ? placeholders, so the array length and order must match the statement text.
		database.execSQL(sql, bindArgs);
	}
	
	/**
	 * 查询sql语句
	 * @param sql sql语句
	 * @param selectionArgs 绑定参数
	 * @return 结果集
	 */
	public Cursor rawQuery(String sql,String[] selectionArgs)
	{
		
		
		// The returned Cursor stays open. Each caller in this class closes it after reading, and
		// outside callers carry the same duty.
		return database.rawQuery(sql, selectionArgs);
	}
	
	/**
	 * 关闭数据库
	 */
	public void close() {

		// Each handle is closed and then set to null, so a second call, such as the one from
		// finalize after an explicit close, finds nothing left to do.
		if (this.database != null) {
			
			this.database.close();
			
			this.database = null;
		}

		// The helper is closed after the database handle it produced.
		if (this.helper != null) {
			
			this.helper.close();
			
			this.helper = null;
		}
	}
	
	/* ABC数据库操作接口 -------------------------- end */
	
	@Override
	protected void finalize() throws Throwable {
		
		// Releases the handles if the owner never called close. Because close nulls its fields,
		// running it again here does nothing further.
		close();
		
		super.finalize();
		
	}
	
	/* 数据库辅助类 -------------------------- start */
	
	/**
	 * 数据库辅助类
	 */
	private DatabaseOpenHelper helper = null;
	
	/**
	 * 从版本1升级到版本2，通道号
	 * @param db 数据库
	 */
	private void upgradeToVersion2(SQLiteDatabase db) {
        // Adds the channel column to tb_call_log. An SQLException is logged and swallowed, so
        // onUpgrade goes on to the next step even if the column was not added.
        try {
            Logger.info("onUpgrade()");
            db.execSQL("alter table tb_call_log add column _channelId integer;");
        } catch (SQLException ex) {
        	Logger.error("Exception upgrading from version 1 to version 2");
        }
    }
	
	/**
	 * 从版本2到版本3，告警历史增加了接听/拒绝时间
	 * @param db 数据库
	 */

	private void upgradeToVersion3(SQLiteDatabase db) {
		// Adds the accept/refuse time column as text. Like the other steps, it logs and swallows
		// SQLException rather than stopping the upgrade.
		try {
			Logger.info("onUpgrade()");
			db.execSQL("alter table tb_call_log add column _accept_or_refuse_time varchar2(32);");
		} catch (SQLException ex) {
			Logger.error("Exception upgrading from version 2 to version 3");
		}
	}

	/**
	 * 从版本3升级到版本4，设备表新增预留字段
	 * @param db 数据库
	 */

	private void upgradeToVersion4(SQLiteDatabase db) {
		// The three device columns are added in this order. If one statement throws, the later
		// ones in this block are skipped and only the error is logged.
		try {
			Logger.info ("onUpgrade()");
			db.execSQL ("alter table tb_device add column _reserve2 varchar2(32);");
			db.execSQL ("alter table tb_device add column _reserve3 integer;");
			db.execSQL ("alter table tb_device add column _reserve4 integer;");
		} catch (SQLException ex) {
			Logger.error ("Exception upgrading from version 3 to version 4");
		}
	}

	/**
	 * 告警历史新增字段：用户名，密码，预留字段
	 */
	public void addCallLogColumns(SQLiteDatabase database) {
		// Unlike the upgradeToVersion methods, this has no try block of its own, so an
		// SQLException reaches the caller. onUpgrade wraps each call, and a failure on one
		// statement leaves the following columns unadded. The five columns match the tail of
		// tb_call_log in onCreate.
		database.execSQL ("alter table tb_call_log add column _username varchar2(32);");
		database.execSQL ("alter table tb_call_log add column _passwd varchar2(32);");
		database.execSQL ("alter table tb_call_log add column _reserve1 varchar2(32);");
		database.execSQL ("alter table tb_call_log add column _reserve2 varchar2(32);");
		database.execSQL ("alter table tb_call_log add column _reserve3 integer;");
	}

	/**
	 * 从版本4升级到版本5，设备表新增推送开关状态字段
	 * @param db 数据库
	 */

	private void upgradeToVersion5(SQLiteDatabase db) {
		try {
			Logger.info ("onUpgrade()");
			// The declared type long gives the column numeric affinity in SQLite. onCreate
			// declares the same column for new installs.
			db.execSQL ("alter table tb_device add column _switch_status long;");
		} catch (SQLException ex) {
			Logger.error ("Exception upgrading from version 4 to version 5");
		}
	}
	
	/**
	 * Helper bound to Bell.db at schema version 5. It is an inner class so that onUpgrade can call
	 * the outer instance's upgrade steps. onCreate builds the full version-5 layout at once, while
	 * onUpgrade replays the per-version steps for older files.
	 */
	public class DatabaseOpenHelper extends SQLiteOpenHelper {
		
		public DatabaseOpenHelper(Context context)
		{
			// SQLiteOpenHelper compares this 5 with the version stored in the file. Raising the
			// number is what makes onUpgrade run, and onUpgrade then needs a branch for the new
			// value.
			super(context, "Bell.db", null, 5);
		}

		/**
		 * Runs only for a new file. Both tables already hold every column the upgrade steps add,
		 * so a fresh install never passes through onUpgrade. The readers look up columns by name,
		 * so column order here does not matter to them.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			
			/* create table for device */
			db.execSQL(
				"CREATE TABLE IF NOT EXISTS "
				+"[tb_device] ("
				+"[_id] INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"[_name] VARCHAR2(32),"
				+"[_gid] VARCHAR2(32),"
				+"[_ip] VARCHAR2(64),"
				+"[_port] INTEGER,"
				+"[_username] VARCHAR2(32),"
				+"[_passwd] VARCHAR2(32),"
				+"[_channels] INTEGER,"
				+"[_alarmSW] INTEGER,"
				+"[_alarmCount] INTEGER,"
				+"[_validation] INTEGER,"
				+"[_status] INTEGER,"
				+"[_version] VARCHAR2(8),"
				+"[_type] VARCHAR2(8),"
				+"[_descrip] VARCHAR2(128),"
				+"[_reserve1] VARCHAR2(32),"
				+"[_delay_time] VARCHAR2(32),"
				+"[_seekbar_position] INTEGER,"
				+"[_unlock_time] LONG,"
				+"[_reserve2] VARCHAR2(32),"
				+"[_reserve3] INTEGER,"
				+"[_reserve4] INTEGER,"
				+"[_switch_status] LONG "
				+")");

			/* create table for alarms */
			db.execSQL(
				"CREATE TABLE IF NOT EXISTS "
				+"[tb_call_log] ("
				+"[_id] INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"[_name] VARCHAR2(32),"
				+"[_gid] VARCHAR2(32),"
				+"[_date] VARCHAR2(32),"
				+"[_is_call_in] INTEGER, "
				+"[_is_refuse] INTEGER,"
				+"[_file_name] VARCHAR2(32), "
				+"[_channelId] INTEGER, "
				+ "[_accept_or_refuse_time] VARCHAR2(32), "
				+ "[_username] VARCHAR2(32), "
				+ "[_passwd] VARCHAR2(32), "
				+ "[_reserve1] VARCHAR2(32), "
				+ "[_reserve2] VARCHAR2(32), "
				+ "[_reserve3] INTEGER)"
				);
		}

		/**
		 * Picks the steps by target version, then by starting version, and applies them oldest
		 * first. Trace for 1 to 5: the version 2 and 3 steps run, then the version 4 device
		 * columns plus addCallLogColumns, then version 5. From 4 to 5 no inner branch matches, so
		 * only upgradeToVersion5 runs.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// With the constructor's version 5, only the last branch is taken. The branches for 2,
			// 3 and 4 serve a helper built with that lower version.
			if (2 == newVersion) {
				// 版本2：告警历史增加通道号
				upgradeToVersion2(db);
			} else if(3 == newVersion) {
				if(1 == oldVersion) {
					upgradeToVersion2(db);
				}
				upgradeToVersion3(db);
			} else if(4 == newVersion) {
				if(1 == oldVersion){
					upgradeToVersion2(db);
					upgradeToVersion3(db);
				} else if(2 == oldVersion){
					upgradeToVersion3(db);
				}
				// This try catches an SQLException from addCallLogColumns, whose statements are
				// not guarded. upgradeToVersion4 already catches its own.
				try {
					Logger.info("onUpgrade()");
					upgradeToVersion4(db);
					addCallLogColumns(db);
				} catch (SQLException ex) {
					Logger.error("Exception upgrading from version 3 to version 4");
				}
			} else if(5 == newVersion) {
				if(1 == oldVersion){
					upgradeToVersion2(db);
					upgradeToVersion3(db);
					try {
						Logger.info("onUpgrade()");
						upgradeToVersion4(db);
						addCallLogColumns(db);
					} catch (SQLException ex) {
						Logger.error("Exception upgrading from version 3 to version 4");
					}
				} else if(2 == oldVersion){
                    upgradeToVersion3(db);
					try {
						Logger.info("onUpgrade()");
						upgradeToVersion4(db);
						addCallLogColumns(db);
					} catch (SQLException ex) {
						Logger.error("Exception upgrading from version 3 to version 4");
					}
                } else if(3 == oldVersion){
					try {
						Logger.info("onUpgrade()");
						upgradeToVersion4(db);
						addCallLogColumns(db);
					} catch (SQLException ex) {
						Logger.error("Exception upgrading from version 3 to version 4");
					}
				}
				// Runs for each starting version under a target of 5, after whatever earlier steps
				// the old version needed.
				upgradeToVersion5(db);
			}
			
		}
		
	}
	
	/* 数据库辅助类 -------------------------- end */
	
	/* 数据表操作方法 -------------------------- start */
	
	/* 设备 -------------------------- start */
	
	/**
	 * 从查询到的cursor中读取设备基本数据
	 * @param device 返回的设备信息
	 * @param cursor 查询到的cursor
	 */
	private void readDevice(DeviceBean device, Cursor cursor) {
		// Columns are found by name with getColumnIndexOrThrow, so the cursor must select every
		// tb_device column, as select * does; a missing column throws IllegalArgumentException.
		// _id is read as an int and turned into text, so an id of 7 becomes "7", the form that
		// updateDevice and deleteDevice bind back.
		device.setDeviceId(String.valueOf(cursor.getInt (cursor.getColumnIndexOrThrow("_id"))));
		
		device.setDeviceName(cursor.getString(cursor.getColumnIndexOrThrow("_name")));
		
		device.setGid(cursor.getString(cursor.getColumnIndexOrThrow("_gid")));
		
		device.setIp(cursor.getString(cursor.getColumnIndexOrThrow("_ip")));
		
		device.setPort(cursor.getInt(cursor.getColumnIndexOrThrow("_port")));

		device.setUserName(cursor.getString(cursor.getColumnIndexOrThrow("_username")));

		device.setPassword(cursor.getString(cursor.getColumnIndexOrThrow("_passwd")));
		
		device.setChannelBits(cursor.getInt(cursor.getColumnIndexOrThrow("_channels")));
		
		device.setPushSetting(cursor.getInt(cursor.getColumnIndexOrThrow("_alarmSW")));

		device.setAlarmCount(cursor.getInt(cursor.getColumnIndexOrThrow("_alarmCount")));
		
		// Only a stored 1 maps to true. insertDevice, updateDevice and updateValidation write 1 or
		// 0.
		device.setValidation((cursor.getInt(cursor.getColumnIndexOrThrow("_validation")) == 1));
		
		device.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("_status")));
		
		device.setVersion(cursor.getString(cursor.getColumnIndexOrThrow("_version")));
		
		device.setType(cursor.getInt(cursor.getColumnIndexOrThrow("_type")));
		
		device.setDescrip(cursor.getString(cursor.getColumnIndexOrThrow("_descrip")));
		
		// _reserve1 carries the current channel, and updateReserve1 writes the same column.
		device.setCurrentChannel(cursor.getInt(cursor.getColumnIndexOrThrow("_reserve1")));

		device.setDelayTime(cursor.getString(cursor.getColumnIndexOrThrow("_delay_time")));

		// _seekbar_position is declared INTEGER but is read as text here, while getSeekbarPosition
		// parses it back to an int.
		device.setSeekbarPosition(cursor.getString(cursor.getColumnIndexOrThrow("_seekbar_position")));

		device.setUnlockTime(cursor.getString(cursor.getColumnIndexOrThrow("_unlock_time")));

		device.setReserve2(cursor.getInt(cursor.getColumnIndexOrThrow("_reserve2")));

		// _reserve3 holds the lock number. updateReserve3 writes it as an int, and it is read back
		// as text.
		device.setLockNum(cursor.getString(cursor.getColumnIndexOrThrow("_reserve3")));

		device.setReserve4(cursor.getString(cursor.getColumnIndexOrThrow("_reserve4")));
		// Read as a long to match the long passed to updateSwitchStatus.
		device.setSwitchStatus(cursor.getLong(cursor.getColumnIndexOrThrow("_switch_status")));
	}

	/**
	 * 从查询到的cursor中读取设备基本数据，并解密名称、GID、用户名和密码
	 * @param device 返回的设备信息
	 * @param cursor 查询到的cursor
	 */
	private void readDeviceDecrypted(DeviceBean device, Cursor cursor) {
		// Uses the same column-to-field mapping as readDevice. Only _name, _gid, _username and
		// _passwd pass through StringUtils.decrypt, mirroring the four fields that insertDevice
		// and updateDevice encrypt. The other columns are stored as given in both modes.
		device.setDeviceId(String.valueOf(cursor.getInt (cursor.getColumnIndexOrThrow("_id"))));
		// The logged name is the stored form, read before decrypt is applied.
		Logger.info("device id:" + cursor.getInt (cursor.getColumnIndexOrThrow("_id")) + "device name:" + cursor.getString(cursor.getColumnIndexOrThrow("_name")));
		device.setDeviceName(StringUtils.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("_name"))));
		
		device.setGid (StringUtils.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("_gid"))));
		
		device.setIp(cursor.getString(cursor.getColumnIndexOrThrow("_ip")));
		
		device.setPort(cursor.getInt(cursor.getColumnIndexOrThrow("_port")));
		
		device.setUserName(StringUtils.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("_username"))));

		device.setPassword(StringUtils.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("_passwd"))));
		
		device.setChannelBits(cursor.getInt(cursor.getColumnIndexOrThrow("_channels")));
		
		device.setPushSetting(cursor.getInt(cursor.getColumnIndexOrThrow("_alarmSW")));
		
		device.setAlarmCount(cursor.getInt(cursor.getColumnIndexOrThrow("_alarmCount")));

		cursor.getColumnIndexOrThrow("_validation");

		cursor.getInt(cursor.getColumnIndexOrThrow("_validation"));

		device.setValidation((cursor.getInt(cursor.getColumnIndexOrThrow("_validation")) == 1));
		
		device.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("_status")));
		
		device.setVersion(cursor.getString(cursor.getColumnIndexOrThrow("_version")));
		
		device.setType(cursor.getInt(cursor.getColumnIndexOrThrow("_type")));
		
		device.setDescrip(cursor.getString(cursor.getColumnIndexOrThrow("_descrip")));
		
        device.setCurrentChannel(cursor.getInt(cursor.getColumnIndexOrThrow("_reserve1")));

		device.setDelayTime(cursor.getString(cursor.getColumnIndexOrThrow("_delay_time")));

		device.setSeekbarPosition(cursor.getString(cursor.getColumnIndexOrThrow("_seekbar_position")));

		device.setUnlockTime(cursor.getString(cursor.getColumnIndexOrThrow("_unlock_time")));

		device.setReserve2(cursor.getInt(cursor.getColumnIndexOrThrow("_reserve2")));

		device.setLockNum(cursor.getString(cursor.getColumnIndexOrThrow("_reserve3")));

		device.setReserve4(cursor.getString(cursor.getColumnIndexOrThrow("_reserve4")));
		device.setSwitchStatus(cursor.getLong(cursor.getColumnIndexOrThrow("_switch_status")));
	}

    /**
     * 返回指定ID的设备信息
     * @param database 数据库
     * @param key 设备ID
     * @param type 查询方式：查询方式。1：根据设备ID查询；2：根据设备GID查询；3：根据设备名称查询
     * @return 设备信息
     */
    public DeviceBean findDevice(BellDatabase database, String key, int type) {
        // Stays null when no row matches or when type is not 1, 2 or 3.
        DeviceBean device = null;

        // Queries the database argument, not this instance, so the caller chooses which open
        // BellDatabase answers.
        switch(type){
        case 1://根据设备ID查询
            // _id is never encrypted, so the key is bound as given in both modes.
            device = database.queryDeviceBean("select * from tb_device where _id=?", new String[]{key});
            break;
        case 2://根据设备GID查询
            if(AppFlags.isEncryptionEnabled){
				// The key goes through the same StringUtils.encrypt call that insertDevice applied
				// to _gid, so the comparison is made against the stored form.
				device = database.queryDeviceBean("select * from tb_device where _gid=?", new String[]{StringUtils.encrypt(key)});
            }else{
				device = database.queryDeviceBean("select * from tb_device where _gid=?", new String[]{key});
            }
            break;
        case 3://根据设备名称查询
            if(AppFlags.isEncryptionEnabled){
				// Names are encrypted on insert in this mode, so the search key is encrypted the
				// same way before matching _name.
				device = database.queryDeviceBean("select * from tb_device where _name=?", new String[]{StringUtils.encrypt(key)});
            }else{
				device = database.queryDeviceBean("select * from tb_device where _name=?", new String[]{key});
            }
            break;
        }

        return device;
    }

    /**
     * 返回查询到的设备信息
     * @param sql sql文
     * @param selectionArgs 绑定参数
     * @return 设备信息
     */
    private DeviceBean queryDeviceBean(String sql, String[] selectionArgs) {

		DeviceBean device = null;

		Cursor cursor = this.rawQuery(sql, selectionArgs);

		// Only the first matching row is read. Further rows are ignored, and when there is no row
		// the method returns null.
		if (cursor.moveToNext()) {

			device = new DeviceBean();

			// The flag is read on each call, so the read path follows the current setting, not the
			// one in force when the row was written.
			if (AppFlags.isEncryptionEnabled) {
				readDeviceDecrypted (device, cursor);
			} else {
				readDevice(device, cursor);
			}
		}

		cursor.close();

		return device;
	}

	/**
	 * 返回查询到的设备信息
	 * @param devices 查询到的设备信息
	 * @return 设备信息
	 */
	public ArrayList<DeviceBean> loadDevices(ArrayList<DeviceBean> devices) {

		// A list from the caller is reused and filled in place. Because queryDevices clears it
		// first, a list holding 3 stale devices ends up with only the current table rows.
		if(devices == null)
		{
			devices = new ArrayList<>();
		}

		// No where clause and no arguments, so every row of tb_device is returned.
		queryDevices(devices, "select * from tb_device", null);
		
		return devices;
	}

	/**
	 * 插入设备到数据库
	 * @param device 设备信息
	 */
	public void insertDevice(DeviceBean device) {

		// Encryption mode encrypts the name, GID, user name and password before binding. Every
		// other value goes in as given.
		if(AppFlags.isEncryptionEnabled){
			Logger.info("encrypt device name:" + StringUtils.encrypt (device.getDeviceName()));

			// _id is bound as null so the AUTOINCREMENT primary key assigns a new id. The 23
			// values must stay in the same order as the 23 listed columns, with getCurrentChannel
			// going to _reserve1 and getLockNum to _reserve3, the columns readDevice reads them
			// from.
			execSqlWithArgs("insert into tb_device " +
							"(_id,_name,_gid,_ip,_port," +
							"_username,_passwd,_channels,_alarmSW," +
							"_alarmCount,_validation," +
							"_status,_version,_type," +
							"_descrip,_reserve1,_delay_time,_seekbar_position,_unlock_time,_reserve2,_reserve3,_reserve4," +
							"_switch_status) " +
							"values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
					,
					new Object[] {
							null,
							StringUtils.encrypt(device.getDeviceName()),
							StringUtils.encrypt(device.getGid()),
							device.getIp(),
							device.getPort(),
							StringUtils.encrypt(device.getUserName()),
							StringUtils.encrypt(device.getPassword()),
							device.getChannelBits(),
							device.getPushSetting(),
							device.getAlarmCount(),
							(device.isValidation() ? 1 : 0),
							device.getStatus(),
							device.getVersion(),
							device.getType(),
							device.getDescrip(),
							device.getCurrentChannel(),
							device.getDelayTime (),
							device.getSeekbarPosition (),
							device.getUnlockTime (),
							device.getReserve2 (),
							device.getLockNum(),
							device.getReserve4 (),
							device.getSwitchStatus ()
					}
			);
		}else{
			// The plain-mode counterpart of the statement above. Values are stored as given, so
			// readDevice can return them unchanged.
			execSqlWithArgs("insert into tb_device " +
							"(_id,_name,_gid,_ip,_port," +
							"_username,_passwd,_channels,_alarmSW," +
							"_alarmCount,_validation," +
							"_status,_version,_type," +
							"_descrip,_reserve1,_delay_time,_seekbar_position,_unlock_time,_reserve2,_reserve3,_reserve4," +
							"_switch_status) " +
							"values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] {
							null,
							device.getDeviceName(),
							device.getGid(),
							device.getIp(),
							device.getPort(),
							device.getUserName(),
							device.getPassword(),
							device.getChannelBits(),
							device.getPushSetting(),
							device.getAlarmCount(),
							(device.isValidation() ? 1 : 0),
							device.getStatus(),
							device.getVersion(),
							device.getType(),
							device.getDescrip(),
							device.getCurrentChannel(),
							device.getDelayTime (),
							device.getSeekbarPosition (),
							device.getUnlockTime (),
							device.getReserve2 (),
							device.getLockNum(),
							device.getReserve4 (),
							device.getSwitchStatus ()
					});
		}
	}

	/**
	 * 修改数据库设备信息
	 * @param device 设备信息
	 */
	public void updateDevice(DeviceBean device) {

		// The row is matched by _id, so the bean must carry the id assigned on insert, as
		// findDevice or loadDevices supply. An id with no row updates nothing.
		if(AppFlags.isEncryptionEnabled){
			// Every column except _id is overwritten. device.getDeviceId() is bound last to match "where
			// _id=?".
			execSqlWithArgs(
					"update tb_device set _name=?,_gid=?,_ip=?,_port=?,_username=?,_passwd=?,_channels=?," +
							"_alarmSW=?,_alarmCount=?,_validation=?,_status=?,_version=?,_type=?,_descrip=?,"  +
							"_reserve1=?,_delay_time=?,_seekbar_position=?,_unlock_time=?,_reserve2=?,_reserve3=?,_reserve4=?," +
							"_switch_status=? where _id=?"
					,
					new Object[] {
							StringUtils.encrypt(device.getDeviceName()),
							StringUtils.encrypt(device.getGid()),
							device.getIp(),
							device.getPort(),
							StringUtils.encrypt(device.getUserName()),
							StringUtils.encrypt(device.getPassword()),
							device.getChannelBits(),
							device.getPushSetting(),
							device.getAlarmCount(),
							(device.isValidation() ? 1 : 0),
							device.getStatus(),
							device.getVersion(),
							device.getType(),
							device.getDescrip(),
							device.getCurrentChannel(),
							device.getDelayTime (),
							device.getSeekbarPosition (),
							device.getUnlockTime (),
							device.getReserve2 (),
							device.getLockNum(),
							device.getReserve4 (),
                            device.getSwitchStatus (),
							device.getDeviceId()
					}
			);
		}else{
			// Uses the same 23 bindings as the encrypted branch, with names and credentials left
			// as given.
			execSqlWithArgs(

					"update tb_device set " +
							"_name=?," +
							"_gid=?," +
							"_ip=?," +
							"_port=?," +
							"_username=?," +
							"_passwd=?," +
							"_channels=?," +
							"_alarmSW=?," +
							"_alarmCount=?," +
							"_validation=?," +
							"_status=?," +
							"_version=?," +
							"_type=?," +
							"_descrip=?,"  +
                            "_reserve1=?," +
							"_delay_time=?," +
							"_seekbar_position=?," +
							"_unlock_time=?," +
							"_reserve2=?," +
							"_reserve3=?," +
							"_reserve4=?," +
							"_switch_status=?" +
							" where _id=?",
					new Object[] {
							device.getDeviceName(),
							device.getGid(),
							device.getIp(),
							device.getPort(),
							device.getUserName(),
							device.getPassword(),
							device.getChannelBits(),
							device.getPushSetting(),
							device.getAlarmCount(),
							(device.isValidation() ? 1 : 0),
							device.getStatus(),
							device.getVersion(),
							device.getType(),
							device.getDescrip(),
							device.getCurrentChannel(),
							device.getDelayTime (),
							device.getSeekbarPosition (),
							device.getUnlockTime (),
							device.getReserve2 (),
							device.getLockNum(),
							device.getReserve4 (),
                            device.getSwitchStatus (),
							device.getDeviceId()
					});
		}
	}
	
	/**
	 * 修改设备密码
	 * @param device 设备
	 * @param newPassword 新密码
	 */
	public void updateDevicePassword(DeviceBean device, String newPassword) {

		// The row is found by GID, so in encryption mode both the new password and the GID key are
		// encrypted. The rest of the row is untouched.
		if(AppFlags.isEncryptionEnabled){
			execSqlWithArgs("update tb_device set _passwd=? where _gid=?",
					new Object[] {
							StringUtils.encrypt(newPassword),
							StringUtils.encrypt(device.getGid ())
					});
		}else{
			execSqlWithArgs("update tb_device set _passwd=? where _gid=?",
					new Object[] {
							newPassword ,
							device.getGid()
					});
		}
	}

	/**
	 * 修改设备推送开关状态
	 * @param gid 设备GID
	 * @param switch_status 设备推送开关状态
	 */
	public void updateSwitchStatus(String gid, long switch_status) {

		// Only the GID key is encrypted. The status is stored as a plain number in both modes.
		if(AppFlags.isEncryptionEnabled){
			execSqlWithArgs("update tb_device set _switch_status=? where _gid=?",
					new Object[] {
							switch_status,
							StringUtils.encrypt(gid)
					});
		}else{
			execSqlWithArgs("update tb_device set _switch_status=? where _gid=?",
					new Object[] {
							switch_status,
							gid
					});
		}
	}

	/**
	 * 查询设备延迟时间
	 * @param gid 设备GID
	 */
	public String getDelayTime(String gid) {

		Cursor cursor = null;
		// "0" is the result when no device has this GID or when its _delay_time is NULL. Otherwise
		// the stored text is returned unchanged, from the first matching row.
		String delayTime = "0";
		if(AppFlags.isEncryptionEnabled){
			cursor = this.rawQuery("select _delay_time from tb_device where _gid=?", new String[]{StringUtils.encrypt(gid)});
		}else{
			cursor = this.rawQuery("select _delay_time from tb_device where _gid=?", new String[]{gid});
		}
		if (cursor.moveToNext()) {
			delayTime = cursor.getString(cursor.getColumnIndexOrThrow("_delay_time"));
			if(delayTime == null){
				delayTime = "0";
			}
		}
		cursor.close();
		return delayTime;
	}

	/**
	 * 修改设备延迟时间
	 * @param gid 设备GID，delaytime 延迟时间档位
	 */
	public void updateDelayTime(String gid, String delaytime) {

		// The delay value is stored as given. Only the GID used for matching is encrypted.
		if(AppFlags.isEncryptionEnabled){
			execSqlWithArgs("update tb_device set _delay_time=? where _gid=?",
					new Object[] {
							delaytime,
							StringUtils.encrypt(gid)
					});
		}else{
			execSqlWithArgs("update tb_device set _delay_time=? where _gid=?",
					new Object[] {
							delaytime,
							gid
					});
		}
	}

	/**
	 * 修改seekbar滑动位置
	 * @param gid 设备GID
	 * @param position 滑动位置
	 */
	public void updateSeekbarPosition(String gid, int position) {

		// An int goes into the INTEGER _seekbar_position column, which readDevice and
		// getSeekbarPosition read back as text.
		if(AppFlags.isEncryptionEnabled){
			execSqlWithArgs("update tb_device set _seekbar_position=? where _gid=?",
					new Object[] {
							position,
							StringUtils.encrypt(gid)
					});
		}else{
			execSqlWithArgs("update tb_device set _seekbar_position=? where _gid=?",
					new Object[] {
							position,
							gid
					});
		}
	}

	/**
	 * 查询seekbar滑动位置
	 * @param gid 设备GID
	 */
	public int getSeekbarPosition(String gid) {

		Cursor cursor = null;
		// Defaults to 0 when no row matches or the column is NULL.
		int seekbarPosition = 0;
		if(AppFlags.isEncryptionEnabled){
			cursor = this.rawQuery("select _seekbar_position from tb_device where _gid=?", new String[]{StringUtils.encrypt(gid)});
		}else{
			cursor = this.rawQuery("select _seekbar_position from tb_device where _gid=?", new String[]{gid});
		}
		if (cursor.moveToNext()) {
			if(cursor.getString(cursor.getColumnIndexOrThrow("_seekbar_position")) != null){
				// The value is fetched as text and parsed, so a stored 4 comes back as "4" and
				// then as 4. Text that is not a whole number makes parseInt throw
				// NumberFormatException.
				seekbarPosition = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("_seekbar_position")));
			}
		}
		cursor.close();
		return seekbarPosition;
	}
	
	/**
	 * 查询设备
	 * @param devices 设备
	 * @param sql sql文
	 * @param selectionArgs 绑定参数
	 */
	public void queryDevices(ArrayList<DeviceBean> devices, String sql, String[] selectionArgs)
	{
		// Any query may be passed, but it must select every column readDevice reads, or
		// getColumnIndexOrThrow throws.
		Cursor cursor = this.rawQuery(sql, selectionArgs);
		
		// The list is emptied only after rawQuery returns, so if the query itself throws, the
		// caller's list keeps its old contents.
		devices.clear();

		while (cursor.moveToNext()) {

			DeviceBean device = new DeviceBean();

			// The choice is made per row, so every row in one call is read the same way.
			if (AppFlags.isEncryptionEnabled) {
				readDeviceDecrypted (device, cursor);
			} else {
				readDevice(device, cursor);
			}

			/* 添加一个设备到集合中 */
			devices.add(device);
		}
		
		cursor.close();

	}
	
	/**
	 * 删除设备
	 * @param deviceId 设备ID
	 */
	public void deleteDevice(String deviceId) {
		
		// Matches the plain _id, so no encryption branch is needed, and an unknown id deletes
		// nothing. Call-log rows for the device are left in tb_call_log.
		execSqlWithArgs("delete from tb_device where _id=?",
				new Object[] {
				deviceId
		});
	}

	/**
	 * 修改数据库设备侦测开关
	 * @param gid 设备GID
	 * @param sw 侦测开关
	 */
	public void updateAlarmSwitch(String gid, int sw) {

		// Writes into _alarmSW, the column that readDevice passes to setPushSetting.
		if(AppFlags.isEncryptionEnabled){
			execSqlWithArgs("update tb_device set _alarmSW=? where _gid=?",
					new Object[] {
							sw,
							StringUtils.encrypt(gid)
					});
		}else{
			execSqlWithArgs("update tb_device set _alarmSW=? where _gid=?",
					new Object[] {
							sw,
							gid
					});
		}
	}
	
	/**
	 * 修改数据库设备软硬件版本号
	 * @param gid 设备GID
	 * @param swver 软件版本号
	 * @param hwver 硬件版本号
	 */
	public void updateVersion(String gid, String swver, String hwver) {

		// The software and hardware versions are joined with a comma into one _version value, so
		// "1.2" and "A3" become "1.2,A3". A null part becomes the text "null" through string
		// concatenation.
		if(AppFlags.isEncryptionEnabled){
			execSqlWithArgs("update tb_device set _version=? where _gid=?",
					new Object[] {
							swver+","+hwver,
							StringUtils.encrypt(gid)
					});
		}else{
			execSqlWithArgs("update tb_device set _version=? where _gid=?",
					new Object[] {
							swver+","+hwver ,
							gid
					});
		}
	}

	/**
	 * 修改数据库设备预留字段3
	 * @param gid 设备GID
	 * @param lockNum 预留字段3的值
	 */
	public void updateReserve3(String gid, int lockNum) {

		// lockNum is written as an int into _reserve3, and readDevice passes that column to
		// setLockNum as text.
		if(AppFlags.isEncryptionEnabled){
			execSqlWithArgs("update tb_device set _reserve3=? where _gid=?",
					new Object[] {
							lockNum,
							StringUtils.encrypt(gid)
					});
		}else{
			execSqlWithArgs("update tb_device set _reserve3=? where _gid=?",
					new Object[] {
							lockNum,
							gid
					});
		}
		
	}

	/**
	 * 修改数据库设备预留字段1
	 * @param gid 设备GID
	 * @param channel 预留字段1的值
	 */
	public void updateReserve1(String gid, int channel) {

		// The channel goes into _reserve1, which readDevice reads back as the current channel.
		if(AppFlags.isEncryptionEnabled){
			execSqlWithArgs("update tb_device set _reserve1=? where _gid=?",
					new Object[] {
							channel,
							StringUtils.encrypt(gid)
					});
		}else{
			execSqlWithArgs("update tb_device set _reserve1=? where _gid=?",
					new Object[] {
							channel,
							gid
					});
		}
	}

	/**
	 * 修改数据库设备列表通道数量
	 * @param deviceId 设备ID
	 * @param channels 通道数量
	 */
	public void updateChannels(String deviceId, int channels) {
		
		// Keyed by _id, which is stored as given, so one statement serves both modes.
		execSqlWithArgs("update tb_device set _channels=? where _id=?",
				new Object[] {
				channels, 
				deviceId
		});
	}

	/**
	 * 修改数据库设备校验方式
	 * @param deviceId 设备ID
	 * @param flag 是否校验
	 */
	public void updateValidation(String deviceId, boolean flag) {

		// Stored as 1 or 0, and readDevice treats only 1 as true.
		execSqlWithArgs("update tb_device set _validation=? where _id=?",
				new Object[] {
				(flag ? 1 : 0), 
				deviceId
		});
	}

	/**
	 * 修改设备类型
	 * @param deviceId 设备ID
	 * @param type 设备类型
	 */
	public void updateType(String deviceId, int type) {
		
		// The int type is written to the _type column, which is declared as text, and readDevice
		// reads it back with getInt.
		execSqlWithArgs("update tb_device set _type=? where _id=?",
				new Object[] {
				type, 
				deviceId
		});
	}

	/**
	 * 修改数据库设备告警数量
	 * @param gid 设备GID
	 * @param alarmCount 设备告警数量
	 */
	public void updateAlarmCount(String gid, int alarmCount) {

		// Sets the count outright rather than adding to it. The GID key is encrypted in encryption
		// mode.
		if(AppFlags.isEncryptionEnabled){
			execSqlWithArgs("update tb_device set _alarmCount=? where _gid=?",
					new Object[] {
							alarmCount,
							StringUtils.encrypt(gid)
					});
		}else{
			execSqlWithArgs("update tb_device set _alarmCount=? where _gid=?",
					new Object[] {
							alarmCount,
							gid
					});
		}
	}
	
	/**
	 * 设置设备描述
	 * @param gid 设备GID
	 * @param description 设备描述
	 */
	public void updateDescription(String gid, String description){
		
		// The GID is matched against _gid, and it is encrypted in encryption mode like the other
		// GID keys.
		if(AppFlags.isEncryptionEnabled){
			// The description is stored as given in both modes, and both read helpers read
			// _descrip without decrypting.
			execSqlWithArgs("update tb_device set _descrip=? where _gid=?",
					new Object[]{
							description,
							StringUtils.encrypt(gid)
					});
		}else{
			execSqlWithArgs("update tb_device set _descrip=? where _gid=?",
					new Object[]{
							description,
							gid
					});
		}
	}
	
	/* 设备 -------------------------- end */

	/* 告警历史 -------------------------- start */
	
	/**
	 * 从查询到的cursor中读取告警历史
	 * @param alarm 返回的告警历史
	 * @param cursor 查询到的cursor
	 */
	private void readCallLog(AlarmBean alarm, Cursor cursor) {
		
		// Columns are looked up by name, so the cursor must carry every column of the version-5
		// layout; a missing one throws IllegalArgumentException.
		alarm.setAlarmId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));

		alarm.setDeviceName(cursor.getString(cursor.getColumnIndexOrThrow("_name")));

		alarm.setGid(cursor.getString(cursor.getColumnIndexOrThrow("_gid")));

		alarm.setDate(cursor.getString(cursor.getColumnIndexOrThrow("_date")));

		alarm.setIsCallIn(cursor.getInt(cursor.getColumnIndexOrThrow("_is_call_in")));

		alarm.setIsRefuse(cursor.getInt(cursor.getColumnIndexOrThrow("_is_refuse")));

		alarm.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("_file_name")));

		alarm.setChannel(cursor.getInt(cursor.getColumnIndexOrThrow("_channelId")));

		// The column is declared as text. updateCallLogAcceptTime stores a number as decimal text,
		// which getLong reads back as a number.
		alarm.setAcceptOrRefuseTime(cursor.getLong(cursor.getColumnIndexOrThrow("_accept_or_refuse_time")));

		alarm.setUserName(cursor.getString(cursor.getColumnIndexOrThrow("_username")));

		alarm.setPassword(cursor.getString(cursor.getColumnIndexOrThrow("_passwd")));

		// _reserve1 carries the alarm type, the same column that findCallLogs filters on.
		alarm.setAlarmType(cursor.getString(cursor.getColumnIndexOrThrow("_reserve1")));

		alarm.setReserve2(cursor.getString(cursor.getColumnIndexOrThrow("_reserve2")));

		alarm.setReserve3(cursor.getString(cursor.getColumnIndexOrThrow("_reserve3")));
	}

	/**
	 * 从查询到的cursor中读取告警历史，并解密名称、GID、用户名和密码
	 * @param alarm 返回的告警历史
	 * @param cursor 查询到的cursor
	 */
	private void readCallLogDecrypted(AlarmBean alarm, Cursor cursor) {
		
		// Decrypts _name, _gid, _username and _passwd, matching what insertCallLog encrypts in
		// encryption mode.
		alarm.setAlarmId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));

		alarm.setDeviceName(StringUtils.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("_name"))));

		alarm.setGid(StringUtils.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("_gid"))));

		// Date, flags, file name, channel and alarm type are read as stored, so filters on date or
		// type work the same way in both modes.
		alarm.setDate(cursor.getString(cursor.getColumnIndexOrThrow("_date")));

		alarm.setIsCallIn(cursor.getInt(cursor.getColumnIndexOrThrow("_is_call_in")));

		alarm.setIsRefuse(cursor.getInt(cursor.getColumnIndexOrThrow("_is_refuse")));

		alarm.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("_file_name")));

		alarm.setChannel(cursor.getInt(cursor.getColumnIndexOrThrow("_channelId")));

		alarm.setAcceptOrRefuseTime(cursor.getLong(cursor.getColumnIndexOrThrow("_accept_or_refuse_time")));

		alarm.setUserName(StringUtils.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("_username"))));

		alarm.setPassword(StringUtils.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("_passwd"))));

		alarm.setAlarmType(cursor.getString(cursor.getColumnIndexOrThrow("_reserve1")));

		alarm.setReserve2(cursor.getString(cursor.getColumnIndexOrThrow("_reserve2")));

		alarm.setReserve3(cursor.getString(cursor.getColumnIndexOrThrow("_reserve3")));
	}
	
	/**
	 * 插入告警历史到数据库
	 * @param alarm 告警历史
	 */
	public void insertCallLog(AlarmBean alarm) {
		// _id is bound as null so AUTOINCREMENT assigns the key. The 14 values follow the order of
		// the column list, with the alarm type going into _reserve1.
		if(AppFlags.isEncryptionEnabled){
			execSqlWithArgs("insert into tb_call_log " +
							"(_id,_name,_gid,_date,_is_call_in,_is_refuse,_file_name,_channelId," +
							"_accept_or_refuse_time,_username,_passwd,_reserve1,_reserve2,_reserve3) " +
							"values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] {
							null,
							StringUtils.encrypt(alarm.getDeviceName()),
							StringUtils.encrypt(alarm.getGid()),
							alarm.getDate(),
							alarm.getIsCallIn(),
							alarm.getIsRefuse(),
							alarm.getFileName(),
							alarm.getChannel(),
							alarm.getAcceptOrRefuseTime (),
							StringUtils.encrypt(alarm.getUserName()),
							StringUtils.encrypt(alarm.getPassword ()),
							alarm.getAlarmType(),
							alarm.getReserve2(),
							alarm.getReserve3()
					});    
		}else{
			// Plain mode stores each value exactly as the bean returns it.
			execSqlWithArgs("insert into tb_call_log " +
							"(_id,_name,_gid,_date,_is_call_in,_is_refuse,_file_name,_channelId," +
							"_accept_or_refuse_time,_username,_passwd,_reserve1,_reserve2,_reserve3) " +
							"values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
					,
					new Object[] {
							null,
							alarm.getDeviceName(),
							alarm.getGid(),
							alarm.getDate(),
							alarm.getIsCallIn(),
							alarm.getIsRefuse(),
							alarm.getFileName(),
							alarm.getChannel(),
							alarm.getAcceptOrRefuseTime (),
							alarm.getUserName(),
							alarm.getPassword (),
							alarm.getAlarmType(),
							alarm.getReserve2(),
							alarm.getReserve3()
					});
		}
	}
	
	/**
	 * 返回查询到的告警历史信息
	 * @return 告警历史信息
	 */
	public ArrayList<AlarmBean> loadCallLogs() {
		
		// A new list is built on each call, unlike loadDevices, which can refill a list passed in
		// by the caller.
		ArrayList<AlarmBean> alarms = new ArrayList<AlarmBean>();
		
		queryCallLogs(alarms, "select * from tb_call_log", null);
		
		return alarms;
	}
	
	/**
	 * 查询告警历史
	 * @param alarms 告警历史
	 * @param sql sql文
	 * @param selectionArgs 绑定参数
	 */
	public void queryCallLogs(ArrayList<AlarmBean> alarms, String sql, String[] selectionArgs) {

		Cursor cursor = this.rawQuery(sql, selectionArgs);
		
		// The list is cleared after the query succeeds, so an exception from rawQuery leaves the
		// caller's list as it was.
		alarms.clear();

		while (cursor.moveToNext()) {

			AlarmBean alarm = new AlarmBean();
			
			// The flag is checked per row, matching the device readers.
			if(AppFlags.isEncryptionEnabled){
				readCallLogDecrypted(alarm, cursor);
			}else{
				readCallLog(alarm, cursor);
			}

			alarms.add(alarm);
		}
		
		cursor.close(); 
	}
	
	/**
	 * 查询告警历史
	 * @param gid 设备GID
	 * @param channel 通道
	 * @param alarmType 告警类型
	 * @param logDate 告警日期
	 * @return 告警历史
	 */
	public ArrayList<AlarmBean> findCallLogs(String gid, String channel, String alarmType, String logDate){
		// All four conditions must hold. Only the GID is encrypted, because channel, alarm type
		// and date are stored as given. An empty list means no row matched.
		ArrayList<AlarmBean> alarms = new ArrayList<>();
		
		if(AppFlags.isEncryptionEnabled){
			queryCallLogs(alarms, "select * from tb_call_log where _gid=? and _channelId=? and _reserve1=? and _date=?",
					new String[]{
							StringUtils.encrypt(gid),
							channel,
							alarmType,
							logDate
					});
		}else{
			queryCallLogs(alarms, "select * from tb_call_log where _gid=? and _channelId=? and _reserve1=? and _date=?",
					new String[]{
							gid,
							channel,
							alarmType,
							logDate
					});
		}
		
		return alarms;
	}
	
	/**
	 * 修改数据库告警历史接听/拒绝状态
	 * @param callLogId 告警历史ID
	 * @param refuse 接听/拒绝状态
	 */
	public void updateCallLogRefuse(int callLogId, int refuse) {
		
		// Matches the numeric _id, and neither value is encrypted, so there is no mode branch.
		execSqlWithArgs("update tb_call_log set _is_refuse=? where _id=?",
				new Object[] {
				refuse, 
				callLogId
		});
	}
	
	/**
	 * 修改数据库中告警历史接听时间
	 * @param callLogId 告警历史ID
	 * @param acceptTime 接听时间
	 */
	public void updateCallLogAcceptTime(int callLogId, long acceptTime) {
		
		// The time is bound as its decimal text, so 1500 becomes "1500". This suits the
		// text-declared column, and readCallLog reads it back with getLong.
		execSqlWithArgs("update tb_call_log set _accept_or_refuse_time=? where _id=?",
				new Object[] {
				acceptTime+"",
				callLogId
		});
	}
	
	/**
	 * 删除数据库告警历史
	 * @param deleteKey 告警历史ID或日期
	 * @param deleteType 删除方式：1按ID删除，4按日期删除
	 */
	public void deleteCallLog(String deleteKey, int deleteType){
		
		// Only types 1 and 4 do anything; any other value returns without deleting. Type 4 removes
		// every row whose _date equals the key exactly, so the key must be in the stored date
		// format.
		switch(deleteType){
		case 1:
			execSqlWithArgs("delete from tb_call_log where _id=?",
					new Object[] {
					deleteKey
			});
			break;
		case 4:
			execSqlWithArgs("delete from tb_call_log where _date=?",
					new Object[] {
					deleteKey
			});
			break;
		}
	}
	
	/**
	 * 删除数据库告警历史
	 */
	public void clearCallLogs() {
		
		// where 1=1 matches every row, so the table is emptied while its schema stays in place.
		execSql("delete from tb_call_log where 1=1");
	}

	/**
	 * 清空告警历史中存放的用户名与密码
	 */
	public void clearCallLogCredentials() {
		// Every call-log row gets an empty user name, and the password follows in a second
		// statement, so the two columns are cleared as separate changes. The empty string is
		// stored directly, without passing through encrypt.
		execSqlWithArgs ("update tb_call_log set _username=?",
				new Object[] {
						""
				});
		execSqlWithArgs ("update tb_call_log set _passwd=?",
				new Object[] {
						""
				});
	}
	
	/* 告警历史 -------------------------- end */
	
	/* 数据表操作方法 -------------------------- end */
	
	
}
