/*
 * Cocos2d-x activity that, after the base onCreate, calls DataManager.checkState and then
 * DataManager.getDataPic.
 */
package com.callatra.wxr.egame;

import android.os.Bundle;

import com.data.bean.DataManager;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DataManager.checkState();
		DataManager.getDataPic();
	}
}
