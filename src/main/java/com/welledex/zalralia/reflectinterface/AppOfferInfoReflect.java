/*
 * Value object for one app offer: package name, display name, icon path, description and download
 * path. AdsCallbackHandler fills it from a Bundle, and it can also travel as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the five strings in one shared order:
 * package, sname, icon path, description, download path.
 */
package com.welledex.zalralia.reflectinterface;

import android.os.Parcel;
import android.os.Parcelable;

public class AppOfferInfoReflect implements Parcelable {

    private String mPackageName;
    /**
     * Display name; its setter is setAppName, while its getter is getSname.
     */
    private String mSname;
    private String mLocalIconPath;
    private String mAppDescription;
    private String mAppDownloadPath;

    /**
     * CREATOR is the static field Android looks up by name to rebuild instances from a Parcel.
     */
    public static final Creator<AppOfferInfoReflect> CREATOR = new Creator<AppOfferInfoReflect>() {
        @Override
        public AppOfferInfoReflect createFromParcel(
                Parcel parcel) {
            return new AppOfferInfoReflect(parcel);
        }

        @Override
        public AppOfferInfoReflect[] newArray(int size) {
            return new AppOfferInfoReflect[size];
        }
    };

    public AppOfferInfoReflect() {
    }

	/**
	 * Reads in exactly the order writeToParcel writes. Since all five fields are strings, swapping
	 * two reads would put values in the wrong fields without any error.
	 */
	public AppOfferInfoReflect(Parcel in) {
		mPackageName = in.readString();
        mSname = in.readString();
        mLocalIconPath =  in.readString();
        mAppDescription =  in.readString();
        mAppDownloadPath = in.readString();
    }
	
    public String getAppDescription() {
        return mAppDescription;
    }
    public String getAppDownloadPath() {
        return mAppDownloadPath;
    }
    public String getLocalIconPath() {
        return mLocalIconPath;
    }
    public String getPackageName() {
        return mPackageName;
    }
    public String getSname() {
        return mSname;
    }
    public void setAppDescription(String appDescription) {
        mAppDescription = appDescription;
    }
    public void setAppDownloadPath(String appDownloadPath) {
        mAppDownloadPath = appDownloadPath;
    }
    public void setAppName(String sname) {
        mSname = sname;
    }
    public void setLocalIconPath(String localIconPath) {
        mLocalIconPath = localIconPath;
    }
    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }
    @Override
    public int describeContents() {
        // No file descriptors are written, so no contents flag is reported.
        return 0;
    }
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    	// A null field is written as a null string and read back as null.
    	parcel.writeString(mPackageName);
        parcel.writeString(mSname);
    	parcel.writeString(mLocalIconPath);
    	parcel.writeString(mAppDescription);
    	parcel.writeString(mAppDownloadPath);
    }
}
