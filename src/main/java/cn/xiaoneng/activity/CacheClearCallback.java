/*
 * Runs the cleanup once the user confirms the clear-cache dialog. It empties the cache, external
 * cache and files directories through MoreActivity's static helpers, then measures the sizes again
 * and updates the label.
 */
package cn.xiaoneng.activity;

import android.widget.Toast;

import cn.xiaoneng.R;
import cn.xiaoneng.uiview.DialogCallback;

/**
 * <p>清除缓存确认对话框，实现DialogCallback接口</p>
 *
 */
class CacheClearCallback implements DialogCallback {
    final MoreActivity activity;

    CacheClearCallback(MoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(String input) {
    }

    @Override
    public void onConfirm(String input) {
        // 清理缓存 *****************************************

        MoreActivity.clearCacheDir(activity.context);// 清理缓存

        MoreActivity.clearExternalCache(activity.context);

        MoreActivity.clearFilesDir(activity.context);// 清理文件数据缓存文件

        MoreActivity.doNothing();
        // Sizes are measured again rather than set to zero, so anything the helpers could not
        // delete still counts. If measuring throws, the previous sizeText stays and is shown.
        try {
            activity.cacheSize = MoreActivity.getDirSize(activity.getCacheDir());
            activity.filesSize = MoreActivity.getDirSize(activity.getFilesDir());
            activity.totalSize = activity.cacheSize + activity.filesSize;
            activity.sizeText = MoreActivity.formatSize(activity.totalSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The success toast appears even when measuring failed.
        String message = activity.getResources().getString(R.string.xn_tt_cleancache_success);
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        activity.sizeLabel.setText(activity.sizeText);

    }
}
