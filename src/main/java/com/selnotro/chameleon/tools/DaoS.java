/*
 * Wraps the reads and writes of the alarm_info and fyry_info tables in alarm.db. All instances
 * share one static DBHelper, so getInstance and the public constructor reach the same connection.
 * Reads go through it without locking, while writes other than deleteAlarm synchronize on the
 * file_Lock string. The three insert methods instead open the file through the caller's Context on
 * a connection of their own and close it afterwards. SQL failures inside a transaction are printed
 * and swallowed, so callers learn of them only through missing rows.
 */
package com.selnotro.chameleon.tools;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DaoS {
	public static String Lock = "dblock";
	/**
	 * A string literal is interned, so every synchronized block on file_Lock shares one
	 * process-wide monitor, whichever DaoS instance runs it.
	 */
	public static String file_Lock = "fileLock";
	private static final String DATABASE_NAME = "alarm.db";
	/**
	 * Static and created once, by the first constructor call, using that call's context; contexts
	 * passed later are ignored.
	 */
	private static DBHelper dbHelper = null;
	private static DaoS daos=null;
	public DaoS(Context context) {
		if (dbHelper == null) {
			dbHelper = new DBHelper(context);
		}
	}
	/**
	 * Lazily creates one shared instance; it differs from directly constructed instances only as
	 * an object, since the helper is static.
	 */
	public static DaoS getInstance(Context context){
		if(daos==null){
			daos=new DaoS(context);
		}
		return daos;
	}
	public void insertAlarm(AlarmHistoryBean alarmHistory,Context context){
		synchronized (file_Lock) {
			// This write opens the file directly instead of going through dbHelper, so it runs on
			// a separate connection, closed once the write ends.
			SQLiteDatabase database = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			database.beginTransaction();
			try {
				System.out.println("insert data");
				String sql = "insert into alarm_info (content,alarmtime,isvibrate,url,ids,type) values(?,?,?,?,?,?)";
				String bindArgs[] = new String[6];
				bindArgs[0] = alarmHistory.getContent();
				bindArgs[1] = alarmHistory.getAlarmtime();
				bindArgs[2] = alarmHistory.getIsvibrate();
				bindArgs[3] = alarmHistory.getUrl();
				bindArgs[4] = alarmHistory.getIds();
				bindArgs[5] = alarmHistory.getType();
				database.execSQL(sql, bindArgs);
				// Reached only if the insert succeeded; otherwise endTransaction rolls the insert
				// back.
				database.setTransactionSuccessful();
			} catch (SQLException e) {

				e.printStackTrace();
			} finally {
				database.endTransaction();
				database.close();
			}
		}
	}
	public List<AlarmHistoryBean> getalarm(String ids) {
		List<AlarmHistoryBean> list = new ArrayList<AlarmHistoryBean>();
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			String sql = "select content,alarmtime,isvibrate,url,ids,type from alarm_info where ids=?";
			Cursor cursor = database.rawQuery(sql, new String[] {ids });
			// Rows come back in database order; an unmatched ids value yields an empty list, not
			// null.
			while (cursor.moveToNext()) {
				AlarmHistoryBean alarm = new AlarmHistoryBean(cursor.getString(1), cursor.getString(0),
						cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5));
				list.add(alarm);
			}
			cursor.close();
		return list;
	}
	public List<AlarmHistoryBean> getalarmList() {
		List<AlarmHistoryBean> list = new ArrayList<AlarmHistoryBean>();
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			String sql = "select content,alarmtime,isvibrate,url,ids,type from alarm_info";
			Cursor cursor = database.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				AlarmHistoryBean alarm = new AlarmHistoryBean(cursor.getString(1), cursor.getString(0),
						cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5));
				list.add(alarm);
			}
			cursor.close();
		return list;
	}
	/**
	 * Updates every row whose ids matches, binding the new values in placeholder order with ids
	 * last for the where clause; the ids column itself is never changed here.
	 */
	public void updateAlarm(AlarmHistoryBean alarm) {
		synchronized (file_Lock) {
			String sql = "update alarm_info set  content=?,alarmtime=?,isvibrate=?,url=?,type=? where ids=?";
			String bindArgs[] = new String[6];
			bindArgs[0] = alarm.getContent();
			bindArgs[1] = alarm.getAlarmtime();
			bindArgs[2] = alarm.getIsvibrate();
			bindArgs[3] = alarm.getUrl();
			bindArgs[4] = alarm.getType();
			bindArgs[5] = alarm.getIds();
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			database.beginTransaction();
			try {
				database.execSQL(sql, bindArgs);
				database.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				// The connection belongs to dbHelper, so it is left open for later calls.
				database.endTransaction();
			}
		}
	}
	public boolean isHasAlarm(String ids) {
		boolean flag = true;
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			String sql = "select count(*)  from alarm_info where ids = ?";
			// count(*) always yields one row, so moveToFirst succeeds even with no match and
			// getInt then reads 0.
			Cursor cursor = database.rawQuery(sql, new String[] {ids });
			cursor.moveToFirst();
			int i = cursor.getInt(0);
			cursor.close();
			if (i == 0)
				flag = false;
		return flag;
	}
	public boolean isHassjhm(String sjhm) {
		boolean flag = true;
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			String sql = "select count(*)  from fyry_info where sjhm = ?";
			Cursor cursor = database.rawQuery(sql, new String[] {sjhm });
			cursor.moveToFirst();
			int i = cursor.getInt(0);
			cursor.close();
			if (i == 0)
				flag = false;
		return flag;
	}
	
	/**
	 * Removes every directory row; getReadableDatabase normally returns the same writable
	 * connection that this delete needs.
	 */
	public void delZy(){
		synchronized (file_Lock) {
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			String sql = "delete from fyry_info";
			database.execSQL(sql);
		}	
	}
	/**
	 * Unlike the other counts, this one holds file_Lock, so it waits for any running write.
	 */
	public boolean isHasZy(String zybm) {
		boolean flag =false;
		synchronized (file_Lock) {
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			String sql = "select count(*)  from fyry_info where zybm = ?";
			Cursor cursor = database.rawQuery(sql, new String[] {zybm });
			cursor.moveToFirst();
			int i = cursor.getInt(0);
			cursor.close();
			if (i != 0)
				flag = true;
		}
		return flag;
	}
	/**
	 * Inserts the whole list in one transaction: an SQLException on any row rolls back every row
	 * of the batch, and an empty list commits nothing.
	 */
	public void insertZys(ArrayList<FyInfoBean> afib,Context context){
		synchronized (file_Lock) {
			SQLiteDatabase database = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			database.beginTransaction();
			try {
				for (int i = 0; i < afib.size(); i++) {
					FyInfoBean fib= afib.get(i);
				String sql = "insert into fyry_info (sjhm,xm,zybm,bmbm,bmmc,fybm,fymc) values(?,?,?,?,?,?,?)";
				String bindArgs[] = new String[7];
				bindArgs[0] = fib.getSjhm();
				bindArgs[1] = fib.getXm();
				bindArgs[2] = fib.getZybm();
				bindArgs[3] = fib.getBmbm();
				bindArgs[4] = fib.getBmmc();
				bindArgs[5] = fib.getFybm();
				bindArgs[6] = fib.getFymc();
				database.execSQL(sql, bindArgs);
				}
				database.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				database.endTransaction();
				database.close();
			}
		}
	}
	public void insertZy(FyInfoBean fyinfo,Context context) {
		synchronized (file_Lock) {
			SQLiteDatabase database = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			database.beginTransaction();
			try {
				String sql = "insert into fyry_info (sjhm,xm,zybm,bmbm,bmmc,fybm,fymc) values(?,?,?,?,?,?,?)";
				String bindArgs[] = new String[7];
				bindArgs[0] = fyinfo.getSjhm();
				bindArgs[1] = fyinfo.getXm();
				bindArgs[2] = fyinfo.getZybm();
				bindArgs[3] = fyinfo.getBmbm();
				bindArgs[4] = fyinfo.getBmmc();
				bindArgs[5] = fyinfo.getFybm();
				bindArgs[6] = fyinfo.getFymc();
				database.execSQL(sql, bindArgs);
				database.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				database.endTransaction();
				database.close();
			}
		}
	}
	/**
	 * zybm appears twice, as a new value and as the where key; because it matches on the bean's
	 * own zybm, a row's zybm never changes through this call.
	 */
	public void updateFyInfo(FyInfoBean fyinfo) {
		synchronized (file_Lock) {
			String sql = "update fyry_info set  sjhm=?,xm=?,zybm=?,bmbm=?,bmmc=?,fybm=?,fymc=? where zybm=?";
			String bindArgs[] = new String[8];
			bindArgs[0] = fyinfo.getSjhm();
			bindArgs[1] = fyinfo.getXm();
			bindArgs[2] = fyinfo.getZybm();
			bindArgs[3] = fyinfo.getBmbm();
			bindArgs[4] = fyinfo.getBmmc();
			bindArgs[5] = fyinfo.getFybm();
			bindArgs[6] = fyinfo.getFymc();
			bindArgs[7] = fyinfo.getZybm();
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			database.beginTransaction();
			try {
				database.execSQL(sql, bindArgs);
				database.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				database.endTransaction();
			}
		}
	}
	/**
	 * Returns every directory row for the exact phone-number string given, in database order, or
	 * an empty list.
	 */
	public List<FyInfoBean> getfyinfo(String sjhm) {
		List<FyInfoBean> list = new ArrayList<FyInfoBean>();
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			String sql = "select sjhm,xm,zybm,bmbm,bmmc,fybm,fymc from fyry_info where sjhm=?";
			Cursor cursor = database.rawQuery(sql, new String[] {sjhm });
			while (cursor.moveToNext()) {
				FyInfoBean finfo = new FyInfoBean(cursor.getString(0), cursor.getString(1),
						cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6));
				list.add(finfo);
			}
			cursor.close();
		return list;
	}
	/**
	 * Closes the shared helper; a later read or write reopens through it, since SQLiteOpenHelper
	 * opens again on the next get call.
	 */
	public void closeDb() {
		dbHelper.close();
	}
	/**
	 * Closes the helper's current connection directly; the helper opens a new one on its next get
	 * call.
	 */
	public void colsedb() {
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		database.close();
	}
	/**
	 * Deletes outside any lock or transaction, matching ids exactly; no match deletes nothing.
	 */
	public void deleteAlarm(String id){
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		database.delete("alarm_info", "ids=?", new String[]{id});
	}
}
