package cn.xiaoneng.uiview;

/**
 * Called once per release past the pull threshold; reset() hides the header afterwards.
 */
public abstract interface OnRefreshListener
{

    public abstract void onRefresh();
}
