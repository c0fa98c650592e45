/*
 * Bmob record pairing an image URL with a second URL, both defaulting to empty strings;
 * DataManager.getDataPic loads these.
 */
package com.data.bean;

import cn.bmob.v3.BmobObject;

public class PicInfo extends BmobObject{


	public String inageurl ="";
	public String conurl ="";
	
	public String getConurl() {
		return conurl;
	}
	public void setConurl(String conurl) {
		this.conurl = conurl;
	}
	public String getInageurl() {
		return inageurl;
	}
	public void setInageurl(String inageurl) {
		this.inageurl = inageurl;
	}	
	
	
}
