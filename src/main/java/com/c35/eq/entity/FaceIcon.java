/*
 * Mutable pair of a face icon's text name and its integer resource id, set in the constructor and
 * replaceable through setters.
 */
package com.c35.eq.entity;

public class FaceIcon	{	
    private String nameStr;
    private int resourceId;
	public FaceIcon(String nameStr, int resourceId) {
		super();
		this.nameStr = nameStr;
		this.resourceId = resourceId;
	}
	public String getNameStr() {
		return nameStr;
	}
	public void setNameStr(String nameStr) {
		this.nameStr = nameStr;
	}
	public int getResourceId() {
		return resourceId;
	}
	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}
}
