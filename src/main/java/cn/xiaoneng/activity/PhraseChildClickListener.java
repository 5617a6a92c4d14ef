/*
 * Sends the tapped stock phrase to the chat and closes the phrase book. The response is looked up
 * by group and child position in the activity's phrases list.
 */
package cn.xiaoneng.activity;

import android.view.View;
import android.widget.ExpandableListView;

import cn.xiaoneng.consult.ConsultGroup;
import cn.xiaoneng.consult.LabelResponse;
import cn.xiaoneng.callback.ChatControllerProvider;

/**
 * <p>Description: 常用语点击</p>
 *
 */
class PhraseChildClickListener  implements ExpandableListView.OnChildClickListener {
    final PhraseBookActivity activity;

    PhraseChildClickListener(PhraseBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Any failure, such as a bad position or a null response, is swallowed; the phrase is then
        // not sent and the screen stays open.
        try {
            String response = ((LabelResponse) ((ConsultGroup) activity.phrases.get(groupPosition)).getItems().get(childPosition)).getResponse();
            // Text up to and including the first 】 is dropped. For example "【a】b】c" becomes "b】c",
            // because the split is limited to two parts.
            if (response.contains("】")) {
                String[] strArr = response.split("】", 2);
                if (strArr != null && strArr.length > 0) {
                    response = strArr[1];
                }
            }
            ChatControllerProvider.getInstance().sendPhrase(response);
            activity.finish();
        } catch (Exception e) {
        }
        return false;
    }

}
