/*
 * ListView with a pull-down refresh header that stays hidden through a negative top padding equal
 * to its measured height. onScroll tracks the first visible item. Once a refresh listener is set,
 * onTouchEvent lets a drag start only while that item is 0. A third of the pull distance moves the
 * header down; once that reaches the header height the pull is ready, and releasing it shows the
 * header fully and calls the listener. reset() hides the header again.
 */
package cn.xiaoneng.uiview;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.xiaoneng.R;

public class XNListView extends ListView implements AbsListView.OnScrollListener
{
	private Context context;
	
	PointF downPoint = new PointF();
	PointF upPoint = new PointF();
	private boolean pendingRefresh;
	private boolean hasRefreshListener;
	// pull-to-refresh state: 0 ready to release, 1 pulling, 2 refreshing, 3 idle
	private int state;
	private int startY;
	private int firstItemIndex;
	/**
	 * Measured header height. It is both the hidden offset and the pull threshold, which a third
	 * of the drag distance must reach.
	 */
	private int headerHeight;
	private int headerWidth;
	private RotateAnimation flipUpAnimation;
	private RotateAnimation flipDownAnimation;
	private boolean isDragging;
	private LayoutInflater inflater;
	private LinearLayout headerView;
	private TextView loadMoreText;
	private ProgressBar progressBar;
	private OnRefreshListener refreshListener;

	public XNListView(Context context)
	{
		super(context);
		init(context);
		this.context = context;
	}

	public XNListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
		this.context = context;
	}

	private void init(Context context)
	{
		setCacheColorHint(context.getResources().getColor(R.color.xn_transparent));  
		inflater = LayoutInflater.from(context);
		// Inflated with no parent, so it has no layout params until measureView supplies defaults.
		headerView = (LinearLayout) inflater.inflate(R.layout.xn_listview_head, null);
		progressBar = (ProgressBar) headerView.findViewById(R.id.pb_loadmore);
		loadMoreText = (TextView) headerView.findViewById(R.id.tv_loadmore);
		// The header must be measured before it is attached, so that its height is known for
		// hiding it.
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		headerWidth = headerView.getMeasuredWidth();
		// A negative top padding equal to the header's height pushes it out of view.
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();
		addHeaderView(headerView, null, false);
		setOnScrollListener(this);
		// Both animations rotate around the view's center, and fillAfter keeps the final angle
		// once each animation ends.
		flipUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(250);
		flipUpAnimation.setFillAfter(true);
		flipDownAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(200);
		flipDownAnimation.setFillAfter(true);
		// Start idle, with pull handling off until setOnRefreshListener is called.
		state = 3;
		hasRefreshListener = false;
	}

	private void measureView(View child)
	{
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null)
		{
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Width comes from the layout params. Height is exact if a positive size is given;
		// otherwise it is unspecified, so the header reports its natural height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		int lpHeight = params.height;
		int childHeightSpec;
		if (lpHeight > 0)
		{
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		}
		else
		{
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		} 
		child.measure(childWidthSpec, childHeightSpec);
	}

	private void updateHeaderPadding()
	{
		// Applies the header position for the new state: refreshing shows it at padding 0 and idle
		// hides it. Pulling only clears pendingRefresh, and the padding for state 0 is set in
		// onTouchEvent.
		switch (state)
		{
		case 1:
			if (pendingRefresh)
			{
				pendingRefresh = false;
			}
			break;
		case 2:
			headerView.setPadding(0, 0, 0, 0);
			break;
		case 3:
			headerView.setPadding(0, -1 * headerHeight, 0, 0);
			break;
		default:
			break;
		}
	}

	private void notifyRefresh()
	{
		if (refreshListener != null)
		{
			refreshListener.onRefresh();
		}
	}

	/**
	 * Only reset leaves the refreshing state, so touch moves are ignored until it is called.
	 */
	public void reset()
	{
		state = 3;
		updateHeaderPadding();
	}

	public void setOnRefreshListener(OnRefreshListener listener)
	{
		refreshListener = listener;
		hasRefreshListener = true;
	}

	public int getFirstItemIndex()
	{
		return firstItemIndex;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	/**
	 * super is always called, so normal list scrolling keeps working.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (hasRefreshListener)
		{
			switch (ev.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				// A drag starts only when the list is at its first row, and records where it
				// began.
				if ((firstItemIndex == 0) && (!isDragging))
				{
					isDragging = true;
					startY = (int)ev.getY();
				}

				downPoint.x = ev.getX();
				downPoint.y = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int)ev.getY();
				// A drag can also begin partway through a gesture once scrolling reaches the top.
				if ((!isDragging) && (firstItemIndex == 0))
				{
					isDragging = true;
					startY = tempY;
				}

				// Moves are ignored while the list is refreshing.
				if ((state != 2) && (isDragging) && (state != 4))
				{
					if (state == 0)
					{
						// If a ready pull drops back under the threshold, it returns to pulling;
						// if it drops back to or above the start point, it returns to idle.
						if (((tempY - startY) / 3 < headerHeight) && (tempY - startY > 0))
						{
							state = 1;
							updateHeaderPadding();
						}
						else if (tempY - startY <= 0)
						{
							state = 3;
							updateHeaderPadding();
						}
					}

					if (state == 1)
					{
						if ((tempY - startY) / 3 >= headerHeight)
						{
							state = 0;
							pendingRefresh = true;
							updateHeaderPadding();
						}
						else if (tempY - startY <= 0)
						{
							state = 3;
							updateHeaderPadding();
						}
					}

					// The checks run in order, so a single move can go from idle to pulling and
					// set the padding in the same event.
					if ((state == 3) && (tempY - startY > 0))
					{
						state = 1;
						updateHeaderPadding();
					}

					// The header follows a third of the finger travel. With a header of 60, a 120
					// px pull gives -60 + 40 = -20; at 180 px it reaches 0 and the state turns
					// ready.
					if (state == 1)
					{
						headerView.setPadding(0, -1 * headerHeight + (tempY - startY) / 3, 0, 0);
					}

					if (state == 0)
					{
						headerView.setPadding(0, (tempY - startY) / 3 - headerHeight, 0, 0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Releasing while refreshing changes nothing.
				if ((state == 2) || (state == 4));
				else
				{
					// Releasing before the threshold hides the header again.
					if (state == 1)
					{
						state = 3;
						updateHeaderPadding();
					}

					// Releasing past the threshold shows the whole header and notifies the
					// listener.
					if (state == 0)
					{
						state = 2;
						updateHeaderPadding();
						notifyRefresh();
					}
				}
				isDragging = false;
				pendingRefresh = false;

				if (downPoint.x == upPoint.x && downPoint.y == upPoint.y)
				{
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Replaces the tracked first row until the next onScroll overwrites it.
	 */
	public void setFirstItemIndex(int firstItemIndex) {
		this.firstItemIndex = firstItemIndex;
	}
	
	/**
	 * Switches the header label between the two load-more message strings.
	 */
	public void setHasMoreStatus(boolean hasMore)
	{
		if(hasMore)
		{
			loadMoreText.setText(getResources().getString(R.string.xn_sdk_moreinfo));
		}
		else
		{
			loadMoreText.setText(getResources().getString(R.string.xn_sdk_nomoreinfo));
		}
	}
}
