/*
 * Holds seven string fields for one banner, among them an image URL, a link URL and an order
 * value, each with a getter and setter.
 */
package net.ixrolin.radio.model;

public class Banner {

    private String NB_ID;
    private String CC_CD;
    private String NB_NM;
    private String NB_IMG_URL;
    private String NB_LINK_URL;
    private String NB_ORDER;
    private String NB_ETC_DESC;
    
    /**
     * Arguments are assigned by position in field order. Because all seven are strings, swapping
     * two arguments compiles but stores values in the wrong fields. NB_ORDER is a string, so
     * comparing it as text puts "10" before "9".
     */
    public Banner(String nbid, String cc_cd, String nb_nm, String nb_img_url,
    		String nb_link_url, String nb_order, String nb_etc){
    	NB_ID = nbid; 
    	CC_CD = cc_cd;
    	NB_NM = nb_nm;
    	NB_IMG_URL = nb_img_url;
    	NB_LINK_URL = nb_link_url;
    	NB_ORDER = nb_order;
    	NB_ETC_DESC = nb_etc;
    }
    
	public String getNB_ID() {
		return NB_ID;
	}
	public void setNB_ID(String nB_ID) {
		NB_ID = nB_ID;
	}
	public String getCC_CD() {
		return CC_CD;
	}
	public void setCC_CD(String cC_CD) {
		CC_CD = cC_CD;
	}
	public String getNB_NM() {
		return NB_NM;
	}
	public void setNB_NM(String nB_NM) {
		NB_NM = nB_NM;
	}
	public String getNB_IMG_URL() {
		return NB_IMG_URL;
	}
	public void setNB_IMG_URL(String nB_IMG_URL) {
		NB_IMG_URL = nB_IMG_URL;
	}
	public String getNB_LINK_URL() {
		return NB_LINK_URL;
	}
	public void setNB_LINK_URL(String nB_LINK_URL) {
		NB_LINK_URL = nB_LINK_URL;
	}
	public String getNB_ORDER() {
		return NB_ORDER;
	}
	public void setNB_ORDER(String nB_ORDER) {
		NB_ORDER = nB_ORDER;
	}
	public String getNB_ETC_DESC() {
		return NB_ETC_DESC;
	}
	public void setNB_ETC_DESC(String nB_ETC_DESC) {
		NB_ETC_DESC = nB_ETC_DESC;
	} 
    
    
}
