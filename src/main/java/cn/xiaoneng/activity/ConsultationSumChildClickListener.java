/*
 * Submits a summary label when a child row of the summary list is clicked. A group's children are
 * first the entries from getGroups, then those from getSubGroups. The clicked position is
 * therefore offset by the getGroups count before a label is looked up and its consult type and
 * label id are submitted.
 */
package cn.xiaoneng.activity;

import android.view.View;
import android.widget.ExpandableListView;

import cn.xiaoneng.consult.ConsultLabel;
import cn.xiaoneng.consult.ConsultTypeGroup;

/**
 * 子列表 Item 点击事件的 Listener
 */
class ConsultationSumChildClickListener implements ExpandableListView.OnChildClickListener {
    final ConsultationSumActivity activity;

    ConsultationSumChildClickListener(ConsultationSumActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {

        int mincount = ((ConsultTypeGroup) activity.summaryGroups.get(groupPosition)).getGroups().size();
        // A group entry's row holds no label, so nothing is submitted.
        if (childPosition < mincount) {
            return false;
        }

        // With 2 entries in getGroups, child position 5 maps to getSubGroups index 3. Both paths
        // return false.
        ConsultLabel cLabel = (ConsultLabel) ((ConsultTypeGroup) activity.summaryGroups.get(groupPosition)).getSubGroups().get(childPosition - mincount);
        String type = cLabel.getConsult();
        String labid = cLabel.getLabelId();
        activity.submitChatSummary(type, labid);

        return false;
    }
}
