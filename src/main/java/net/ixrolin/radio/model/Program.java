/*
 * Holds thirteen string values about a channel (the CC_ fields) and a program (the CR_ and EC_
 * fields), each with a getter and setter. Every field starts as null and the constructor
 * overwrites all of them, so a null value afterwards means null was passed in. Values that look
 * like flags or times, such as CR_TALK_JOIN_YN and EC_TIME, stay strings, and callers compare or
 * parse them. The fields have no access modifier, so classes in this package can read or write
 * them without the accessors.
 */
package net.ixrolin.radio.model;

public class Program {
	
	String CC_CD=null;
	String CC_CH_NM=null;
	String CC_ANDROID_URL=null;
	String CC_BG_IMG=null;
	String CR_LOGO_URL=null;
	String CR_LOGO_ALIGN=null;
	String CR_CD=null;
	String CR_PROGRAM_NM=null;
	String CR_OP_NM=null;
	String CR_TALK_JOIN_YN=null;
	String CR_PODCAST_URL=null;
	String EC_TIME=null;
	String EC_END_TIME=null;
	
	/**
	 * The thirteen strings are assigned by position in field order. Because they all share one
	 * type, a misordered call compiles and silently fills the wrong fields. For example, passing
	 * end_time before ec_time swaps EC_TIME and EC_END_TIME.
	 */
	public Program(String cc_cd, String cc_ch_nm, String cc_and_url, String cc_bg,
			String cr_logo, String cr_logo_align, String cr_cd, String cr_nmame, String cr_op,
			String talk_yn, String cr_podcast_url, String ec_time, String end_time){
		CC_CD = cc_cd;
		CC_CH_NM = cc_ch_nm;
		CC_ANDROID_URL = cc_and_url;
		CC_BG_IMG = cc_bg;
		CR_LOGO_URL = cr_logo;
		CR_LOGO_ALIGN = cr_logo_align;
		CR_CD = cr_cd;
		CR_PROGRAM_NM = cr_nmame;
		CR_OP_NM = cr_op;
		CR_TALK_JOIN_YN = talk_yn;
		CR_PODCAST_URL = cr_podcast_url;
		EC_TIME = ec_time;
		EC_END_TIME = end_time;

	}
	public String getCC_CD() {
		return CC_CD;
	}
	public void setCC_CD(String cC_CD) {
		CC_CD = cC_CD;
	}
	public String getCC_CH_NM() {
		return CC_CH_NM;
	}
	public void setCC_CH_NM(String cC_CH_NM) {
		CC_CH_NM = cC_CH_NM;
	}
	public String getCC_ANDROID_URL() {
		return CC_ANDROID_URL;
	}
	public void setCC_ANDROID_URL(String cC_ANDROID_URL) {
		CC_ANDROID_URL = cC_ANDROID_URL;
	}
	public String getCC_BG_IMG() {
		return CC_BG_IMG;
	}
	public void setCC_BG_IMG(String cC_BG_IMG) {
		CC_BG_IMG = cC_BG_IMG;
	}
	public String getCR_LOGO_URL() {
		return CR_LOGO_URL;
	}
	public void setCR_LOGO_URL(String cR_LOGO_URL) {
		CR_LOGO_URL = cR_LOGO_URL;
	}
	public String getCR_LOGO_ALIGN() {
		return CR_LOGO_ALIGN;
	}
	public void setCR_LOGO_ALIGN(String cR_LOGO_ALIGN) {
		CR_LOGO_ALIGN = cR_LOGO_ALIGN;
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
	public String getCR_OP_NM() {
		return CR_OP_NM;
	}
	public void setCR_OP_NM(String cR_OP_NM) {
		CR_OP_NM = cR_OP_NM;
	}
	public String getCR_TALK_JOIN_YN() {
		return CR_TALK_JOIN_YN;
	}
	public void setCR_TALK_JOIN_YN(String cR_TALK_JOIN_YN) {
		CR_TALK_JOIN_YN = cR_TALK_JOIN_YN;
	}
    public String getCR_PODCAST_URL() {
        return CR_PODCAST_URL;
    }
    public void setCR_PODCAST_URL(String cR_PODCAST_URL) {
        CR_PODCAST_URL = cR_PODCAST_URL;
    }
	public String getEC_TIME() {
		return EC_TIME;
	}
	public void setEC_TIME(String eC_TIME) {
		EC_TIME = eC_TIME;
	}

	public String getEC_END_TIME() {
		return EC_END_TIME;
	}
	public void setEC_END_TIME(String eC_END_TIME) {
		EC_END_TIME = eC_END_TIME;
	}
}
