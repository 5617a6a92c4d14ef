/*
 * Assembles a UIDispatcher for the visitor list screen. with creates the dispatcher for an
 * activity, each setter wires one view into it and returns the builder for chaining, and build
 * hands back that same dispatcher. setListView puts the dispatcher's own adapter on the list, and
 * setMode writes into that same adapter, so both act on one shared adapter whichever order they
 * are called in.
 */
package cn.xiaoneng.handler;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.xiaoneng.uiview.XNListView;

/**
 * Builds the UIDispatcher of the visitor list screen from that screen's views.
 */
public class UIDispatcherBuilder {
	private final UIDispatcher dispatcher;

	private UIDispatcherBuilder(Activity activity) {
		dispatcher = new UIDispatcher(activity);
	}

	public static UIDispatcherBuilder with(Activity activity) {
		return new UIDispatcherBuilder(activity);
	}

	/**
	 * mode is how many rows load their avatars before the first scroll sets the visible range.
	 */
	public UIDispatcherBuilder setMode(int mode) {
		dispatcher.adapter.setLastVisible(mode);
		return this;
	}

	public UIDispatcherBuilder setListView(XNListView listView) {
		listView.setAdapter(dispatcher.adapter);
		return this;
	}

	public UIDispatcherBuilder setFrameLayout(FrameLayout frameLayout) {
		dispatcher.frameLayout = frameLayout;
		return this;
	}

	public UIDispatcherBuilder setStatusText(TextView statusText) {
		dispatcher.statusText = statusText;
		return this;
	}

	public UIDispatcherBuilder setProgressBar(ProgressBar progressBar) {
		dispatcher.progressBar = progressBar;
		return this;
	}

	/**
	 * Returns the instance made in the constructor, so calling build twice gives the same
	 * dispatcher.
	 */
	public UIDispatcher build() {
		return dispatcher;
	}
}
