/*
 * Pairs one game with its list row's download state. The game and file size are fixed at
 * construction, while the download id, progress, file path and row button are set afterwards
 * through setters.
 */
package com.solratia.ad.bean;

import com.solratia.shortcut.view.CircularProgressButton;

/**
 * 列表中一个游戏的下载状态
 */
public class DownloadInfo {
	/**
	 * Read through getCat by the game list tests to get each row's game name.
	 */
	private final App cat;
	private final int file_size;
	private int down_id;
	private int progress;
	private String file_path;
	private CircularProgressButton progressBar;

	public DownloadInfo(App cat, int file_size) {
		this.cat = cat;
		this.file_size = file_size;
	}

	public App getCat() {
		return cat;
	}

	public int getDown_id() {
		return down_id;
	}

	public void setDown_id(int down_id) {
		this.down_id = down_id;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setFile_path(String file_path) {
		this.file_path = file_path;
	}

	public CircularProgressButton getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(CircularProgressButton progressBar) {
		this.progressBar = progressBar;
	}
}
