/*
 * Describes one focus item with an id, image, link, description, type, an int resId and a
 * local-load flag; the single declared constructor is the only way to create one, and every
 * accessor reads or writes its field directly.
 */
package com.obnelia.yuerdashi.model;

public class FocusModel{
	private int adId;
    private String adImg;
    private String adUrl;
    private String adDesction;
    private int adType;
    private int resId;
    private boolean isLoadLocal;
    
    
    /**
     * Sets everything except adId and adImg, which stay 0 and null until setAdId and setAdImg are
     * called; the flag read by isLoadLocal is written here or later by setIsLoadLocal.
     */
    public FocusModel(String adUrl, String adDesction, int adType, int resId,
			boolean isLoadLocal) {
		this.adUrl = adUrl;
		this.adDesction = adDesction;
		this.adType = adType;
		this.resId = resId;
		this.isLoadLocal = isLoadLocal;
	}
    

	public int getAdId() {
		return adId;
	}


	public void setAdId(int adId) {
		this.adId = adId;
	}


	public String getAdImg() {
		return adImg;
	}


	public void setAdImg(String adImg) {
		this.adImg = adImg;
	}


	public String getAdUrl() {
		return adUrl;
	}


	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}


	public String getAdDesction() {
		return adDesction;
	}


	public void setAdDesction(String adDesction) {
		this.adDesction = adDesction;
	}


	public int getAdType() {
		return adType;
	}


	public void setAdType(int adType) {
		this.adType = adType;
	}


	public int getResId() {
		return resId;
	}


	public void setResId(int resId) {
		this.resId = resId;
	}


	public boolean isLoadLocal() {
		return isLoadLocal;
	}


	public void setIsLoadLocal(boolean isLoadLocal) {
		this.isLoadLocal = isLoadLocal;
	}

}
