package com.callarix.tma.adapter;

/**
 * Mutable holder for one FAQ entry; FAQListAdapter shows the description as HTML.
 */
public class FAQItem {
	public String title;
	public String description;
}
