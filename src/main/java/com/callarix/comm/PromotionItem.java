/*
 * Plain holder for one promotion's title, description and image URL; each setter returns the same
 * instance so calls can be chained, as Promotion does while filling it.
 */
package com.callarix.comm;

public class PromotionItem {
	
	private String title;
	private String description;
	private String imageURL;
	
	public String getTitle() {
		return title;
	}
	public PromotionItem setTitle(String title) {
		this.title = title;
		return this;
	}
	public String getDescription() {
		return description;
	}
	public PromotionItem setDescription(String description) {
		this.description = description;
		return this;
	}
	public String getImageURL() {
		return imageURL;
	}
	public PromotionItem setImageURL(String imageURL) {
		this.imageURL = imageURL;
		return this;
	}

}
