/*
 * Holds the outcome of a purchase request, with result and err_msg bound to those JSON keys, and
 * can be passed between components as a Parcelable.
 */
package com.jx.market.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class BuyAppData implements Parcelable {

    @JSONField(name = "result")
    private int result;       //	购买结果

    @JSONField(name = "err_msg")
    private String err_msg;    //	失败提示

    /**
     * Reads result then err_msg, the same order writeToParcel writes them; changing one order
     * without the other puts the wrong bytes into each field.
     */
    public BuyAppData(Parcel in) {
        result = in.readInt();
        err_msg = in.readString();
    }

    public static final Creator<BuyAppData> CREATOR = new Creator<BuyAppData>() {
        @Override
        public BuyAppData createFromParcel(Parcel in) {
            return new BuyAppData(in);
        }

        @Override
        public BuyAppData[] newArray(int size) {
            return new BuyAppData[size];
        }
    };

    /**
     * Empty instance with result 0 and err_msg null, for filling through the setters.
     */
    public BuyAppData() {
    }

    public String getErr_msg() {
        return err_msg;
    }

    public void setErr_msg(String err_msg) {
        this.err_msg = err_msg;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }


    @Override
    public String toString() {
        return "BuyAppData{" + "result=" + result +
                ", err_msg='" + err_msg + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returning 0 says the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(result);
        dest.writeString(err_msg);
    }
}
