/*
 * Holds one game's listing data as plain strings, size and download count included, filled through
 * setters and read by the shortcut grid, the download code and DownloadInfo. The package name
 * locates both the installed app and the downloaded file ads/<package name>.apk.
 */
package com.solratia.ad.bean;

/**
 * 游戏信息
 */
public class App {
	private String game_name;
	private String game_logo;
	private String game_package_name;
	/**
	 * Sent as the last path part of the download URL that SswShortCutService.downloadUrl builds.
	 */
	private String gd_id;
	private String game_summary;
	private String game_size;
	private String all_download_num;

	public String getGame_name() {
		return game_name;
	}

	public void setGame_name(String game_name) {
		this.game_name = game_name;
	}

	public String getGame_logo() {
		return game_logo;
	}

	public void setGame_logo(String game_logo) {
		this.game_logo = game_logo;
	}

	public String getGame_package_name() {
		return game_package_name;
	}

	public void setGame_package_name(String game_package_name) {
		this.game_package_name = game_package_name;
	}

	public String getGd_id() {
		return gd_id;
	}

	public void setGd_id(String gd_id) {
		this.gd_id = gd_id;
	}

	public String getGame_summary() {
		return game_summary;
	}

	public void setGame_summary(String game_summary) {
		this.game_summary = game_summary;
	}

	public String getGame_size() {
		return game_size;
	}

	public void setGame_size(String game_size) {
		this.game_size = game_size;
	}

	public String getAll_download_num() {
		return all_download_num;
	}

	public void setAll_download_num(String all_download_num) {
		this.all_download_num = all_download_num;
	}
}
