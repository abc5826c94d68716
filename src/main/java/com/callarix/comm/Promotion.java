/*
 * Reads the "promotions" part of a server reply into PromotionItem objects. getPromotionsContainer
 * turns that part back into JSON text. getPromotionsItens parses that text again and walks its
 * "list" array, in which each promotion is a positional array.
 */
package com.callarix.comm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Promotion extends ResponseParser {

	public static final String PROMOTIONS = "promotions";
	public static final String PROMOTIONS_LIST = "list";
	public static final String PROMOTIONS_LENGTH = "length";

	public Promotion( ArrayList<String> response) {
		super(response);
	}
	
	public String getPromotionsContainer() {
		String promotions;
		try {
			// Any failure, including a null response or a missing key, yields an empty string,
			// which getPromotionsItens then fails to parse, giving an empty result.
			promotions = this.response.get(PROMOTIONS).toString();
		} catch (Exception e) {
			promotions = "";
			System.err.println("Login.getAction(): JSON Response not properly formatted " + this.response);
		}
		return promotions;
	}
	
	public List<PromotionItem> getPromotionsItens(){
		// Never returns null; a parse failure leaves the list empty.
		List<PromotionItem> itens =  new ArrayList<PromotionItem>();
		JSONArray jsonArrTemp;
		try {
			JSONObject jsonDetail = new JSONObject(this.getPromotionsContainer());
			if(jsonDetail != null){
				JSONArray jsonArr = jsonDetail.optJSONArray(PROMOTIONS_LIST);
				if(jsonArr != null && jsonArr.length() > 0){
					for(int i = 0; i < jsonArr.length(); i++){
						// Elements that are not arrays are skipped. Inside each array, position 0
						// is the title, 1 the description and 2 the image URL, so a short array
						// such as ["Sale"] gives an empty description and URL.
						jsonArrTemp = jsonArr.optJSONArray(i);
						if(jsonArrTemp != null){
							PromotionItem promoItenTemp = new PromotionItem();
							promoItenTemp.setTitle(jsonArrTemp.optString(0))
								.setDescription(jsonArrTemp.optString(1))
								.setImageURL(jsonArrTemp.optString(2));
							itens.add(promoItenTemp);
						}
					}
				}
			}
		} catch (JSONException e) {
			System.err.println("Promotion.getPromotionsItens(): JSON Response not properly formatted ");
		}
		
		return itens;
	}

}
