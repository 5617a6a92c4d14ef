/*
 * Fragment that lists leave messages from LeaveMsgCallback reports with state 2, registered in
 * LeaveMsgManager's second callback slot. After registering, it asks LeaveMsgManager to load
 * messages, then binds the list view to an adapter over messages. A state 2 report is posted to
 * the list view as a LeaveMsgWaitUpdater, which refills messages and refreshes the adapter.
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

public class LeaveMsgWaitFragment extends android.support.v4.app.Fragment implements LeaveMsgCallback {

	XNListView      listView;
	LeaveMessageAdapter adapter;
	List messages = new ArrayList();

	/** 加载列表布局 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(2130903086, container, false);
	}

	@Override
	public void onLeaveMessagesLoaded(int state, List list) {
		if(state == 2 && list != null) {
			listView.post(new LeaveMsgWaitUpdater(this,list));
		}
	}

	/** 注册回调、加载留言并初始化列表 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		LeaveMsgManager.setCallbacks(null, this, null);
		// The load starts after setCallbacks, so this fragment is already registered when it
		// begins.
		LeaveMsgManager.loadLeaveMessages(getView().getContext());

		listView = (XNListView) getView().findViewById(R.id.leavemsg_2_listview);
		listView.setEmptyView(getView().findViewById(R.id.leavemsg_2_empty));
		listView.setOnItemClickListener(new LeaveMsgWaitItemClickListener(this));
		adapter = new LeaveMessageAdapter(getView().getContext(), messages);
		listView.setAdapter(adapter);
	}
}
