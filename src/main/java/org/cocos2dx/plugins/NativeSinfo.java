/*
 * Declares native callbacks through which Java reports login results, login state, update
 * signatures, payments, game exit, update progress, native data, device name and battery state to
 * native code, reached through one lazily created shared instance.
 */
package org.cocos2dx.plugins;

public class NativeSinfo {
	static NativeSinfo _instance = null;
	
	/**
	 * The instance is created on the first call and reused after that.
	 */
	static NativeSinfo getInstance() {
		if (_instance == null) {
			_instance = new NativeSinfo();
		}
		return _instance;
	}

	//登录成功 - token -userid
	public native void loginSuccess(String token,String userID, String username);
	//登录失败 - errorcode- errormsg
	public native void loginFailes(int errorcode, String errormsg);
	//登录状态
	public native void loginState(boolean islogin);
	//热更新验证
	public native void updateSing(String Sign);
	//支付成功
	public native void paySucces(String orderId);
	//推出游戏
	public native void endgame(String msg);

	//分段更新进度
	public native void updateRangeSucces();
	public native void updateRangeFail();
	
	
	public native void updateNativeData(String msg, String value);
	
	
	public native void setPhoneName(String phonetype);

	public native void updateBatteryInfo(int level, int state);
}
