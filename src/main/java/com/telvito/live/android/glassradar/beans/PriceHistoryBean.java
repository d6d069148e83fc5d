/*
 * Three-string record that can travel two ways: as a Parcel, written by writeToParcel and read
 * back by the Parcel constructor through CREATOR, and through Java serialization, which
 * Serializable and the fixed serialVersionUID cover.
 */
package com.telvito.live.android.glassradar.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One price change of an advert: price, date and description. Travels inside OnSaleVehicleBean's
 * parcel and its serialized form.
 */
public class PriceHistoryBean implements Parcelable, Serializable {

    /**
     * Kept fixed so an already serialized form still reads after the class is rebuilt; a different
     * value makes reading old data fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String price;
    private String date;
    private String description;

    public PriceHistoryBean() {
    }

    /**
     * Reads in the same order writeToParcel writes (price, date, description); a field added to
     * one must go at the same place in the other.
     */
    public PriceHistoryBean(Parcel source) {
        this.price = source.readString();
        this.date = source.readString();
        this.description = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.price);
        dest.writeString(this.date);
        dest.writeString(this.description);
    }

    /**
     * Parcelable looks for this public static field to rebuild instances, and newArray lets
     * parcels carry arrays of them.
     */
    public static final Parcelable.Creator<PriceHistoryBean> CREATOR = new Parcelable.Creator<PriceHistoryBean>() {

        @Override
        public PriceHistoryBean createFromParcel(Parcel source) {
            return new PriceHistoryBean(source);
        }

        @Override
        public PriceHistoryBean[] newArray(int size) {
            return new PriceHistoryBean[size];
        }
    };

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
