/*
 * Holds one service of a plan and can be passed between Android components as a Parcelable. The
 * two flags are stored as ints and read as true only when they equal 1, so any other value counts
 * as false. writeToParcel and readFromParcel must handle the fields in the same order, six strings
 * then two ints, because a Parcel is read back in sequence; CREATOR rebuilds items through the
 * Parcel constructor.
 */
package com.callarix.comm;

import android.os.Parcel;
import android.os.Parcelable;

public class PlanServiceItem implements Parcelable{

	private String title;
	private String titleUrl;
	private String price;
	private int canDelete;
	private int isHidden;
	private String name;
	private String value;
	private String info;
	
	public PlanServiceItem(){
		
	}
	
	/**
	 * Rebuilds an item from a Parcel written by writeToParcel; CREATOR calls this.
	 */
	public PlanServiceItem( Parcel parcel ){
		this();
		readFromParcel( parcel );
	}
	
	public String getTitle() {
		return title;
	}
	public PlanServiceItem setTitle(String title) {
		this.title = title;
		return this;
	}
	public String getTitleUrl() {
		return titleUrl;
	}
	public PlanServiceItem setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
		return this;
	}
	public String getPrice() {
		return price;
	}
	public PlanServiceItem setPrice(String price) {
		this.price = price;
		return this;
	}
	/**
	 * True only for the value 1; 0, 2 or -1 all read as false.
	 */
	public boolean isCanDelete() {
		return canDelete == 1;
	}
	public PlanServiceItem setCanDelete( int canDelete) {
		this.canDelete = canDelete;
		return this;
	}
	public boolean isHidden() {
		return isHidden == 1;
	}
	public PlanServiceItem setHidden( int hidden) {
		this.isHidden = hidden;
		return this;
	}
	public String getName() {
		return name;
	}
	public PlanServiceItem setName(String name) {
		this.name = name;
		return this;
	}
	public String getValue() {
		return value;
	}
	public PlanServiceItem setValue(String value) {
		this.value = value;
		return this;
	}
	public String getInfo() {
		return info;
	}
	public PlanServiceItem setInfo(String info) {
		this.info = info;
		return this;
	}
	
	
	@Override
	public String toString() {
		return "PlanServiceItem [title=" + title + ", titleUrl=" + titleUrl
				+ ", price=" + price + ", canDelete=" + canDelete
				+ ", hidden=" + isHidden + ", name=" + name + ", value="
				+ value + ", info=" + info + "]";
	}

	/**
	 * Maps each flag to 1231 or 1237, the values Boolean.hashCode gives for true and false, then
	 * mixes in the six strings with multiplier 31, nulls counting as 0; flags 0 and 2 hash alike
	 * but differ under equals, which the hash contract allows.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (canDelete == 1 ? 1231 : 1237);
		result = prime * result + (isHidden == 1 ? 1231 : 1237);
		result = prime * result + ((info == null) ? 0 : info.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((price == null) ? 0 : price.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		result = prime * result
				+ ((titleUrl == null) ? 0 : titleUrl.hashCode());
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}

	/**
	 * Compares the raw int flags, so 0 and 2 differ here even though both read as false; strings
	 * match when equal or null on both sides.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PlanServiceItem other = (PlanServiceItem) obj;
		if (canDelete != other.canDelete)
			return false;
		if (isHidden != other.isHidden)
			return false;
		if (info == null) {
			if (other.info != null)
				return false;
		} else if (!info.equals(other.info))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (price == null) {
			if (other.price != null)
				return false;
		} else if (!price.equals(other.price))
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		if (titleUrl == null) {
			if (other.titleUrl != null)
				return false;
		} else if (!titleUrl.equals(other.titleUrl))
			return false;
		if (value == null) {
			if (other.value != null)
				return false;
		} else if (!value.equals(other.value))
			return false;
		return true;
	}
	
	/**
	 * Android finds this static field by name when unparcelling, so it must stay public and named
	 * CREATOR.
	 */
	public static final Parcelable.Creator CREATOR =
            new Creator() {
                
            
                @Override
                public PlanServiceItem createFromParcel(Parcel source) {
                    return new PlanServiceItem( source );
                }
            
        
                @Override
                public PlanServiceItem[] newArray(int size) {
                    // Returns an array of nulls of the requested size for the platform to fill.
                    return new PlanServiceItem[size];
                }
            };

	/**
	 * 0 means the parcel carries no file descriptors or other special objects.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Defines the parcel layout: six strings, then canDelete and isHidden; any change here needs
	 * the same change in readFromParcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		
		dest.writeString( this.title );
		dest.writeString( this.titleUrl );
		dest.writeString( this.price );
		dest.writeString( this.name );
		dest.writeString( this.value );
		dest.writeString( this.info );
		dest.writeInt( this.canDelete );
		dest.writeInt( this.isHidden );
		
	}
	
	// Reads fields in the same order writeToParcel writes them
	public void readFromParcel( Parcel source )  {  
		  
        // writeString and readString carry nulls, so unset string fields come back null.
        this.title = source.readString();
        this.titleUrl = source.readString();
        this.price = source.readString();
        this.name = source.readString();
        this.value = source.readString();
        this.info = source.readString();
        this.canDelete = source.readInt();
        this.isHidden = source.readInt();
        
    }
	
	
}
