/*
 * Bmob record matched by changid in DataManager.checkState, which reads state, runstate and
 * showadspersion; defaults are an empty id, runstate true, state false and zero. Plain getters and
 * setters wrap each private field.
 */
package com.data.bean;

import cn.bmob.v3.BmobObject;

public class StateBean extends BmobObject{

	private String changid ="";
	private boolean runstate =true;
	private boolean state =false;
	private int showadspersion =0;
	
	
			
	public String getChangid() {
	return changid;
}
public void setChangid(String changid) {
	this.changid = changid;
}
public boolean isRunstate() {
	return runstate;
}
public void setRunstate(boolean runstate) {
	this.runstate = runstate;
}
public boolean isState() {
	return state;
}
public void setState(boolean state) {
	this.state = state;
}
public int getShowadspersion() {
	return showadspersion;
}
public void setShowadspersion(int showadspersion) {
	this.showadspersion = showadspersion;
}



	
	
}
