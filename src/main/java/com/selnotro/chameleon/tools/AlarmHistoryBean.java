/*
 * Holds one row of the alarm_info table as six strings. DaoS fills it from query columns, and
 * callers fill it before insertAlarm and updateAlarm. The ids value is the column that those
 * lookups, updates and deletes match on, and no field is checked or converted.
 */
package com.selnotro.chameleon.tools;

public class AlarmHistoryBean {
	private String alarmtime;
	private String url;
	private String isvibrate;
	private String content;
	private String type;
	private String ids;
	
	/**
	 * Parameter order differs from field order; DaoS passes the alarmtime and content columns
	 * each to its own parameter.
	 */
	public AlarmHistoryBean(String alarmtime, String content,
			String isvibrate, String url,String ids, String type){
		super();
		this.alarmtime = alarmtime;
		this.content = content;
		this.isvibrate = isvibrate;
		this.url = url;
		this.type = type;
		this.ids = ids;
	}
	
	/**
	 * Leaves every field null until the setters fill it.
	 */
	public AlarmHistoryBean() {
		super();
	}

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAlarmtime() {
		return alarmtime;
	}

	public void setAlarmtime(String alarmtime) {
		this.alarmtime = alarmtime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIsvibrate() {
		return isvibrate;
	}

	public void setIsvibrate(String isvibrate) {
		this.isvibrate = isvibrate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
}
