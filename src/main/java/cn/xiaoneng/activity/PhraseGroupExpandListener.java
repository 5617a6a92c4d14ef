/*
 * Keeps at most one phrase group open. When a group expands, every other group index in the
 * adapter is collapsed on the phrase list.
 */
package cn.xiaoneng.activity;

import android.widget.ExpandableListView;

/**
 * <p>Description: 展开常用语</p>
 *
 */
class PhraseGroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    final PhraseBookActivity activity;

    PhraseGroupExpandListener(PhraseBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Example: with 3 groups and group 1 expanded, groups 0 and 2 are collapsed.
        for (int i = 0; i < activity.phraseAdapter.getGroupCount(); i++) {
            if (groupPosition != i) {
                activity.phraseList.collapseGroup(i);
            }
        }
    }

}
