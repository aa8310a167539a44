/*
 * Holds one channel entry as six strings (code, name, order, region, use and URL). Only CC_URL
 * lacks a setter, so it keeps the value passed at construction.
 */
package net.ixrolin.radio.model;

public class Channel {
	
	private String CC_CD;
	private String CC_CH_NM;
	private String CC_ORD;
	private String CC_CH_REGION;
	private String CC_APP_USE;
	private String CC_URL;

	
	/**
	 * The six strings are assigned by position, so swapped arguments compile without error. CC_ORD
	 * is text, so sorting on it places "10" ahead of "9".
	 */
	public Channel(String code, String name, String order, String region, String use, String url){
		CC_CD = code;
		
		CC_CH_NM = name;

		CC_ORD = order;

		CC_CH_REGION = region;

		CC_APP_USE = use;
		
		CC_URL = url;
		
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
	
	public String getCC_URL() {
		return CC_URL;
	}
	
	public void setCC_CH_NM(String cC_CH_NM) {
		CC_CH_NM = cC_CH_NM;
	}

	public String getCC_ORD() {
		return CC_ORD;
	}

	public void setCC_ORD(String cC_ORD) {
		CC_ORD = cC_ORD;
	}

	public String getCC_CH_REGION() {
		return CC_CH_REGION;
	}

	public void setCC_CH_REGION(String cC_CH_REGION) {
		CC_CH_REGION = cC_CH_REGION;
	}

	public String getCC_APP_USE() {
		return CC_APP_USE;
	}

	public void setCC_APP_USE(String cC_APP_USE) {
		CC_APP_USE = cC_APP_USE;
	}
	
	
	
}
