/*
 * Holds a rate, a modification time and a list of Member entries, which Gson fills from the JSON
 * keys named in the annotations. As a Parcelable it can be passed between Android components.
 * writeToParcel and the Parcel constructor must use the same order: rate, modtime, a presence
 * byte, then the list.
 */
package com.zentetec.on.UI.gson;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AhStockDiff implements Parcelable {
    @SerializedName("rate")
    public String rate;
    @SerializedName("modtime")
    public String modtime;
    @SerializedName("member")
    public List<Member> member = new ArrayList<Member>();

    protected AhStockDiff(Parcel in) {
        rate = in.readString();
        modtime = in.readString();
        // The flag byte separates a null list from an empty one, so null survives the round trip
        // as null.
        if (in.readByte() == 0x01) {
            member = new ArrayList<Member>();
            // Each element is rebuilt through Member's CREATOR, which is found using its class
            // loader.
            in.readList(member, Member.class.getClassLoader());
        } else {
            member = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rate);
        dest.writeString(modtime);
        if (member == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(member);
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AhStockDiff> CREATOR = new Parcelable.Creator<AhStockDiff>() {
        @Override
        public AhStockDiff createFromParcel(Parcel in) {
            return new AhStockDiff(in);
        }

        @Override
        public AhStockDiff[] newArray(int size) {
            return new AhStockDiff[size];
        }
    };
}
