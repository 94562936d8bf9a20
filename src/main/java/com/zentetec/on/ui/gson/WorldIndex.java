/*
 * Holds a modification time and a list of WorldIndexMember entries, which Gson maps from JSON. As
 * a Parcelable it can be passed between components. The parcel layout is modtime, a presence byte,
 * then the list, and the constructor must read it back in that order.
 */
package com.zentetec.on.UI.gson;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WorldIndex implements Parcelable {
    @SerializedName("modtime")
    public String modtime;
    @SerializedName("member")
    public List<WorldIndexMember> member = new ArrayList<WorldIndexMember>();

    protected WorldIndex(Parcel in) {
        modtime = in.readString();
        // A 0x01 byte means a list follows. Any other value leaves member null, which keeps a null
        // list distinct from an empty one.
        if (in.readByte() == 0x01) {
            member = new ArrayList<WorldIndexMember>();
            in.readList(member, WorldIndexMember.class.getClassLoader());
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
        dest.writeString(modtime);
        if (member == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(member);
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<WorldIndex> CREATOR = new Parcelable.Creator<WorldIndex>() {
        @Override
        public WorldIndex createFromParcel(Parcel in) {
            return new WorldIndex(in);
        }

        @Override
        public WorldIndex[] newArray(int size) {
            return new WorldIndex[size];
        }
    };
}
