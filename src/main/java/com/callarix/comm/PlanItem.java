/*
 * Value object for one plan in a PlanList response, holding title, description, url and
 * abonoMensual as strings. Setters return this for chaining. equals and hashCode both cover all
 * four fields and treat two nulls as equal, so equal items hash alike and can be used in sets or
 * as map keys.
 */
package com.callarix.comm;

public class PlanItem {

		
	private String planTitle;
	private String planDescription;
	private String url;
	private String abonoMensual;
		
	public String getPlanTitle() {
		return planTitle;
	}
	public PlanItem setPlanTitle(String planTitle) {
		this.planTitle = planTitle;
		return this;
	}
	
	public String getPlanDescription() {
		return planDescription;
	}
	public PlanItem setPlanDescription(String planDescription) {
		this.planDescription = planDescription;
		return this;
	}
	
	public String getUrl() {
		return url;
	}
	public PlanItem setUrl(String url) {
		this.url = url;
		return this;
	}	
	
	public String getAbonoMensual() {
		return abonoMensual;
	}
	public PlanItem setAbonoMensual(String abonoMensual) {
		this.abonoMensual = abonoMensual;
		return this;
	}
	

	/**
	 * Folds the four fields in a fixed order with multiplier 31, counting a null field as 0; with
	 * every field null the result is 31^4 = 923521.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((abonoMensual == null) ? 0 : abonoMensual.hashCode());
		result = prime * result
				+ ((planDescription == null) ? 0 : planDescription.hashCode());
		result = prime * result
				+ ((planTitle == null) ? 0 : planTitle.hashCode());
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		return result;
	}

	/**
	 * Items are equal only when they are the same class and each field is equal or null on both
	 * sides; comparing getClass means a subclass instance never equals a plain PlanItem.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PlanItem other = (PlanItem) obj;
		if (abonoMensual == null) {
			if (other.abonoMensual != null)
				return false;
		} else if (!abonoMensual.equals(other.abonoMensual))
			return false;
		if (planDescription == null) {
			if (other.planDescription != null)
				return false;
		} else if (!planDescription.equals(other.planDescription))
			return false;
		if (planTitle == null) {
			if (other.planTitle != null)
				return false;
		} else if (!planTitle.equals(other.planTitle))
			return false;
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		return true;
	}
	
	
}
