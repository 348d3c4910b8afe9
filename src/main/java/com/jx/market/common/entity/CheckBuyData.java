/*
 * Holds what a purchase check reports, as two ints bound to the JSON keys activate and result, and
 * can be passed between components as a Parcelable.
 */
package com.jx.market.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class CheckBuyData implements Parcelable {

    @JSONField(name = "activate")
    private int activate;     //	是否激活

    @JSONField(name = "result")
    private int result;       //	是否购买过

    /**
     * Reads activate before result to mirror writeToParcel; toString lists them the other way
     * round, which has no effect on the parcel.
     */
    public CheckBuyData(Parcel in) {
        activate = in.readInt();
        result = in.readInt();
    }

    /**
     * Android looks up this static field named CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<CheckBuyData> CREATOR = new Creator<CheckBuyData>() {
        @Override
        public CheckBuyData createFromParcel(Parcel in) {
            return new CheckBuyData(in);
        }

        @Override
        public CheckBuyData[] newArray(int size) {
            return new CheckBuyData[size];
        }
    };

    public CheckBuyData() {
    }

    public int getActivate() {
        return activate;
    }

    public void setActivate(int activate) {
        this.activate = activate;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "CheckBuyData{" +  "result=" + result +
                ", activate=" + activate +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(activate);
        dest.writeInt(result);
    }
}
