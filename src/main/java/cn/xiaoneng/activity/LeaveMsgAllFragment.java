/*
 * Shows message entries in a list view and takes loaded message lists through the
 * MessageLoadListener callback, posting them to the view for display. Touches on the list go to
 * the registry's shared touch listener when one is set.
 */
package cn.xiaoneng.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.xiaoneng.adapter.MessageAdapter;
import cn.xiaoneng.leavemsg.ListenerRegistry;
import cn.xiaoneng.leavemsg.MessageLoadListener;
import cn.xiaoneng.uiview.XNListView;

import java.util.ArrayList;
import java.util.List;

public class LeaveMsgAllFragment extends android.support.a.a.f implements View.OnTouchListener, MessageLoadListener {

    /**
     * Handed to the adapter as its data when the view is set up.
     */
    List messages = new ArrayList();

    XNListView listView;

    MessageAdapter adapter;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2130903083, container, false);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);

        // Registers this fragment as the load listener and leaves the other two slots null.
        ListenerRegistry.register(this, null, null);

        listView = (XNListView) d().findViewById(R.id.lv_recentVisitsAll);
        listView.setOnTouchListener(this);
        listView.setOnItemClickListener(new AllItemClickListener(this));
        adapter = new MessageAdapter(d().getContext(), messages);
        listView.setAdapter(adapter);
    }

    @Override
    public void onMessagesLoaded(int status, List messageList) {
        // status 1 carries the list for the "all" tab
        if (status == 1) {
            // A null list, like any status other than 1, is ignored.
            if (messageList != null) {
                // View.post runs the update on the UI thread, even when the callback arrives on
                // another thread.
                listView.post(new AllListUpdater(this, messageList));
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (ListenerRegistry.touchListener != null) {
            return ListenerRegistry.touchListener.onTouch(v, event);
        }
        // With no shared listener, the touch is left unconsumed, so the list view handles it
        // normally.
        return false;
    }

}
