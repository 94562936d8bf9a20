/*
 * Holds ten strings read from the JSON keys in the annotations. Under the H keys these are a stock
 * code, name, price and update date. Under the A keys they are a code, price, RMB price and update
 * date, and two more fields hold a difference and a percentage. Nothing is parsed into numbers or
 * dates. The list inside AhStockDiff carries these entries through a Parcel.
 */
package com.zentetec.on.UI.gson;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Member implements Parcelable {
    @SerializedName("HStockCode")
    public String hStockCode;
    @SerializedName("HName")
    public String hName;
    @SerializedName("HPrice")
    public String hPrice;
    @SerializedName("HUpdateDate")
    public String hUpdateDate;
    @SerializedName("AStockCode")
    public String aStockCode;
    @SerializedName("APrice")
    public String aPrice;
    @SerializedName("APriceRMB")
    public String aPriceRMB;
    @SerializedName("AUpdateDate")
    public String aUpdateDate;
    @SerializedName("Difference")
    public String difference;
    @SerializedName("Percentage")
    public String percentage;

    /**
     * Parcel strings carry no names, so each value is matched to its field by position alone.
     * Adding, removing or reordering a field means changing writeToParcel in the same way. Null
     * strings come back as null.
     */
    protected Member(Parcel in) {
        hStockCode = in.readString();
        hName = in.readString();
        hPrice = in.readString();
        hUpdateDate = in.readString();
        aStockCode = in.readString();
        aPrice = in.readString();
        aPriceRMB = in.readString();
        aUpdateDate = in.readString();
        difference = in.readString();
        percentage = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hStockCode);
        dest.writeString(hName);
        dest.writeString(hPrice);
        dest.writeString(hUpdateDate);
        dest.writeString(aStockCode);
        dest.writeString(aPrice);
        dest.writeString(aPriceRMB);
        dest.writeString(aUpdateDate);
        dest.writeString(difference);
        dest.writeString(percentage);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Member> CREATOR = new Parcelable.Creator<Member>() {
        @Override
        public Member createFromParcel(Parcel in) {
            return new Member(in);
        }

        @Override
        public Member[] newArray(int size) {
            return new Member[size];
        }
    };
}
