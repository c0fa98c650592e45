/*
 * Holds remotely fetched switches and picture records in static fields, filled asynchronously by
 * Bmob queries that need Cocos2dxActivity._SIN to be set before either method is called.
 */
package com.data.bean;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.callatra.wxr.egame.R;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DataManager {

	public static boolean _state =false;
	public static boolean _runstate =true;
	public static int _showpersion =0;
	public static List<PicInfo> _piclist=null;
	
	public static void checkState(){
		
		BmobQuery<StateBean>  query =new BmobQuery<>();
		query.addWhereEqualTo("changid", Cocos2dxActivity._SIN.getString(R.string.changdi));
		query.setLimit(50);
		query.findObjects(Cocos2dxActivity._SIN ,new FindListener<StateBean>() {

			@Override
			public void onError(int code, String msg) {
				// An error clears only _state; _runstate and _showpersion keep their last values.
				_state =false;
			}

			@Override
			public void onSuccess(List<StateBean> list) {
				// Only the first matching record counts; a false runstate closes the activity, and
				// no match restores defaults with 100 for _showpersion.
				if(list.size()>0){
					_state =	list.get(0).isState();
					_runstate =	list.get(0).isRunstate();
					_showpersion = list.get(0).getShowadspersion();
					
					if(!_runstate)
					Cocos2dxActivity._SIN.finish();
				}
				else
					{
					_state =false;
					_runstate=true;
					_showpersion =100;
					}
			}
		});
	}
	
	public static void getDataPic(){
		BmobQuery<PicInfo>  query =new BmobQuery<> ();
		query.setLimit(50);
		query.findObjects(Cocos2dxActivity._SIN ,new FindListener<PicInfo>() {

			@Override
			public void onError(int code, String msg) {
			}

			@Override
			public void onSuccess(List<PicInfo> list) {
				// An empty result or an error keeps any earlier list.
				if(list.size()>0){
					_piclist =	list;
				}
			}
		});
	}
	
	
}
