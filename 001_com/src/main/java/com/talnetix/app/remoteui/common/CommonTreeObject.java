/*
 * Tags a tree node's payload with a type code and a display name, which toString returns so tree
 * labels show the name. CommonTreeRenderer picks icons by the type and casts the payload to match
 * it.
 */
package com.talnetix.app.remoteui.common;

public class CommonTreeObject {

	public static final int LINE_SETTING = 1;
	public static final int TR_PROFILE = 2;
	public static final int SECTION_HEADING = 3;
	
	private int type;
	private Object userObject;
	private String name;
	
	public CommonTreeObject(int type, Object userObject, String name){
		this.type = type;
		this.userObject = userObject;
		this.name = name;
	}
	
	public String toString(){
		return name;
	}
	
	public String getName() {
		return name;
	}
	public int getType() {
		return type;
	}
	public Object getUserObject() {
		return userObject;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public void setUserObject(Object userObject) {
		this.userObject = userObject;
	}
	
}
