/*
 * Declares the callbacks for pointer move, rotate and zoom gestures, each taking float values.
 */
package cn.xiaoneng.gesture;

public interface GestureCallback {

	void onPointerMove(float dx, float dy);

	void onPointerRotate(float degrees, float pivotX, float pivotY, float scale);

	void onPointerZoom(float scale, float pivotX, float pivotY);

}
