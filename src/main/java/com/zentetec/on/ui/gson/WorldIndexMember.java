/*
 * Holds four strings, an index code, a name, a point and a difference, mapped from the JSON keys
 * in the annotations and kept as text.
 */
package com.zentetec.on.UI.gson;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WorldIndexMember implements Parcelable {
    @SerializedName("IndexCode")
    public String indexCode;
    @SerializedName("Name")
    public String name;
    @SerializedName("Point")
    public String point;
    @SerializedName("Difference")
    public String difference;

    /**
     * Reads the fields in the order writeToParcel writes them: indexCode, name, point, difference.
     * Changing one side without the other shifts every later value into the wrong field.
     */
    protected WorldIndexMember(Parcel in) {
        indexCode = in.readString();
        name = in.readString();
        point = in.readString();
        difference = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(indexCode);
        dest.writeString(name);
        dest.writeString(point);
        dest.writeString(difference);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<WorldIndexMember> CREATOR = new Parcelable.Creator<WorldIndexMember>() {
        @Override
        public WorldIndexMember createFromParcel(Parcel in) {
            return new WorldIndexMember(in);
        }

        @Override
        public WorldIndexMember[] newArray(int size) {
            return new WorldIndexMember[size];
        }
    };
}
