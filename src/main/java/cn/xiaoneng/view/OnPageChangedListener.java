package cn.xiaoneng.view;

/**
 * 当前页码变化监听器
 */
public interface OnPageChangedListener {
    
    /**
     * 当前页面发生了变换
     *
     * @param page
     *         - 当前的页面数
     */
    void onPageChanged(int page);
}
