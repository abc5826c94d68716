/*
 * Holds two lists of PlanServiceItem, active and available, and moves them through an Android
 * Parcel. writeToParcel writes the active list first and then the available one. readFromParcel
 * reads them back in that same order into the lists already held, so the two methods must stay in
 * step. equals and hashCode compare both lists and allow either to be null after a setter call.
 */
package com.callarix.comm;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PlanServices implements Parcelable{

	/**
	 * Both lists start empty so that readFromParcel has lists to fill; a setter may later replace
	 * them, even with null.
	 */
	private List<PlanServiceItem> activeItens = new ArrayList<PlanServiceItem>();
	private List<PlanServiceItem> availableItens = new ArrayList<PlanServiceItem>();

	public PlanServices() {
		super();
	}

	/**
	 * readFromParcel fills the existing lists, so it relies on the empty lists set up by the field
	 * initializers before it runs.
	 */
	public PlanServices(Parcel in) {
		this();
		this.readFromParcel(in);
	}

	/**
	 * @return the activeItens
	 */
	public List<PlanServiceItem> getActiveItens() {
		return activeItens;
	}

	/**
	 * @param activeItens
	 *            the activeItens to set
	 */
	public void setActiveItens(List<PlanServiceItem> activeItens) {
		// Stores the caller's list itself, so later changes the caller makes to that list show
		// here too.
		this.activeItens = activeItens;
	}

	/**
	 * @return the availableItens
	 */
	public List<PlanServiceItem> getAvailableItens() {
		return availableItens;
	}

	/**
	 * @param availableItens
	 *            the availableItens to set
	 */
	public void setAvailableItens(List<PlanServiceItem> availableItens) {
		this.availableItens = availableItens;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((activeItens == null) ? 0 : activeItens.hashCode());
		result = prime * result
				+ ((availableItens == null) ? 0 : availableItens.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so an instance of a subclass never equals a plain
		// PlanServices.
		if (getClass() != obj.getClass())
			return false;
		PlanServices other = (PlanServices) obj;
		if (activeItens == null) {
			if (other.activeItens != null)
				return false;
		} else if (!activeItens.equals(other.activeItens))
			return false;
		if (availableItens == null) {
			if (other.availableItens != null)
				return false;
		} else if (!availableItens.equals(other.availableItens))
			return false;
		return true;
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order matters, because readFromParcel reads the active list first.
		dest.writeTypedList(activeItens);		
		dest.writeTypedList(availableItens);		
	}

	public void readFromParcel(Parcel in) {
		in.readTypedList(activeItens, PlanServiceItem.CREATOR);
		in.readTypedList(availableItens, PlanServiceItem.CREATOR);
	}
	

	

	/**
	 * Raw Creator type; createFromParcel goes through the Parcel constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public PlanServices createFromParcel(Parcel in) {
			return new PlanServices(in);
		}

		public PlanServices[] newArray(int size) {
			return new PlanServices[size];
		}
	};

	
}
