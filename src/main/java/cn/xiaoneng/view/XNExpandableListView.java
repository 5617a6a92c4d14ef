/*
 * Expandable list with a pull-to-refresh header, hidden by a negative top padding equal to its
 * measured height. onScroll tracks the first visible item. onTouchEvent starts a drag only while
 * item 0 is visible, then moves through DONE, PULL_To_REFRESH and RELEASE_To_REFRESH as the finger
 * travels, revealing the header by a third of the drag distance. Releasing in RELEASE_To_REFRESH
 * enters REFRESHING and calls the OnRefreshListener, while releasing earlier returns to DONE. Pull
 * handling runs only while refreshEnabled is true, and every event still goes on to
 * ExpandableListView.
 */
package cn.xiaoneng.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 自定义的ListView控件 实现了下拉刷新
 */
public class XNExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    // 实际的padding的距离与界面上偏移距离的比例
    private final static int RATIO = 3;

    /**
     * State codes compared in onTouchEvent and updateHeaderByState; only their distinctness
     * matters.
     */
    private static final int DONE = 3;
    private static final int PULL_To_REFRESH = 1;
    private static final int RELEASE_To_REFRESH = 0;
    private static final int REFRESHING = 2;
    private static final int LOADING = 4;

    private LayoutInflater inflater;

    private LinearLayout headerView;

    private TextView tipText;
    private TextView lastUpdateText;
    private ImageView arrowImage;
    private ImageView progressImage;
    private int headerWidth;
    /**
     * Measured header height: the hiding padding is its negative, and a drag of RATIO times it
     * switches to release-to-refresh.
     */
    private int headerHeight;

    /**
     * Current refresh state, starting at DONE.
     */
    private int state;

    /**
     * 用于保证downY的值在一个完整的touch事件中只被记录一次
     */
    private boolean dragging;

    /**
     * The arrow turns to -180 when the pull passes the threshold and back to 0 when it drops below
     * it; both animations hold their end angle.
     */
    private RotateAnimation rotateUpAnimation;
    private RotateAnimation rotateDownAnimation;

    /**
     * Y where the current drag started; all header padding comes from the distance to it.
     */
    private int downY;

    private OnRefreshListener refreshListener;

    /**
     * Set on entering RELEASE_To_REFRESH so that a later return to PULL_To_REFRESH plays the arrow
     * back; cleared on release.
     */
    private boolean needFlip;

    /**
     * Gate for all pull handling; initHeader sets it false.
     */
    private boolean refreshEnabled;

    /**
     * Updated from onScroll; drags start only while it is 0.
     */
    private int firstVisibleItem;

    public XNExpandableListView(Context context) {
        super(context);
        initHeader(context);
    }

    public XNExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader(context);
    }

    /**
     * 根据当前的状态来更新header
     */
    private void updateHeaderByState() {
        switch (state) {
            case RELEASE_To_REFRESH:
                arrowImage.setVisibility(View.VISIBLE);
                progressImage.setVisibility(View.GONE);
                tipText.setVisibility(View.VISIBLE);
                lastUpdateText.setVisibility(View.VISIBLE);

                arrowImage.clearAnimation();
                // Clears any held rotation before flipping the arrow up.
                arrowImage.startAnimation(rotateUpAnimation);
                tipText.setText("松开刷新");
                break;

            case PULL_To_REFRESH:
                progressImage.setVisibility(View.GONE);
                tipText.setVisibility(View.VISIBLE);
                lastUpdateText.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.VISIBLE);
                // needFlip is set only on entering RELEASE_To_REFRESH, so the arrow turns back
                // only when the pull drops below the threshold; a first pull leaves it unrotated.
                if (needFlip) {
                    needFlip = false;
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(rotateDownAnimation);
                    tipText.setText("下拉刷新");
                } else {
                    tipText.setText("下拉刷新");
                }
                break;

            case REFRESHING:
                // Zero top padding keeps the whole header visible while refreshing.
                headerView.setPadding(0, 0, 0, 0);
                progressImage.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.GONE);
                tipText.setText("正在刷新...");
                lastUpdateText.setVisibility(View.VISIBLE);
                break;

            case DONE:
                // Hides the header again by shifting it up by its full height.
                headerView.setPadding(0, headerHeight * -1, 0, 0);
                progressImage.setVisibility(View.GONE);
                arrowImage.clearAnimation();
                arrowImage.setImageResource(R.drawable.widget_pulldwon_arrow);
                tipText.setText("下拉刷新");
                lastUpdateText.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 初始化 header
     *
     * @param context
     */
    @SuppressLint("InflateParams")
    private void initHeader(Context context) {
        setCacheColorHint(context.getResources().getColor(R.color.transparent));
        // 创建 header
        inflater = LayoutInflater.from(context);
        headerView = (LinearLayout) inflater.inflate(R.layout.pulldown_header, null);
        // 初始化 header 控件
        arrowImage = (ImageView) headerView.findViewById(R.id.up_pull_header_arrow_iv);
        arrowImage.setMinimumWidth(70);
        arrowImage.setMinimumHeight(50);
        progressImage = (ImageView) headerView.findViewById(R.id.up_pull_header_progress_iv);
        tipText = (TextView) headerView.findViewById(R.id.up_pull_header_tip_tv);
        lastUpdateText = (TextView) headerView.findViewById(R.id.up_pull_header_time_tv);

        // 测量 header View 的大小
        measureView(headerView);
        // Measured before the header is attached, because its height is needed for the hiding
        // padding.
        headerHeight = headerView.getMeasuredHeight();
        headerWidth = headerView.getMeasuredWidth();
        // 顶部 padding 设为负的 height，隐藏 header
        headerView.setPadding(0, headerHeight * -1, 0, 0);
        headerView.invalidate();
        // 添加 header 到 ListView
        addHeaderView(headerView, null, false);
        // Registers itself so that onScroll keeps firstVisibleItem current.
        setOnScrollListener(this);
        // 箭头旋转180（从 0 至 -180）
        rotateUpAnimation = new RotateAnimation(0.0F, -180.0F, RotateAnimation.RELATIVE_TO_SELF, 0.5F,
                RotateAnimation.RELATIVE_TO_SELF, 0.5F);
        rotateUpAnimation.setInterpolator(new LinearInterpolator());
        rotateUpAnimation.setDuration(250);
        rotateUpAnimation.setFillAfter(true);
        // 箭头旋转回原位（从 -180 至 0）
        rotateDownAnimation = new RotateAnimation(-180.0F, 0.0F, RotateAnimation.RELATIVE_TO_SELF, 0.5F,
                RotateAnimation.RELATIVE_TO_SELF, 0.5F);
        rotateDownAnimation.setInterpolator(new LinearInterpolator());
        rotateDownAnimation.setDuration(200);
        rotateDownAnimation.setFillAfter(true);
        // 初始化状态为 DONE
        state = DONE;
        // 表示不允许刷新
        refreshEnabled = false;
    }

    /**
     * 测量 header view
     *
     * @param child
     *         - view
     */
    private void measureView(View child) {
        // A header inflated with a null parent may have no layout params, so match-parent width
        // and wrap-content height are assumed.
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A zero-size UNSPECIFIED parent spec: MATCH_PARENT or WRAP_CONTENT gives an unconstrained
        // width, and a fixed width gives an exact one.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // 有固定高度时为 EXACTLY，否则为 UNSPECIFIED
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        // 测量 view 的大小
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 通知监听者刷新
     */
    private void notifyRefresh() {
        if (refreshListener != null)
            refreshListener.onRefresh();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
     */
    @Override
    public void onScroll(AbsListView arg0, int firstVisibleItem, int arg2, int arg3) {
        // Kept for onTouchEvent, which starts drags only at the top of the list.
        this.firstVisibleItem = firstVisibleItem;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
     */
    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Records the start only at the top and once per gesture; otherwise
                    // ACTION_MOVE records it when the list reaches the top.
                    if (firstVisibleItem == 0 && !dragging) {
                        dragging = true;
                        downY = (int) event.getY();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // Releases during REFRESHING or LOADING change nothing. Because
                    // PULL_To_REFRESH becomes DONE first, the second check only sees a state that
                    // was RELEASE_To_REFRESH on entry.
                    if (state != REFRESHING && state != LOADING) {
                        if (state == PULL_To_REFRESH) {
                            state = DONE;
                            updateHeaderByState();
                        }
                        if (state == RELEASE_To_REFRESH) {
                            state = REFRESHING;
                            updateHeaderByState();
                            notifyRefresh();
                        }
                    }
                    // Ends the gesture so the next drag records a fresh downY.
                    dragging = false;
                    needFlip = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    int y = (int) event.getY();
                    // Lets a drag begin mid-gesture when scrolling brings item 0 into view.
                    if (!dragging && firstVisibleItem == 0) {
                        dragging = true;
                        downY = y;
                    }
                    if (state != REFRESHING && dragging && state != LOADING) {
                        // 保证在设置padding的过程中，当前的位置一直是在head，否则如果出现当head被拉出屏幕的情况时，就不该在执行
                        if (state == RELEASE_To_REFRESH) {
                            // Keeps the list at its top while the header is being pulled.
                            setSelection(0);
                            // 往上推了，推到了屏幕足够掩盖head的程度，但是还没开始推head
                            if (((y - downY) / RATIO < headerHeight) && (y - downY) > 0) {
                                state = PULL_To_REFRESH;
                                updateHeaderByState();
                            }
                            // 一下子推到顶了
                            else if (y - downY <= 0) {
                                state = DONE;
                                updateHeaderByState();
                            }
                        }
                        // The checks run in order, so a state set by an earlier block is handled
                        // again by later ones in the same move.
                        if (state == PULL_To_REFRESH) {
                            setSelection(0);
                            // 下拉到超过head高度
                            if ((y - downY) / RATIO >= headerHeight) {
                                state = RELEASE_To_REFRESH;
                                needFlip = true;
                                updateHeaderByState();
                            } else if (y - downY <= 0) {
                                state = DONE;
                                updateHeaderByState();
                            }
                        }
                        if (state == DONE) {
                            // Any downward drag from DONE starts a pull.
                            if (y - downY > 0) {
                                state = PULL_To_REFRESH;
                                updateHeaderByState();
                            }
                        }
                        if (state == PULL_To_REFRESH) {
                            // Padding of -headerHeight + d/3 reveals the header gradually: with
                            // headerHeight 60, a drag of 90 gives -30, so half the header shows.
                            headerView.setPadding(0, -1 * headerHeight + (y - downY) / RATIO, 0, 0);
                        }
                        if (state == RELEASE_To_REFRESH) {
                            // Past the threshold d/3 is at least headerHeight, so the padding is
                            // zero or positive and the header is pushed below its full height.
                            headerView.setPadding(0, (y - downY) / RATIO - headerHeight, 0, 0);
                        }
                    }
                    break;
            }
        }
        // Always forwards to ExpandableListView so that normal scrolling and clicks still run.
        return super.onTouchEvent(event);
    }
}
