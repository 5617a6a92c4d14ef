/*
 * Horizontal pager that lays its children side by side and shows one page at a time by scrolling
 * its own content. Touch drags move the scroll offset directly. On release, a fling faster than
 * 600 px/s turns one page; otherwise the view snaps to the nearest page. Every page change goes
 * through scrollToPage, which starts a Scroller animation that computeScroll advances frame by
 * frame, sets currentPage and notifies the OnPageChangedListener. onMeasure re-applies the current
 * page's offset, so a size change keeps the same page in view.
 */
package cn.xiaoneng.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 自定义横向滚动Scroll,实现单页滚动器。
 */
public class MyScrollLayout extends ViewGroup {
    /**
     * Page shown after construction; initView copies it into currentPage.
     */
    private int startPage=0;
    /**
     * Index chosen by the last scrollToPage; onMeasure and the fling checks read it.
     */
    private int currentPage;
    private Scroller scroller;
    /**
     * X of the previous applied touch event, used to compute each move delta.
     */
    private float lastX;
    /**
     * Created on ACTION_DOWN only if absent, and recycled and nulled on UP or CANCEL.
     */
    private VelocityTracker velocityTracker;
    private OnPageChangedListener pageChangeListener;
    
    public void setOnPageChangeListener(OnPageChangedListener listener) {
        pageChangeListener = listener;
    }
    
    public MyScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    
    public MyScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    public MyScrollLayout(Context context) {
        super(context);
        initView(context);
    }
    
    private void initView(Context context) {
        currentPage = startPage;
        scroller = new Scroller(context);
    }
    
    /**
     * 判断是否还能向指定方向滚动（不越过首页和末页）
     *
     * @param dmovedx
     *         - 本次横向移动的距离
     */
    private boolean canScroll(int dmovedx) {
        // Refuses the drag when at or before page 0 and the delta is negative (toward smaller
        // offsets), or at or past the last page's offset and the delta is positive. Example: 3
        // pages of width 400 give a last offset of 800, so at scrollX 800 a delta of +10 is
        // refused.
        boolean success = (getScrollX() <= 0 && dmovedx < 0)
                || (getScrollX() >= (getChildCount() - 1) * getWidth() && dmovedx > 0);
        return !success;
    }
    
    /**
     * 滚动到离当前位置最近的页
     */
    public void snapToNearestPage() {
        int width = getWidth();
        // Adding half a width rounds to the nearest page: at width 400, scrollX 650 gives
        // (650+200)/400 = 2, and scrollX 550 gives 1.
        int page = (getScrollX() + width / 2) / width;
        scrollToPage(page);
    }
    
    /**
     * 滚动到指定页
     *
     * @param page
     */
    public void scrollToPage(int page) {
        // Clamps to valid indices; with no children the min gives -1 and the max lifts it to 0.
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        
        // When already at the target offset, nothing happens and the listener is not called.
        if (getScrollX() != getWidth() * page) {
            final int newX = getWidth() * page;
            int mDelta = newX - getScrollX();
            // The duration equals the distance in pixels, so a 400 px move runs for 400 ms.
            scroller.startScroll(getScrollX(), 0, mDelta, 0, Math.abs(mDelta));
            currentPage = page;
            // The redraw calls computeScroll, which steps the animation.
            invalidate();
            if (pageChangeListener != null) {
                pageChangeListener.onPageChanged(currentPage);
            }
        }
    }
    
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Applies the Scroller's current position and requests another frame until
            // computeScrollOffset reports the animation finished.
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }
    
    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4) {
        // Children are laid out side by side on every pass, so added or resized pages are placed
        // too. GONE children take no space.
        int childLeft = 0;
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View childView = getChildAt(i);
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
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Each child gets this view's own width spec, so every page is as wide as the pager.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
        // Re-pins the offset to the current page after a size change; for example, page 2 at width
        // 500 goes to 1000.
        scrollTo(currentPage * width, 0);
    }
    
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float x = event.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The down event is added to the tracker only when the tracker is created here.
                if (null == velocityTracker) {
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                // Touching during an animation stops it where it is, so the drag continues from
                // the current offset.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastX = x;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // 决定当前的页数
                // 计算滑动的速度
                int velocityX = 0;
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                    // Units of 1000 give pixels per second; a positive value means the finger
                    // moved right.
                    velocityTracker.computeCurrentVelocity(1000);
                    velocityX = (int) velocityTracker.getXVelocity();
                }
                // A fast rightward fling goes to the previous page and a fast leftward one to the
                // next; at the first or last page it falls through to snapping.
                if (velocityX > 600 && currentPage > 0) {
                    // Fling enough to move left
                    scrollToPage(currentPage - 1);
                } else if (velocityX < -600 && currentPage < getChildCount() - 1) {
                    // Fling enough to move right
                    scrollToPage(currentPage + 1);
                } else {
                    snapToNearestPage();
                }
                if (velocityTracker != null) {
                    // Released here so the next gesture starts a new tracker.
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves left, which scrolls toward higher pages.
                int movedX = (int) (lastX - x);
                if (canScroll(movedX)) {
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                    }
                    // lastX moves only when the scroll is applied, so the distance of a refused
                    // move is carried into the next delta.
                    lastX = x;
                    scrollBy(movedX, 0);
                }
                break;
            default:
                break;
        }
        // Consumes every event so the whole gesture stays with this view.
        return true;
    }
}
