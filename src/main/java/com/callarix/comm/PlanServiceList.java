/*
 * Parses the plan-services section of a server reply into PlanServiceItem lists, and lets the
 * parsed reply travel through an Android Parcel. The inherited constructor turns the reply chunks
 * into the shared response JSON object. getActiveServices and getDisponibleServices each read one
 * array under "services", and getPlanServices calls both and keys their results by "active" and
 * "available". Parceling writes only the JSON text through ResponseParser, and CREATOR rebuilds
 * the object from that text.
 */
package com.callarix.comm;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanServiceList extends ResponseParser implements Parcelable{

	public static final String TAG = PlanServiceList.class.getName();
	
	/**
	 * SERVICES is the wrapping object; ACTIVE and AVAILABLE name its two arrays and are reused as
	 * the map keys in getPlanServices.
	 */
	public static final String SERVICES = "services";
	public static final String ACTIVE = "active";
	public static final String AVAILABLE = "available";
	
	/**
	 * Per-item field names: CAN_DELETE and HIDDEN are read as booleans, and the rest as strings.
	 */
	public static final String TITLE = "title";
	public static final String PRICE = "price";
	public static final String TITLE_URL = "titleUrl";
	public static final String CAN_DELETE = "canDelete";
	public static final String HIDDEN = "hidden";
	public static final String NAME = "name";
	public static final String VALUE = "value";
	public static final String INFO = "info";
	

	/**
	 * Parsing and request tracking happen in the ResponseParser constructor. Null or unparsable
	 * input leaves response null, so both service getters then return null.
	 */
	public PlanServiceList( ArrayList<String> serverResponse) {
		super(serverResponse);

	}

	/**
	 * Both map entries are always present, but either value can be null when its array is missing
	 * or empty or the services object is absent, so callers must check each list.
	 */
	public Map<String,List<PlanServiceItem>> getPlanServices(){
		Map<String,List<PlanServiceItem>> planServicesItens = new HashMap<String,List<PlanServiceItem>>();
		List<PlanServiceItem> active = getActiveServices();
		List<PlanServiceItem> available = getDisponibleServices();
		planServicesItens.put(ACTIVE, active);
		planServicesItens.put(AVAILABLE, available);
		return planServicesItens;
	}
	/**
	 * Returns null, not an empty list, when response is null or the active array is missing or
	 * empty. A missing "services" key throws JSONException, which is caught below and also gives
	 * null.
	 */
	public List<PlanServiceItem> getActiveServices() {
		List<PlanServiceItem> itens = null;
		PlanServiceItem planServiceItem = new PlanServiceItem();
		try {
			if(response != null){
				JSONObject servicesObj = response.getJSONObject(SERVICES);
				JSONObject jsonObjPlanServiceItem;
				if (servicesObj != null) {
					JSONArray jsonArrayTempActives = servicesObj.optJSONArray(ACTIVE);
					if (jsonArrayTempActives != null && jsonArrayTempActives.length() > 0) { 
						itens = new ArrayList<PlanServiceItem>();
						for (int i = 0; i < jsonArrayTempActives.length(); i++) {
							// getJSONObject throws when an element is not an object, and the catch
							// then returns the list filled so far: for [obj, 5, obj] only the
							// first item comes back.
							jsonObjPlanServiceItem = jsonArrayTempActives.getJSONObject(i);									
							if (jsonObjPlanServiceItem != null) {
								// Booleans are stored as ints: true becomes 1, and false or a
								// missing key becomes 0. Missing string fields become empty
								// strings through optString.
								planServiceItem = new PlanServiceItem()
								.setTitle(jsonObjPlanServiceItem.optString(TITLE))
								.setPrice(jsonObjPlanServiceItem.optString(PRICE))
								.setTitleUrl(jsonObjPlanServiceItem.optString(TITLE_URL))
								.setCanDelete(jsonObjPlanServiceItem.optBoolean(CAN_DELETE)?1:0)
								.setHidden(jsonObjPlanServiceItem.optBoolean(HIDDEN)?1:0)
								.setName(jsonObjPlanServiceItem.optString(NAME))
								.setInfo(jsonObjPlanServiceItem.optString(INFO));
								Log.d(TAG+" - Active Service - ", planServiceItem.toString());
								itens.add(planServiceItem);
							}

						}

						return itens;
					}
				}
			}
		} catch (JSONException e) {
			Log.e("Error on unmarshalling JSON DATA", e.getMessage());
		}
		return itens;
	}
	
	/**
	 * Same rules as getActiveServices, for services.available. This list also reads value.
	 */
	public List<PlanServiceItem> getDisponibleServices() {
		List<PlanServiceItem> itens = null;
		PlanServiceItem planServiceItem = new PlanServiceItem();
		try {
			if(response != null){
				JSONObject servicesObj = response.getJSONObject(SERVICES);
				JSONObject jsonObjPlanServiceItem;
				if (servicesObj != null) {
					JSONArray jsonArrayTempDisponibles = servicesObj.optJSONArray(AVAILABLE);
					if (jsonArrayTempDisponibles != null && jsonArrayTempDisponibles.length() > 0) { 
						itens = new ArrayList<PlanServiceItem>();
						for (int i = 0; i < jsonArrayTempDisponibles.length(); i++) {
							jsonObjPlanServiceItem = jsonArrayTempDisponibles.getJSONObject(i);									
							if (jsonObjPlanServiceItem != null) {
								planServiceItem = new PlanServiceItem()
								.setTitle(jsonObjPlanServiceItem.optString(TITLE))
								.setPrice(jsonObjPlanServiceItem.optString(PRICE))
								.setTitleUrl(jsonObjPlanServiceItem.optString(TITLE_URL))
								.setCanDelete(jsonObjPlanServiceItem.optBoolean(CAN_DELETE)?1:0)
								.setHidden(jsonObjPlanServiceItem.optBoolean(HIDDEN)?1:0)
								.setName(jsonObjPlanServiceItem.optString(NAME))
								.setValue(jsonObjPlanServiceItem.optString(VALUE))
								.setInfo(jsonObjPlanServiceItem.optString(INFO));
								Log.d(TAG+" - Available Service - ", planServiceItem.toString());
								itens.add(planServiceItem);
							}

						}

						return itens;
					}
				}
			}
		} catch (JSONException e) {
			Log.e("Error on unmarshalling JSON DATA", e.getMessage());
		}
		return itens;
	}
	

	/**
	 * Rebuilds through the private Parcel constructor, which restores only the JSON text and does
	 * not repeat the tracking done by the list constructor.
	 */
	public static final Parcelable.Creator<PlanServiceList> CREATOR
	= new Parcelable.Creator<PlanServiceList>() {
		public PlanServiceList createFromParcel(Parcel in) {
			return new PlanServiceList(in, 0);
		}

		public PlanServiceList[] newArray(int size) {
			return new PlanServiceList[size];
		}
	};
	
	

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Delegates so that the parcel holds exactly the single JSON string that the
		// ResponseParser Parcel constructor reads back.
		super.writeToParcel(dest, flags);
	}
	private PlanServiceList (Parcel in, int ignore){
		super(in, 0);
		Log.v(TAG, "Init PlanServiceList");
	}
}
