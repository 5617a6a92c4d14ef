/*
 * Shows the phrase book. onCreate reads the fast-reply XML named by the logged-in user's token
 * from the external directory and turns its fastreply entries into a list. It hands that list to a
 * GroupListAdapter in an expandable list, whose child clicks and group expands go to their own
 * listeners.
 */
package cn.xiaoneng.activity;

import android.os.Bundle;
import android.widget.ExpandableListView;

import java.util.List;

import cn.xiaoneng.R;
import cn.xiaoneng.adapter.GroupListAdapter;
import cn.xiaoneng.util2.FileUtil;
import cn.xiaoneng.util2.GlobalParams;
import cn.xiaoneng.util2.XmlUtil;

/**
 * 常用语：按分组列出登录时下载的快捷回复，点击一条即发送
 */
public class PhraseBookActivity extends BaseActivity {
    List phrases = null;
    GroupListAdapter phraseAdapter = null;
    ExpandableListView phraseList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_phrasebook);

        // 登录时T2DMessageHandler.notifyUserCode保存的快捷回复文件
        phrases = XmlUtil.readFastReplyToList(FileUtil.readFile(GlobalParams.externalDir + "fastreply/", GlobalParams.loginUser.userToken + ".xml"), "fastreply");

        findViewById(R.id.phrase_back).setOnClickListener(new PhraseBookFinishListener(this));

        phraseList = (ExpandableListView) findViewById(R.id.phrase_list);
        // Removes the list's default expand arrow.
        phraseList.setGroupIndicator(null);
        // The empty view appears whenever the adapter has nothing to show.
        phraseList.setEmptyView(findViewById(R.id.phrase_empty));
        phraseAdapter = new GroupListAdapter(phrases, this);
        phraseList.setAdapter(phraseAdapter);
        phraseList.setOnChildClickListener(new PhraseChildClickListener(this));
        phraseList.setOnGroupExpandListener(new PhraseGroupExpandListener(this));
    }
}
