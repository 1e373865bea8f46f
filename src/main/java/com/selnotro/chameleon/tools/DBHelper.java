/*
 * Creates and versions the alarm.db SQLite file behind DaoS, with the alarm_info table for stored
 * alarms and the fyry_info table for the phone-number directory.
 */
package com.selnotro.chameleon.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open of a file created
	 * with a lower version.
	 */
	private static int version = 1;
	private static String DATABASE_NAME = "alarm.db";
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, version);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		createAlarmInfo(db);
		createFyRyInfo(db);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("delete from versioninfo");
		String sql="drop table if exists "+"alarm_info";
		String alarms="drop table if exists "+"fyry_info";
		db.execSQL("delete from versioninfo");
		db.execSQL(sql);
		db.execSQL(alarms);
	    onCreate(db);	
	}
	private void createAlarmInfo(SQLiteDatabase db){
		StringBuilder sql=new StringBuilder();
		sql.append("create table alarm_info(");
		sql.append("_id integer PRIMARY KEY AUTOINCREMENT,");
		// SQLite gives varchar columns text affinity and does not enforce the declared lengths, so
		// longer strings are stored whole.
		sql.append("content varchar(200),");
		sql.append("alarmtime varchar(100),");
		sql.append("isvibrate varchar(100),");
		sql.append("url varchar(100),");
		sql.append("ids varchar(100),");
		sql.append("type varchar(100))");
		db.execSQL(sql.toString());
	}
	private void createFyRyInfo(SQLiteDatabase  db){
		StringBuilder sql=new StringBuilder();
		sql.append("create table fyry_info(");
		sql.append("_id integer PRIMARY KEY AUTOINCREMENT,");
		sql.append("sjhm varchar(200),");
		sql.append("xm varchar(100),");
		sql.append("zybm varchar(100),");
		sql.append("bmbm varchar(100),");
		sql.append("bmmc varchar(100),");
		sql.append("fybm varchar(100),");
		sql.append("fymc varchar(100))");
		db.execSQL(sql.toString());
	}
}
