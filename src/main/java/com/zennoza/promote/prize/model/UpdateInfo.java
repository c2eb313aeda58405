/*
 * Result of reading an update list: the version text, empty until set, and the pictures in
 * document order. setImages appends one picture rather than replacing the list.
 */
package com.zennoza.promote.prize.model;

import java.util.ArrayList;

public class UpdateInfo {
	private String version = "";
	private ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public ArrayList<ImageInfo> getImages() {
		return images;
	}

	public void setImages(ImageInfo imageInfo) {
		images.add(imageInfo);
	}
}
