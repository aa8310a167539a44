/*
 * Holds six strings and one boolean for a program entry. The strings have get/set pairs, and the
 * boolean is read through isPlayingNow and written through setPlayingNow, following JavaBeans
 * naming for boolean properties. Nothing here derives the boolean from the date and time fields,
 * so whoever builds the object decides it and must call setPlayingNow when it changes.
 */
package net.ixrolin.radio.model;

public class Radio {
	
	private String CC_CD;
	private String CR_CD;
	private String CR_PROGRAM_NM;
	private String EC_DATE;
	private String EC_TIME;
	private String REAL_TIME;
	private boolean isPlayingNow;
	
	
	/**
	 * The six strings share one type, so arguments given in the wrong position compile and land in
	 * the wrong fields.
	 */
	public Radio(String cc_cd, String cr_cd, String cr_name, String ec_date, String ec_time, String real_time, boolean playing_now){
		CC_CD = cc_cd;
		CR_CD = cr_cd;
		CR_PROGRAM_NM = cr_name;
		EC_DATE = ec_date;
		EC_TIME = ec_time;
		REAL_TIME = real_time;
		isPlayingNow = playing_now;
	}


	public String getCC_CD() {
		return CC_CD;
	}


	public void setCC_CD(String cC_CD) {
		CC_CD = cC_CD;
	}


	public String getCR_CD() {
		return CR_CD;
	}


	public void setCR_CD(String cR_CD) {
		CR_CD = cR_CD;
	}


	public String getCR_PROGRAM_NM() {
		return CR_PROGRAM_NM;
	}


	public void setCR_PROGRAM_NM(String cR_PROGRAM_NM) {
		CR_PROGRAM_NM = cR_PROGRAM_NM;
	}


	public String getEC_DATE() {
		return EC_DATE;
	}


	public void setEC_DATE(String eC_DATE) {
		EC_DATE = eC_DATE;
	}


	public String getEC_TIME() {
		return EC_TIME;
	}


	public void setEC_TIME(String eC_TIME) {
		EC_TIME = eC_TIME;
	}


	public String getREAL_TIME() {
		return REAL_TIME;
	}


	public void setREAL_TIME(String rEAL_TIME) {
		REAL_TIME = rEAL_TIME;
	}

	public boolean isPlayingNow() {
		return isPlayingNow;
	}


	/**
	 * The parameter shadows the field, so the this qualifier is required. Without it the
	 * assignment would change only the parameter.
	 */
	public void setPlayingNow(boolean isPlayingNow) {
		this.isPlayingNow = isPlayingNow;
	}

}
