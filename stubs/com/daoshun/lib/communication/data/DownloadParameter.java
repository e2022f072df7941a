/*
 * Stand-in for the outside com.daoshun.lib library: where DownloadAccessor writes a download
 * (temp path while running, save path when complete).
 */
package com.daoshun.lib.communication.data;

public class DownloadParameter {

	private String save_file_path;
	private String temp_file_path;

	public String getSaveFilePath() {
		return save_file_path;
	}

	public void setSaveFilePath(String saveFilePath) {
		this.save_file_path = saveFilePath;
	}

	public String getTempFilePath() {
		return temp_file_path;
	}

	public void setTempFilePath(String tempFilePath) {
		this.temp_file_path = tempFilePath;
	}
}
