/*
 * Click handler that finishes the PhraseBookActivity it holds, closing the phrase list without
 * sending anything.
 */
package cn.xiaoneng.activity;

import android.view.View;

class PhraseBookFinishListener implements View.OnClickListener {
    final PhraseBookActivity activity;

    PhraseBookFinishListener(PhraseBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
