package com.solratia.shortcut.view;

/**
 * 
 * @ClassName: OnAnimationEndListener
 * @Description: 动画结束回调接口
 * 
 */
interface OnAnimationEndListener {
	/**
	 * Called once an animation has ended.
	 */
	public void onAnimationEnd();
}
