/*
 * Lets the agent pick a consult type for the current chat. onCreate reads a per-user XML tree of
 * groups from external storage and shows it in a nested expandable list, where only one group
 * stays expanded at a time. When the adapter reports a child selection, the index either narrows
 * the list to a deeper group or picks a label. A picked label is submitted to the chat controller,
 * and then the screen finishes.
 */
package cn.xiaoneng.activity;

import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import cn.xiaoneng.adapter.ChildClickCallback;
import cn.xiaoneng.adapter.NestedExpandAdapter;
import cn.xiaoneng.callback.ChatControllerProvider;
import cn.xiaoneng.consult.ConsultLabel;
import cn.xiaoneng.consult.ConsultTypeGroup;
import cn.xiaoneng.util2.FileUtil;
import cn.xiaoneng.util2.GlobalParams;
import cn.xiaoneng.util2.Logger;
import cn.xiaoneng.util2.XmlUtil;
import cn.xiaoneng.view.XNExpandableListView;

import java.io.InputStream;
import java.util.ArrayList;

public class ConsultationSumActivity extends BaseActivity implements ExpandableListView.OnGroupExpandListener, ChildClickCallback {
	private RelativeLayout backButton;
	private XNExpandableListView expandableListView;
	NestedExpandAdapter adapter;
	ArrayList summaryGroups;

	final void submitChatSummary(String consultType, String consultTypeId) {
		Logger.debug("ConsultationSumActivity # submitChatSummary # consultType: " + consultType + "; consultTypeID: "
				+ consultTypeId);

		ChatControllerProvider.getInstance().submitChatSummary(consultType, consultTypeId);

		finish();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xn_activity_chatsum);

		loadSummaryGroups();

		initViews();
	}

	private void loadSummaryGroups() {
		// The file is chosen by the user code it was saved under at login, so GlobalParams.loginUser
		// must already be set when this screen opens.
		InputStream consultTypeXml = FileUtil.readFile(GlobalParams.externalDir + "consulttype/", GlobalParams.loginUser.userToken
				+ ".xml");

		String topNode = "consulttype";
		// The consulttype node name selects which element tree of the XML is parsed into
		// summaryGroups, the same list the adapter later shows.
		summaryGroups = XmlUtil.readFastReplyTree(consultTypeXml, topNode);
	}

	private void initViews() {
		expandableListView = (XNExpandableListView) findViewById(R.id.expandableListViewId);
		expandableListView.setGroupIndicator(null);
		expandableListView.setEmptyView(findViewById(R.id.empty_view));

		backButton = (RelativeLayout) findViewById(R.id.sdt_chat_back);
		backButton.setOnClickListener(new ConsultationSumBackListener(this));

		expandableListView.setOnGroupExpandListener(this);

		adapter = new NestedExpandAdapter(context, summaryGroups);
		expandableListView.setAdapter(adapter);
		adapter.setListener(this);

		expandableListView.setOnChildClickListener(new ConsultationSumChildClickListener(this));
	}

	@Override
	public void onChildSelected(int groupPosition, int childPosition, int groupId) {
		// groupId indexes the sub-groups first and the labels after them. For example, with 2
		// sub-groups, groupId 1 drills into the second sub-group, while groupId 3 submits label 1.
		ConsultTypeGroup socGroup = (ConsultTypeGroup) summaryGroups.get(groupPosition);
		ConsultTypeGroup currentGroup = (ConsultTypeGroup) socGroup.getGroups().get(childPosition);

		ArrayList subGroups = currentGroup.getGroups();
		int groupCount = 0;
		if (subGroups != null) {
			groupCount = subGroups.size();
		}
		if (subGroups != null && !subGroups.isEmpty() && groupId < groupCount) {
			ConsultTypeGroup subGroup = (ConsultTypeGroup) subGroups.get(groupId);

			if (summaryGroups != null && !summaryGroups.isEmpty()) {
				// The list is cleared in place and refilled with only the chosen sub-group, under
				// a new adapter. Each drill-down therefore leaves a single top group, which is
				// index 0 on the next selection.
				summaryGroups.clear();

				summaryGroups.add(subGroup);

				adapter = new NestedExpandAdapter(context, summaryGroups);
				expandableListView.setAdapter(adapter);
				adapter.setListener(this);
			}
		}

		// Labels follow the sub-groups, so their index is offset by the sub-group count
		ArrayList subLabelGroups = currentGroup.getSubGroups();
		if (subLabelGroups != null && !subLabelGroups.isEmpty() && groupId >= groupCount) {
			ConsultLabel currentLabel = (ConsultLabel) subLabelGroups.get(groupId - groupCount);

			submitChatSummary(currentLabel.getConsult(), currentLabel.getLabelId());
		}
	}

	public void onGroupExpand(int groupPosition) {
		// Collapses every group except the one just expanded, so at most one stays open.
		for (int i = 0; i < summaryGroups.size(); i++) {
			if (i != groupPosition)
				expandableListView.collapseGroup(i);
		}
	}
}
