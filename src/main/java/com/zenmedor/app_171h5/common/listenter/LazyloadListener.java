package com.zenmedor.app_171h5.common.listenter;

/**
 * 延时加载数据接口
 */
public interface LazyloadListener {
	/**
	 * 加载数据，请在子线程中执行
	 */
    public void lazyload();

    /**
     * 所有数据是否加载完成
     * @return true，完成，false 未完成
     */
    public boolean isLoadOver();

    /**
     * 判断当前列表是否滑动到底部
     * @return true，到底，false 没有到底
     */
    public boolean isEnd();
}
