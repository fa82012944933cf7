// Stand-in for the ad SDK's AdType: the base of the ad data a zone serves. Subclasses are
// Serializable and travel in a Parcel as one serialized object.
package com.belvovik.mobileads;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public abstract class AdType implements Parcelable {
    public static final Creator<AdType> CREATOR = new Creator<AdType>() {
        @Override
        public AdType createFromParcel(Parcel source) {
            return source.readSerializable(AdType.class.getClassLoader(), AdType.class);
        }

        @Override
        public AdType[] newArray(int size) {
            return new AdType[size];
        }
    };

    public Class<?> getDataClass() {
        return getClass();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable((Serializable) this);
    }
}
