package cn.xiaoneng.activity;

import android.app.Activity;

/**
 * The screen of the input bar's plus-menu item that picks a picture from the gallery to send it
 * (ChatFunction.targetActivity). Nothing starts it yet.
 */
public class ShowAlbumActivity extends Activity {
}
