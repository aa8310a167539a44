/*
 * Holds seven string fields for one VOD item, each with a getter and setter, plus a toString that
 * joins all seven with "|" in field order. The fields have no access modifier, so code in the same
 * package can set them directly.
 */
package net.ixrolin.radio.model;

public class VOD {
	
	
	String VOD_CD;
	String VOD_TITLE;
	String VOD_IMG_URL;
	String VOD_OP_NM;
	String VOD_PD_NM;
	String VOD_RUN_TIME;
	String VC_NM;
	
	

	/**
	 * Callers must pass values in this position order.
	 */
	public VOD(String cd, String title, String img_url, String op_name, String pd_name, String run_time, 
			String vc_name) {
		this.VOD_CD = cd;
		this.VOD_TITLE = title;
		this.VOD_IMG_URL = img_url;
		this.VOD_OP_NM = op_name;
		this.VOD_PD_NM = pd_name;
		this.VOD_RUN_TIME = run_time;
		this.VC_NM = vc_name;
	}
	
	public String getVOD_CD() {
		return VOD_CD;
	}
	public void setVOD_CD(String vOD_CD) {
		VOD_CD = vOD_CD;
	}
	public String getVOD_TITLE() {
		return VOD_TITLE;
	}
	public void setVOD_TITLE(String vOD_TITLE) {
		VOD_TITLE = vOD_TITLE;
	}
	public String getVOD_IMG_URL() {
		return VOD_IMG_URL;
	}
	public void setVOD_IMG_URL(String vOD_IMG_URL) {
		VOD_IMG_URL = vOD_IMG_URL;
	}
	public String getVOD_OP_NM() {
		return VOD_OP_NM;
	}
	public void setVOD_OP_NM(String vOD_OP_NM) {
		VOD_OP_NM = vOD_OP_NM;
	}
	public String getVOD_PD_NM() {
		return VOD_PD_NM;
	}
	public void setVOD_PD_NM(String vOD_PD_NM) {
		VOD_PD_NM = vOD_PD_NM;
	}
	public String getVOD_RUN_TIME() {
		return VOD_RUN_TIME;
	}
	public void setVOD_RUN_TIME(String vOD_RUN_TIME) {
		VOD_RUN_TIME = vOD_RUN_TIME;
	}
	public String getVC_NM() {
		return VC_NM;
	}
	public void setVC_NM(String vC_NM) {
		VC_NM = vC_NM;
	}
    
    /**
     * A null field prints as "null", and a "|" inside any value is not escaped, so splitting the
     * result on "|" can yield more than seven parts. The trailing + "" does not change the result.
     */
    @Override
    public String toString() {
        return VOD_CD+"|" + VOD_TITLE +"|" + VOD_IMG_URL + "|" +
                VOD_OP_NM + "|" + VOD_PD_NM + "|" + VOD_RUN_TIME + "|" +
                VC_NM + "";
    }

}
