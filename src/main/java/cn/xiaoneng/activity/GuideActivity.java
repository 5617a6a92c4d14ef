/*
 * Shows a paged guide whose page count is the child count of its MyScrollLayout. Page changes
 * reported by the layout and clicks on tagged views both update currentPage. Clicks also scroll
 * the layout, and the button gets a login listener.
 */
package cn.xiaoneng.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.xiaoneng.view.MyScrollLayout;
import cn.xiaoneng.view.OnPageChangedListener;

public class GuideActivity extends BaseActivity implements View.OnClickListener, OnPageChangedListener {
	private MyScrollLayout scrollLayout;
	private int pageCount;
	private int currentPage;
	private Button skipButton;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xn_activity_chatopenguide);
		initViews();
	}

	private void setCurrentPage(int position) {
		// Out-of-range positions are ignored: with 3 pages only 0 to 2 are kept, so 3 or -1 leaves
		// currentPage unchanged.
		if (position >= 0 && position <= pageCount - 1 && currentPage != position) {
			currentPage = position;
		}
	}

	private void initViews() {
		scrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
		pageCount = scrollLayout.getChildCount();
		currentPage = 0;
		scrollLayout.setOnPageChangeListener(this);

		skipButton = (Button) findViewById(R.id.btn);

		skipButton.setOnClickListener(new GuideLoginListener(this));
	}

	@Override
	public void onPageChanged(int currentPage) {
		setCurrentPage(currentPage);
	}

	public void onClick(View v) {
		// The clicked view's tag must be an Integer page index, or the cast or unboxing throws.
		int position = ((Integer) v.getTag()).intValue();
		setCurrentPage(position);
		scrollLayout.scrollToPage(position);
	}
}
