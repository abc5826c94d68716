/*
 * Turns a server response into PdfListItem objects read from the "table" array inside the "list"
 * object. A missing response, list or table gives an empty list. A table entry that is not JSON
 * object text throws JSONException, which is logged and ends the loop, so the items built before
 * it are returned.
 */
package com.callarix.comm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdfList extends ResponseParser {

	public static final String PDF_LIST = "list";
	public static final String PDF_TABLE = "table";
	
	public static final String TITLE = "title";
	public static final String DOWNLOAD = "download";
	public static final String DOC_ID = "docId";
	public static final String TYPE	= "type";
	public static final String	AUTH = "auth";
	
	public PdfList(ArrayList<String> serverResponse) {
		super(serverResponse);
	}

	public List<PdfListItem> getPdfListItens() {
		List<PdfListItem> itens = new ArrayList<PdfListItem>();
		JSONObject jsonObjTemp = null;
		JSONObject jsonObjPdfItem;
		try 
		{
			if( this.response != null ) 
				jsonObjTemp = this.response.optJSONObject( PDF_LIST );
			if( jsonObjTemp != null ){
				JSONArray jsonArr = jsonObjTemp.optJSONArray( PDF_TABLE );
				
				if( jsonArr != null && jsonArr.length() > 0 ){
					
					for(int i = 0; i < jsonArr.length(); i++) {						
						
						// Each entry is read as text and parsed again, so an entry may be an
						// object or a string holding object text; one bad entry stops every later
						// entry from being read.
						jsonObjPdfItem = new JSONObject( jsonArr.optString( i ) );
						
						if( jsonObjPdfItem != null ){
							PdfListItem pdfItemTemp = new PdfListItem();
						
							// Missing string fields become empty strings, and a missing download
							// flag becomes false.
							pdfItemTemp.setTitle( jsonObjPdfItem.optString( TITLE ) ).
									setDownload( jsonObjPdfItem.optBoolean( DOWNLOAD ) ).
									setDocId( jsonObjPdfItem.optString( DOC_ID ) ).
									setType( jsonObjPdfItem.optString( TYPE )  ).
									setAuth( jsonObjPdfItem.optString( AUTH ) );
							itens.add( pdfItemTemp );
						}
					}
				}				
			}
		} 
		catch (JSONException e) 
		{
			System.err.println("Promotion.getPromotionsItens(): JSON Response not properly formatted ");
		}
		
		return itens;
	}


}
