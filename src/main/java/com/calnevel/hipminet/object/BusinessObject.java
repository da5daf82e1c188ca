package com.calnevel.hipminet.object;

/**
 * Plain holder pairing a tidBuss value with a display name; both fields are package-visible and
 * can be replaced through the setters.
 */
public class BusinessObject {
	
	String tidBuss, nameBuss;
	public BusinessObject(String tidBuss, String nameBuss){
		this.tidBuss = tidBuss;
		this.nameBuss = nameBuss;
	}
	
	
	
	/**
	 * @return the tidBuss
	 */
	public String getTidBuss() {
		return tidBuss;
	}
	/**
	 * @param tidBuss the tidBuss to set
	 */
	public void setTidBuss(String tidBuss) {
		this.tidBuss = tidBuss;
	}
	/**
	 * @return the nameBuss
	 */
	public String getNameBuss() {
		return nameBuss;
	}
	/**
	 * @param nameBuss the nameBuss to set
	 */
	public void setNameBuss(String nameBuss) {
		this.nameBuss = nameBuss;
	}
	
	

}
