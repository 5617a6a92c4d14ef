package cn.xiaoneng.activity;

import android.app.Activity;

/**
 * The screen of the input bar's plus-menu item that takes a picture with the camera to send it
 * (ChatFunction.targetActivity). Nothing starts it yet.
 */
public class ShowCameraActivity extends Activity {
}
