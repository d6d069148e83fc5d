/*
 * Holds one vehicle's details as plain strings, plus an int code, a list of power strings and two
 * lists of OnSaleVehicleBean, behind getters and setters. Instances can cross Android component
 * boundaries as a Parcelable or be written with Java serialization. For parceling, writeToParcel
 * writes every field in a fixed sequence, and the package-private Parcel constructor, reached
 * through CREATOR, reads them back in exactly that sequence. The two methods therefore act as one
 * format: adding, removing or reordering a field in one without the same change in the other
 * shifts every later value into the wrong field.
 */
package com.telvito.live.android.glassradar.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class VehicleBean implements Parcelable,Serializable {
    /**
     * Fixed so that serialized instances still match this class after compatible edits; change it
     * only when old serialized data must be rejected.
     */
    private static final long serialVersionUID = 1L;
    private String Date;
    private String Name;
    private String GlassCarCode;
    private String Location;
    private String Make;
    private String Model;
    private String modelField;
    private String glassCode;
    private String Description;
    private String Variant;
    private String BodyType;
    private String Doors;
    private String EngineCapacity;
    private String TransmissionDescription;
    private String RegistrationDate;
    private String StartDate;
    private String EndDate;
    private String AverageMileage;
    private String Mileage;
    private String TradePrice;
    private String SpotPrice;
    private String Currency;
    private String avgSellingTime;
    private String sellingTimeCategory;
    private String regionId;
    private String dataOrigin;
    private String yearOfManufacturer;
    private String RegistrationNo;
    /**
     * The default "50" applies only to beans built with the no-argument constructor; the Parcel
     * constructor overwrites it with whatever was written, including null.
     */
    private String SearchRadius="50";
    
    private String ActiveRun;
    private String TradePriceDate;
    private String CustomPostCode;
    private String OriginalMileage;
    private String UseGps;
    private String NatCarCode;
    
    /**
     * The only primitive field, so it is parceled with writeInt/readInt; it defaults to 0 and
     * cannot be null like the string fields.
     */
    private int code;
    private String Derivative;
    private String FuelType;
    
    private String Transmission;
    private String EngineSize;
    /**
     * Created at declaration so getPower never returns null on a new bean, and so the Parcel
     * constructor has an existing list to fill.
     */
    private ArrayList<String> power=new ArrayList<String>();
    private String MakeCode;
    
    /**
     * Both lists start empty rather than null for the same reason; the sold list holds the same
     * element type as the on-sale list.
     */
    private ArrayList<OnSaleVehicleBean> listOnSaleVehicleBeans=new ArrayList<OnSaleVehicleBean>();
    private ArrayList<OnSaleVehicleBean> listOnSoldVehicleBeans=new ArrayList<OnSaleVehicleBean>();
    
    public VehicleBean() {
    }

    /**
     * Field initializers run before this body, so power and both vehicle lists already exist as
     * empty ArrayLists and are filled in place. Each read must mirror the write at the same
     * position in writeToParcel: for example, SearchRadius is the 29th string written and the 29th
     * read, so an extra string inserted earlier in only one method would move that value into
     * ActiveRun.
     */
    VehicleBean(Parcel in) {
        this.Date=in.readString();
        this.Name=in.readString();
        this.GlassCarCode=in.readString();
        this.Location=in.readString();
        this.Make=in.readString();
        this.Model=in.readString();
        this.modelField=in.readString();
        this.glassCode=in.readString();
        this.Description=in.readString();
        this.Variant=in.readString();
        this.BodyType=in.readString();
        this.Doors=in.readString();
        this.EngineCapacity=in.readString();
        this.TransmissionDescription=in.readString();
        this.RegistrationDate=in.readString();
        this.StartDate=in.readString();
        this.EndDate=in.readString();
        this.AverageMileage=in.readString();
        this.Mileage=in.readString();
        this.TradePrice=in.readString();
        this.SpotPrice=in.readString();
        this.Currency=in.readString();
        this.avgSellingTime=in.readString();
        this.sellingTimeCategory=in.readString();
        this.regionId=in.readString();
        this.dataOrigin=in.readString();
        this.yearOfManufacturer=in.readString();
        this.RegistrationNo=in.readString();
        this.SearchRadius=in.readString();
        this.ActiveRun=in.readString();
        this.TradePriceDate=in.readString();
        this.CustomPostCode=in.readString();
        this.OriginalMileage=in.readString();
        this.UseGps=in.readString();
        this.NatCarCode=in.readString();
        // Read as an int between the NatCarCode and Derivative strings, matching the writeInt
        // placed at the same point in writeToParcel.
        this.code=in.readInt();
        this.Derivative=in.readString();
        this.FuelType=in.readString();
        this.Transmission=in.readString();
        this.EngineSize=in.readString();
        this.MakeCode=in.readString();
        in.readStringList(power);
        // OnSaleVehicleBean.CREATOR rebuilds each element; the on-sale list is read before the
        // sold list because that is the order writeToParcel uses.
        in.readTypedList(listOnSaleVehicleBeans, OnSaleVehicleBean.CREATOR);
        in.readTypedList(listOnSoldVehicleBeans, OnSaleVehicleBean.CREATOR);
       
        
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parceled contents are only strings, an int and typed lists, with
        // no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Date);
        dest.writeString(Name);
        dest.writeString(GlassCarCode);
        dest.writeString(Location);
        dest.writeString(Make);
        dest.writeString(Model);
        dest.writeString(modelField);
        dest.writeString(glassCode);
        dest.writeString(Description);
        dest.writeString(Variant);
        dest.writeString(BodyType);
        dest.writeString(Doors);
        dest.writeString(EngineCapacity);
        dest.writeString(TransmissionDescription);
        dest.writeString(RegistrationDate);
        dest.writeString(StartDate);
        dest.writeString(EndDate);
        dest.writeString(AverageMileage);
        dest.writeString(Mileage);
        dest.writeString(TradePrice);
        dest.writeString(SpotPrice);
        dest.writeString(Currency);
        dest.writeString(avgSellingTime);
        dest.writeString(sellingTimeCategory);
        dest.writeString(regionId);
        dest.writeString(dataOrigin);
        dest.writeString(yearOfManufacturer);
        dest.writeString(RegistrationNo);
        dest.writeString(SearchRadius);
        dest.writeString(ActiveRun);
        dest.writeString(TradePriceDate);
        dest.writeString(CustomPostCode);
        dest.writeString(OriginalMileage);
        dest.writeString(UseGps);
        dest.writeString(NatCarCode);
        dest.writeInt(code);
        dest.writeString(Derivative);
        dest.writeString(FuelType);
        dest.writeString(Transmission);
        dest.writeString(EngineSize);
        dest.writeString(MakeCode);
        dest.writeStringList(power);
        dest.writeTypedList(listOnSaleVehicleBeans);
        dest.writeTypedList(listOnSoldVehicleBeans);
      
    }

    /**
     * Android uses this static field to rebuild a VehicleBean from a Parcel and to make typed
     * arrays when unparceling collections of them.
     */
    public static final Parcelable.Creator<VehicleBean> CREATOR = new Parcelable.Creator<VehicleBean>() {
        @Override
        public VehicleBean createFromParcel(Parcel in) {
            return new VehicleBean(in);
        }

        @Override
        public VehicleBean[] newArray(int size) {
            return new VehicleBean[size];
        }
    };

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getGlassCarCode() {
        return GlassCarCode;
    }

    public void setGlassCarCode(String glassCarCode) {
        GlassCarCode = glassCarCode;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public String getMake() {
        return Make;
    }

    public String getGlassCode() {
        return glassCode;
    }

    public void setGlassCode(String glassCode) {
        this.glassCode = glassCode;
    }

    public String getModelField() {
        return modelField;
    }

    public void setModelField(String modelField) {
        this.modelField = modelField;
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

    public String getBodyType() {
        return BodyType;
    }

    public void setBodyType(String bodyType) {
        BodyType = bodyType;
    }

    public String getDoors() {
        return Doors;
    }

    public void setDoors(String doors) {
        Doors = doors;
    }

    public String getEngineCapacity() {
        return EngineCapacity;
    }

    public void setEngineCapacity(String engineCapacity) {
        EngineCapacity = engineCapacity;
    }

    public String getRegistrationDate() {
        return RegistrationDate;
    }

    public void setRegistrationDate(String registrationDate) {
        RegistrationDate = registrationDate;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public String getAverageMileage() {
        return AverageMileage;
    }

    public void setAverageMileage(String averageMileage) {
        AverageMileage = averageMileage;
    }

    public String getMileage() {
        return Mileage;
    }

    public void setMileage(String mileage) {
        Mileage = mileage;
    }

    public String getSpotPrice() {
        return SpotPrice;
    }

    public void setSpotPrice(String spotPrice) {
        SpotPrice = spotPrice;
    }
    
    public String getCurrency() {
        return Currency;
    }

    public void setCurrency(String currency) {
        Currency = currency;
    }

    
    public String getAvgSellingTime() {
        return avgSellingTime;
    }

    public void setAvgSellingTime(String avgSellingTime) {
        this.avgSellingTime = avgSellingTime;
    }

   
    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

  
    public String getDataOrigin() {
        return dataOrigin;
    }

    public void setDataOrigin(String dataOrigin) {
        this.dataOrigin = dataOrigin;
    }

    public String getRegistrationNo() {
        return RegistrationNo;
    }

    /**
     * Stores the value with leading and trailing whitespace removed, so " X1 " becomes "X1"; null
     * stays null instead of failing on trim.
     */
    public void setRegistrationNo(String registrationNo) {
        String regNo=null;
        if(registrationNo!=null){
            regNo=registrationNo.trim();
        }
        RegistrationNo = regNo;
    }

    public String getSearchRadius() {
        return SearchRadius;
    }

    /**
     * Replaces the "50" default; no check is made that the value is numeric or non-null.
     */
    public void setSearchRadius(String searchRadius) {
        SearchRadius = searchRadius;
    }

    public String getVariant() {
        return Variant;
    }

    public void setVariant(String variant) {
        Variant = variant;
    }

    public String getTransmissionDescription() {
        return TransmissionDescription;
    }

    public void setTransmissionDescription(String transmissionDescription) {
        TransmissionDescription = transmissionDescription;
    }

   

    public String getTradePrice() {
        return TradePrice;
    }

    public void setTradePrice(String tradePrice) {
        TradePrice = tradePrice;
    }

    public String getYearOfManufacturer() {
        return yearOfManufacturer;
    }

    public void setYearOfManufacturer(String yearOfManufacturer) {
        this.yearOfManufacturer = yearOfManufacturer;
    }

    public String getSellingTimeCategory() {
        return sellingTimeCategory;
    }

    public void setSellingTimeCategory(String sellingTimeCategory) {
        this.sellingTimeCategory = sellingTimeCategory;
    }

    
   
    public String getActiveRun() {
        return ActiveRun;
    }

    public void setActiveRun(String activeRun) {
        ActiveRun = activeRun;
    }

    public String getTradePriceDate() {
        return TradePriceDate;
    }

    public void setTradePriceDate(String tradePriceDate) {
        TradePriceDate = tradePriceDate;
    }

    public String getCustomPostCode() {
        return CustomPostCode;
    }

    public void setCustomPostCode(String customPostCode) {
        CustomPostCode = customPostCode;
    }

    public String getOriginalMileage() {
        return OriginalMileage;
    }

    public void setOriginalMileage(String originalMileage) {
        OriginalMileage = originalMileage;
    }

    public String getUseGps() {
        return UseGps;
    }

    public void setUseGps(String useGps) {
        UseGps = useGps;
    }

    public String getNatCarCode() {
        return NatCarCode;
    }

    public void setNatCarCode(String natCarCode) {
        NatCarCode = natCarCode;
    }

    /**
     * Returns the live list, so a caller's changes to it alter this bean and what writeToParcel
     * later writes.
     */
    public ArrayList<OnSaleVehicleBean> getListOnSaleVehicleBeans() {
        return listOnSaleVehicleBeans;
    }

    public void setListOnSaleVehicleBeans(
            ArrayList<OnSaleVehicleBean> listOnSaleVehicleBeans) {
        // Keeps the caller's list object itself, so later changes to that list by the caller show
        // up in this bean.
        this.listOnSaleVehicleBeans = listOnSaleVehicleBeans;
    }

    public ArrayList<OnSaleVehicleBean> getListOnSoldVehicleBeans() {
        return listOnSoldVehicleBeans;
    }

    public void setListOnSoldVehicleBeans(
            ArrayList<OnSaleVehicleBean> listOnSoldVehicleBeans) {
        this.listOnSoldVehicleBeans = listOnSoldVehicleBeans;
    }

    public String getDerivative() {
        return Derivative;
    }

    public void setDerivative(String derivative) {
        Derivative = derivative;
    }

    public String getFuelType() {
        return FuelType;
    }

    public void setFuelType(String fuelType) {
        FuelType = fuelType;
    }

    public String getTransmission() {
        return Transmission;
    }

    public void setTransmission(String transmission) {
        Transmission = transmission;
    }

    public String getEngineSize() {
        return EngineSize;
    }

    public void setEngineSize(String engineSize) {
        EngineSize = engineSize;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Returns the stored list, not a copy; edits through it change the bean directly.
     */
    public ArrayList<String> getPower() {
        return power;
    }

    public void setPower(ArrayList<String> power) {
        this.power = power;
    }

    public String getMakeCode() {
        return MakeCode;
    }

    public void setMakeCode(String makeCode) {
        MakeCode = makeCode;
    }
    
    
}
