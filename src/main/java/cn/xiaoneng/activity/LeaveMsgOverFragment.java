/*
 * Fragment that lists leave messages from LeaveMsgCallback reports with state 3. onActivityCreated
 * registers it in the third callback slot of LeaveMsgManager. It then binds the list view to an
 * adapter over messages. A matching report is posted to the list view as a LeaveMsgOverUpdater,
 * which refills messages and refreshes the adapter.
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

public class LeaveMsgOverFragment extends android.support.v4.app.Fragment implements LeaveMsgCallback {

	XNListView      listView;
	LeaveMessageAdapter adapter;
	List messages = new ArrayList();

	/** 加载列表布局 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(2130903085, container, false);
	}

	@Override
	public void onLeaveMessagesLoaded(int state, List list) {
		// Other states and null lists are dropped, and listView must already be set by
		// onActivityCreated.
		if(state == 3 && list != null) {
			listView.post(new LeaveMsgOverUpdater(this,list));
		}
	}

	/** 注册回调并初始化列表 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		LeaveMsgManager.setCallbacks(null, null, this);

		listView = (XNListView) getView().findViewById(R.id.leavemsg_3_listview);
		listView.setEmptyView(getView().findViewById(R.id.leavemsg_3_empty));
		listView.setOnItemClickListener(new LeaveMsgOverItemClickListener(this));
		adapter = new LeaveMessageAdapter(getView().getContext(), messages);
		listView.setAdapter(adapter);
	}
}
