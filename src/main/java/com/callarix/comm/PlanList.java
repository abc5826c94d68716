/*
 * Builds PlanItem objects from the "plans" array nested inside the "plans" object of a server
 * response. The response is logged at debug level before the try block, so it must not be null.
 * Any exception during extraction is swallowed without logging and the items built so far are
 * returned.
 */
package com.callarix.comm;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanList extends ResponseParser {

	public static final String PLANS = "plans";
	public static final String ABONO = "importeAbono";	
	public static final String SEGMENTO = "segmentoTraducido";	
	public static final String TIPO_LINEA = "tipoLinea";	
	public static final String OFERTAS = "tipoOferta";	
	public static final String ID_PLAN = "idPlan";
	public static final String CARACTERISTICAS = "caracteristicas";
	public static final String DESCRIPTION = "descripcion";
	public static final String URL = "url";
	
	public PlanList(ArrayList<String> serverResponse) {
		super(serverResponse);
	}

	public List<PlanItem> getPlanItens() {
		
		List<PlanItem> itens = new ArrayList<PlanItem>();
		
		JSONObject jsonObjTemp = null;
		JSONObject jsonObjPlanItem;
		
		Log.d("__PLAN ITEM RESPONSE", this.response.toString());
		
		try
		{
			// Both levels use the same key: the outer "plans" object holds an inner "plans" array.
			jsonObjTemp = this.response.optJSONObject( PLANS );
			
			if( jsonObjTemp != null ){
				JSONArray jsonArr = jsonObjTemp.optJSONArray( PLANS );
				
				if( jsonArr != null && jsonArr.length() > 0 ){
					
					for(int i = 0; i < jsonArr.length(); i++) {						
						
						// Entries that are not JSON objects give null here and are skipped.
						jsonObjPlanItem = jsonArr.optJSONObject( i );
						
						if( jsonObjPlanItem != null ){
							PlanItem planItemTemp = new PlanItem();
						
							// Fills the title from the "descripcion" key, abonoMensual from
							// "importeAbono" and url from "url"; missing keys give empty strings.
							planItemTemp.setPlanTitle( jsonObjPlanItem.optString( DESCRIPTION ) ).
									setAbonoMensual( jsonObjPlanItem.optString( ABONO ) ).
									setUrl( jsonObjPlanItem.optString( URL ) )
									;							
							itens.add( planItemTemp );
						}
					}
				}				
			}
		}
		catch(Exception ex)
		{
		}
		
		return itens;
	}



}
