/*
 * Holds one vehicle listing, with every attribute kept as a string plus a list of price-history
 * entries, so it can be passed between Android components as a Parcelable or written with Java
 * serialization. Parceling is positional: writeToParcel emits nineteen strings and then the typed
 * list, and the Parcel constructor reads them back in exactly that sequence, which CREATOR relies
 * on when Android rebuilds an instance. Any new field must be added to both methods at the same
 * position, or every value after it shifts into the wrong field.
 */
package com.telvito.live.android.glassradar.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class OnSaleVehicleBean implements Parcelable, Serializable {

    /**
     * Used only by Java serialization, not by parceling; keeping it fixed lets earlier serialized
     * copies still load after compatible changes.
     */
    private static final long serialVersionUID = 1L;

    private String VehicleId;
    private String RegionId;
    private String RegistrationNumber;
    private String CompanyName;
    private String Make;
    private String Model;
    private String Description;
    private String OriginalDescription;
    private String NatCarCode;
    private String Mileage;
    private String AskingPrice;
    private String AdvertisementUrl;
    private String RegistrationDate;
    private String StockDays;
    /**
     * Declared here but parceled last among the strings, after Distance; keep that placement in
     * both parcel methods.
     */
    private String Diffrence;
    private String DataOrigin;
    private String SimilarityCategory;
    private String SpotPrice;
    private String Distance;
    /**
     * Starts as an empty list so the parcel constructor has a list to fill and the getter returns
     * a non-null list until the setter replaces it.
     */
    private ArrayList<PriceHistoryBean> listPriceHistoryBean = new ArrayList<PriceHistoryBean>();

    /**
     * Leaves all strings null and the price history empty; values are then set one by one through
     * the setters.
     */
    public OnSaleVehicleBean() {
        super();
    }

    /**
     * Reads in the order writeToParcel writes; readString gives back null where null was written,
     * so unset fields stay null after the round trip.
     */
    public OnSaleVehicleBean(Parcel source) {
        super();
        this.VehicleId = source.readString();
        this.RegionId = source.readString();
        this.RegistrationNumber = source.readString();
        this.CompanyName = source.readString();
        this.Make = source.readString();
        this.Model = source.readString();
        this.Description = source.readString();
        this.OriginalDescription = source.readString();
        this.NatCarCode = source.readString();
        this.Mileage = source.readString();
        this.AskingPrice = source.readString();
        this.AdvertisementUrl = source.readString();
        this.RegistrationDate = source.readString();
        this.StockDays = source.readString();
        this.DataOrigin = source.readString();
        this.SimilarityCategory = source.readString();
        this.SpotPrice = source.readString();
        this.Distance = source.readString();
        // Read after Distance to mirror writeToParcel, not in declaration order; the parcel holds
        // no field names, so only position links a value to its field.
        this.Diffrence = source.readString();
        // Fills the pre-built list using PriceHistoryBean.CREATOR, so entries come back through
        // that class's own parcel format.
        source.readTypedList(listPriceHistoryBean, PriceHistoryBean.CREATOR);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors; none of the written values is one.
        return 0;
    }

    /**
     * Android finds this public static field by name to rebuild beans from a parcel, for example
     * from Intent extras; newArray lets typed arrays of beans be unparceled.
     */
    public static final Parcelable.Creator<OnSaleVehicleBean> CREATOR = new Parcelable.Creator<OnSaleVehicleBean>() {

        @Override
        public OnSaleVehicleBean createFromParcel(Parcel source) {
            return new OnSaleVehicleBean(source);
        }

        @Override
        public OnSaleVehicleBean[] newArray(int size) {
            return new OnSaleVehicleBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.VehicleId);
        dest.writeString(this.RegionId);
        dest.writeString(this.RegistrationNumber);
        dest.writeString(this.CompanyName);
        dest.writeString(this.Make);
        dest.writeString(this.Model);
        dest.writeString(this.Description);
        dest.writeString(this.OriginalDescription);
        dest.writeString(this.NatCarCode);
        dest.writeString(this.Mileage);
        dest.writeString(this.AskingPrice);
        dest.writeString(this.AdvertisementUrl);
        dest.writeString(this.RegistrationDate);
        dest.writeString(this.StockDays);
        dest.writeString(this.DataOrigin);
        dest.writeString(this.SimilarityCategory);
        dest.writeString(this.SpotPrice);
        dest.writeString(this.Distance);
        dest.writeString(this.Diffrence);

        // Written last so the constructor reads the list after all nineteen strings;
        // writeTypedList records the entry count before the entries.
        dest.writeTypedList(listPriceHistoryBean);

    }

    public String getVehicleId() {
        return VehicleId;
    }

    public void setVehicleId(String vehicleId) {
        VehicleId = vehicleId;
    }

    public String getRegionId() {
        return RegionId;
    }

    public void setRegionId(String regionId) {
        RegionId = regionId;
    }

    public String getRegistrationNumber() {
        return RegistrationNumber;
    }

    public void setRegistrationNumber(String registrationNumber) {
        RegistrationNumber = registrationNumber;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    public String getMake() {
        return Make;
    }

    public void setMake(String make) {
        Make = make;
    }

    public String getModel() {
        return Model;
    }

    public void setModel(String model) {
        Model = model;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getOriginalDescription() {
        return OriginalDescription;
    }

    public void setOriginalDescription(String originalDescription) {
        OriginalDescription = originalDescription;
    }

    public String getNatCarCode() {
        return NatCarCode;
    }

    public void setNatCarCode(String natCarCode) {
        NatCarCode = natCarCode;
    }

    public String getMileage() {
        return Mileage;
    }

    public void setMileage(String mileage) {
        Mileage = mileage;
    }

    public String getAskingPrice() {
        return AskingPrice;
    }

    public void setAskingPrice(String askingPrice) {
        AskingPrice = askingPrice;
    }

    public String getAdvertisementUrl() {
        return AdvertisementUrl;
    }

    public void setAdvertisementUrl(String advertisementUrl) {
        AdvertisementUrl = advertisementUrl;
    }

    public String getRegistrationDate() {
        return RegistrationDate;
    }

    public void setRegistrationDate(String registrationDate) {
        RegistrationDate = registrationDate;
    }

    public String getStockDays() {
        return StockDays;
    }

    public void setStockDays(String stockDays) {
        StockDays = stockDays;
    }

    public String getDataOrigin() {
        return DataOrigin;
    }

    public void setDataOrigin(String dataOrigin) {
        DataOrigin = dataOrigin;
    }

    public String getSimilarityCategory() {
        return SimilarityCategory;
    }

    public void setSimilarityCategory(String similarityCategory) {
        SimilarityCategory = similarityCategory;
    }

    public String getSpotPrice() {
        return SpotPrice;
    }

    public void setSpotPrice(String spotPrice) {
        SpotPrice = spotPrice;
    }

    public String getDistance() {
        return Distance;
    }

    public void setDistance(String distance) {
        Distance = distance;
    }

    public ArrayList<PriceHistoryBean> getListPriceHistoryBean() {
        // Hands out the stored list itself, so changes made by a caller also change this bean and
        // what it later writes to a parcel.
        return listPriceHistoryBean;
    }

    public void setListPriceHistoryBean(ArrayList<PriceHistoryBean> listPriceHistoryBean) {
        // Keeps the given reference without copying, so the caller and this bean then share one
        // list.
        this.listPriceHistoryBean = listPriceHistoryBean;
    }

    public String getDiffrence() {
        return Diffrence;
    }

    public void setDiffrence(String diffrence) {
        Diffrence = diffrence;
    }

}
