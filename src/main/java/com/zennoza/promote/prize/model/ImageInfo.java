/*
 * Holds one promoted game's picture address and its market link, both fixed at construction.
 */
package com.zennoza.promote.prize.model;

public class ImageInfo {
	private String url;
	private String market;

	public ImageInfo(String url, String market) {
		this.url = url;
		this.market = market;
	}

	public String getUrl() {
		return url;
	}

	public String getMarket() {
		return market;
	}
}
