/*
 * Holds one node of a layered structure of branches and employees, with parent id, level, expanded
 * state and child count; each typed constructor fills one payload and sets the other to null.
 */
package com.c35.eq.entity;

import com.c35.eq.server.internal.protobuf.RosterListProtocol.BranchInfoMessage;
import com.c35.eq.server.internal.protobuf.RosterListProtocol.EmployeeInfoMessage;

public class EQStructItem {
	/** 层级结构中的类型，部门或人员*/
	private int type;

	private String id;
	private String parentId;
	private int level;
	private boolean isExpand;
	private BranchInfoMessage branchInfo;
	private EmployeeInfoMessage employeeInfo;
	/**
	 * The constructors leave this at 0; only setChildSize changes it.
	 */
	private int childSize = 0;	
	
	/**
	 * Leaves every field at its default: type 0, null ids, level 0, collapsed, no payload, so
	 * callers must fill it through the setters.
	 */
	public EQStructItem() {
		
	}
	
	/**
	 * Branch node: starts collapsed and has a null employeeInfo, so getEmployeeInfo returns null
	 * for it.
	 */
	public EQStructItem(int type, String id, String parentId, int level,
			BranchInfoMessage branchInfo) {
		this.type = type;
		this.id = id;
		this.parentId = parentId;
		this.level = level;
		this.isExpand = false;
		this.branchInfo = branchInfo;
		this.employeeInfo = null;
	}
	
	/**
	 * Employee node: same as the branch constructor but with branchInfo null instead.
	 */
	public EQStructItem(int type, String id, String parentId, int level,
			EmployeeInfoMessage employeeInfo) {
		this.type = type;
		this.id = id;
		this.parentId = parentId;
		this.level = level;
		this.isExpand = false;
		this.branchInfo = null;
		this.employeeInfo = employeeInfo;
	}
	
	public int getChildSize() {
		return childSize;
	}
	
	public void setChildSize(int childSize) {
		this.childSize = childSize;
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}
	
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	
	public int getLevel() {
		return level;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}
	
	public boolean isExpand() {
		return isExpand;
	}

	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}

	public BranchInfoMessage getBranchInfo() {
		return branchInfo;
	}
	
	public void setBranchInfo(BranchInfoMessage branchInfo) {
		this.branchInfo = branchInfo;
	}

	public EmployeeInfoMessage getEmployeeInfo() {
		return employeeInfo;
	}
	
	public void setEmployeeInfo(EmployeeInfoMessage employeeInfo) {
		this.employeeInfo = employeeInfo;
	}
}
