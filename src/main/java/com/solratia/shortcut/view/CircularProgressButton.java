/*
 * Shows a download's state as button text and background color, driven by setProgress with values
 * that map to four states. morphToProgress switches to the progress state at once and plays a
 * brief horizontal squeeze. Only when that ends does it show the stored percentage, and only if no
 * other state was set in the meantime.
 */
package com.solratia.shortcut.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 下载按钮：0 下载，1~99 下载进度，100 安装，-2 打开；每种状态一种颜色
 */
public class CircularProgressButton extends Button {
	public enum State {
		IDLE, PROGRESS, COMPLETE, INSTALLED
	}

	/**
	 * Indexed by State.ordinal(), so its order must match the enum and a new state needs a color
	 * here.
	 */
	private static final int[] STATE_COLORS = { 0xFF1E88E5, 0xFFFB8C00, 0xFF43A047, 0xFF757575 };
	private static final int MORPH_DURATION = 300;
	private State mState;
	private int mProgress;

	public CircularProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextColor(Color.WHITE);
		// Starts every button in the idle state.
		setProgress(0);
	}

	public State getmState() {
		return mState;
	}

	public void setProgress(int progress) {
		mProgress = progress;
		// Values outside these cases, such as -1 or 150, store the progress but leave text, color
		// and state as they were.
		if (progress == 0) {
			show(State.IDLE, "下载");
		} else if (progress == 100) {
			show(State.COMPLETE, "安装");
		} else if (progress == -2) {
			show(State.INSTALLED, "打开");
		} else if (progress > 0 && progress < 100) {
			show(State.PROGRESS, progress + "%");
		}
	}

	/**
	 * 变为下载进度状态：先播放变形动画，动画结束后显示进度
	 */
	public void morphToProgress() {
		// Set before the animation so the end check can tell whether setProgress changed the state
		// meanwhile, such as to COMPLETE at 100.
		mState = State.PROGRESS;
		ObjectAnimator morph = ObjectAnimator.ofFloat(this, "scaleX", 1f, 0.6f, 1f);
		morph.setDuration(MORPH_DURATION);
		final OnAnimationEndListener listener = new OnAnimationEndListener() {
			@Override
			public void onAnimationEnd() {
				if (mState == State.PROGRESS) {
					show(State.PROGRESS, mProgress + "%");
				}
			}
		};
		morph.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				listener.onAnimationEnd();
			}
		});
		morph.start();
	}

	private void show(State state, String text) {
		mState = state;
		setText(text);
		setBackgroundColor(STATE_COLORS[state.ordinal()]);
	}
}
