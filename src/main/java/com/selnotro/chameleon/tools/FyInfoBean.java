/*
 * Holds seven strings for one person. MessageService fills it through the seven-argument
 * constructor with the person's three decrypted values plus the department and court values that
 * everyone in that department shares. The setters allow filling it field by field, and nothing is
 * checked.
 */
package com.selnotro.chameleon.tools;

/**
 * One person of the court directory, one row of fyry_info.
 */
public class FyInfoBean {
	/**
	 * sjhm, xm and zybm come from each person record; the last four fields come from that person's
	 * department and court.
	 */
	private String sjhm;
	private String xm;
	private String zybm;
	private String bmbm;
	private String bmmc;
	private String fybm;
	private String fymc;

	/**
	 * This leaves every field null until it is set.
	 */
	public FyInfoBean() {
	}

	/** Arguments in the column order of fyry_info. */
	public FyInfoBean(String sjhm, String xm, String zybm, String bmbm, String bmmc, String fybm, String fymc) {
		this.sjhm = sjhm;
		this.xm = xm;
		this.zybm = zybm;
		this.bmbm = bmbm;
		this.bmmc = bmmc;
		this.fybm = fybm;
		this.fymc = fymc;
	}

	public String getSjhm() {
		return sjhm;
	}

	public void setSjhm(String sjhm) {
		this.sjhm = sjhm;
	}

	public String getXm() {
		return xm;
	}

	public void setXm(String xm) {
		this.xm = xm;
	}

	public String getZybm() {
		return zybm;
	}

	public void setZybm(String zybm) {
		this.zybm = zybm;
	}

	public String getBmbm() {
		return bmbm;
	}

	public void setBmbm(String bmbm) {
		this.bmbm = bmbm;
	}

	public String getBmmc() {
		return bmmc;
	}

	public void setBmmc(String bmmc) {
		this.bmmc = bmmc;
	}

	public String getFybm() {
		return fybm;
	}

	public void setFybm(String fybm) {
		this.fybm = fybm;
	}

	public String getFymc() {
		return fymc;
	}

	public void setFymc(String fymc) {
		this.fymc = fymc;
	}
}
