/*
 * Fragment that lists leave messages from LeaveMsgCallback reports with state 1. onActivityCreated
 * registers it in the first callback slot of LeaveMsgManager. It then binds the list view to an
 * adapter built over the messages list. A matching report is posted to the list view as a
 * LeaveMsgHandleUpdater, which refills messages and refreshes the adapter.
 */
package cn.xiaoneng.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.xiaoneng.adapter.LeaveMessageAdapter;
import cn.xiaoneng.leavemsg.LeaveMsgCallback;
import cn.xiaoneng.leavemsg.LeaveMsgManager;
import cn.xiaoneng.uiview.XNListView;

import java.util.ArrayList;
import java.util.List;

public class LeaveMsgHandleFragment extends android.support.v4.app.Fragment implements LeaveMsgCallback {

	XNListView      listView;
	LeaveMessageAdapter adapter;
	List messages = new ArrayList();

	/** 加载列表布局 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(2130903084, container, false);
	}

	@Override
	public void onLeaveMessagesLoaded(int state, List list) {
		// Reports with any other state, or with a null list, are dropped. The post goes through
		// listView, so onActivityCreated must have set it before a state 1 report arrives.
		if(state == 1 && list != null) {
			/** 显示LeaveMessageList */
			listView.post(new LeaveMsgHandleUpdater(this,list));
		}
	}

	/** 注册回调并初始化列表 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		LeaveMsgManager.setCallbacks(this, null, null);

		listView = (XNListView) getView().findViewById(R.id.leavemsg_1_listview);
		listView.setEmptyView(getView().findViewById(R.id.leavemsg_1_empty));
		listView.setOnItemClickListener(new LeaveMsgHandleItemClickListener(this));
		adapter = new LeaveMessageAdapter(getView().getContext(), messages);
		listView.setAdapter(adapter);
	}
}
