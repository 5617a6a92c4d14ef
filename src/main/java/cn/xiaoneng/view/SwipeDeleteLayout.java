/*
 * Row layout that slides horizontally to reveal a delete button, which is its second child.
 * onMeasure records that child's width as the maximum scroll. Drags move the content between 0 and
 * that width, and on release the row either locks open or closes, depending on direction and
 * distance. An open row stores itself in MessageListAdapter.openRow and reset clears that
 * reference, so the adapter can close the open row when another gesture starts. A tap within the
 * touch slop closes any open row instead of swiping this one.
 */
package cn.xiaoneng.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import cn.xiaoneng.adapter.MessageListAdapter;

/**
 * 实现侧滑删除效果的自定义控件
 */
public class SwipeDeleteLayout extends LinearLayout {
    /**
     * Static, so it is shared by all rows; a tap with no open row sets it false, and opening by a
     * left swipe sets it true.
     */
    public static boolean isShown = true;
    public static boolean swipeEnabled = false;
    //删除按钮的宽度
    private int deleteWidth;
    /**
     * Last x seen, updated on every move so each delta covers one event.
     */
    private float downX;
    /**
     * Delta of the most recent move; its sign decides the release direction.
     */
    private int lastDeltaX;
    /**
     * X at ACTION_DOWN, used to tell a tap from a swipe.
     */
    private float firstDownX;
    /**
     * System touch slop in pixels, read in the constructor.
     */
    private int touchSlop;
    
    public void reset() {
        // Closes this row and clears the adapter's open-row reference, whichever row it held.
        scrollTo(0, 0);
        MessageListAdapter.openRow = null;
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Children are placed left to right at their measured widths after the superclass layout,
        // so the second child sits past the right edge and appears only by scrolling.
        int childLeft = 0;
        final int count = getChildCount();
        
        for (int i = 0; i < count; i++) {
            final View childView = this.getChildAt(i);
            if (childView.getVisibility() != View.GONE) {
                final int childWidth = childView.getMeasuredWidth();
                childView.layout(childLeft, 0, childLeft + childWidth, childView.getMeasuredHeight());
                childLeft += childWidth;
            }
        }
        
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int count = getChildCount();
        
        for (int i = 0; i < count; i++) {
            final View childView = this.getChildAt(i);
            this.measureChild(childView, widthMeasureSpec, heightMeasureSpec);
            // Child index 1 is taken as the delete button; with fewer than two children
            // deleteWidth stays 0.
            if (i == 1) {
                deleteWidth = getChildAt(i).getMeasuredWidth();
            }
        }
    }
    
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float x = event.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                firstDownX = x;
                Log.e("test0001", "ListItemDelete  ACTION_DOWN isShow= " + isShown);
                break;
            
            case MotionEvent.ACTION_MOVE:
                Log.e("test0001", "ListItemDelete  ACTION_MOVE 01  ");
                lastDeltaX = (int) (downX - x);
                downX = x;
                // Target offset after this move. Example: with deleteWidth 200, scrollX 150 and a
                // delta of 80, the target is 230, which is clamped to 200; a target below 0 closes
                // the row, and exactly 0 or deleteWidth leaves the offset unchanged.
                int scrollX = getScrollX() + lastDeltaX;
                if (scrollX <= 0 || scrollX >= deleteWidth) {
                    if (scrollX > deleteWidth) {
                        scrollTo(deleteWidth, 0);
                        Log.e("test0001", "ListItemDelete  ACTION_MOVE  03" + deleteWidth);
                    } else if (scrollX < 0) {
                        reset();
                        Log.e("test0001", "reSet() ListItemDelete  ACTION_MOVE  04" + deleteWidth);
                    }
                } else {
                    scrollBy(lastDeltaX, 0);
                    Log.e("test0001", "ListItemDelete  ACTION_MOVE  02" + lastDeltaX);
                }
                break;
            
            case MotionEvent.ACTION_UP:
                Log.e("test", "item  ACTION_UP");
                scrollX = getScrollX();
                // A release within touchSlop of the down point counts as a tap; it returns false,
                // leaving the event unconsumed, only when no row was open.
                if (Math.abs(x - firstDownX) < touchSlop) {
                    if (MessageListAdapter.openRow == null) {
                        SwipeDeleteLayout.isShown = false;
                        MessageListAdapter.closeOpenRow();
                        Log.e("test0001", "reSet() ListItemDelete  ACTION_UP  007" + SwipeDeleteLayout.isShown);
                        return false;
                    } else {
                        MessageListAdapter.closeOpenRow();
                        Log.e("test0001", "reSet() ListItemDelete  ACTION_UP  001" + SwipeDeleteLayout.isShown);
                        return true;
                    }
                }
                
                // A positive last delta means the final move went left, toward opening.
                if (lastDeltaX > 0) { // 向左滑
                    // Opening needs more than a quarter of the width; with deleteWidth 200, a
                    // release past 50 opens the row.
                    if (scrollX > deleteWidth / 4) { // 展示删除按钮
                        scrollTo(deleteWidth, 0);
                        Log.e("test0001", "reSet() ListItemDelete  ACTION_UP  002");
                        SwipeDeleteLayout.isShown = true;
                        MessageListAdapter.openRow = SwipeDeleteLayout.this;
                    } else { // 隐藏删除按钮
                        Log.e("test0001", "reSet() ListItemDelete  ACTION_UP 003");
                        reset();
                    }
                } else { // lastDeltaX <= 0 向右滑
                    // After a rightward move the row stays open only above three quarters of the
                    // width, past 150 for a width of 200. closeOpenRow runs before this row is
                    // stored as open.
                    if (scrollX > deleteWidth * 3 / 4) { // 隐藏阈值
                        scrollTo(deleteWidth, 0);
                        MessageListAdapter.closeOpenRow();
                        Log.e("test0001", "reSet() ListItemDelete  ACTION_UP  004");
                        MessageListAdapter.openRow = SwipeDeleteLayout.this;
                    } else {
                        Log.e("test0001", "reSet() ListItemDelete  ACTION_UP 005");
                        MessageListAdapter.closeOpenRow();
                        reset();
                    }
                }
                break;
            
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture closes the open row and snaps this one shut.
                MessageListAdapter.closeOpenRow();
                scrollTo(0, 0);
                Log.e("test0001", "reSet() ListItemDelete  ACTION_CANCEL ");
                break;
            
            default:
                break;
        }
        //process by myself
        return true;
    }
    
    public SwipeDeleteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }
}
