// Stand-in for the game engine's (Cocos2d-x) activity: only what the app's own code uses.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

	public static Cocos2dxActivity _SIN;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_SIN = this;
	}
}
