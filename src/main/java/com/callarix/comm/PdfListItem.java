/*
 * Holds one document entry built by PdfList: title, document id, type, auth text and a download
 * flag. Each setter returns this so all fields can be set in one chained expression.
 */
package com.callarix.comm;

public class PdfListItem {

	private String title;
	private String docId;
	private boolean download;
	private String type;
	private String auth;
	
	
	public String getTitle() {
		return title;
	}
	public PdfListItem setTitle(String title) {
		this.title = title;
		return this;
	}
	public String getDocId() {
		return docId;
	}
	public PdfListItem setDocId(String docId) {
		this.docId = docId;
		return this;
	}
	public boolean getDownload() {
		return download;
	}
	public PdfListItem setDownload(boolean download) {
		this.download = download;
		return this;
	}
	public String getType() {
		return type;
	}
	public PdfListItem setType(String type) {
		this.type = type;
		return this;
	}
	public String getAuth() {
		return auth;
	}
	public PdfListItem setAuth(String auth) {
		this.auth = auth;
		return this;
	}
	

	
}
