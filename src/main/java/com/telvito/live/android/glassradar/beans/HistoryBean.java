/*
 * Plain holder for one past valuation: twelve String fields, each read and written through a
 * getter and setter with no checks, parsing or copying. Dates, mileages and the price stay text
 * exactly as set, and any field never set reads null.
 */
package com.telvito.live.android.glassradar.beans;

/**
 * One past valuation, as stored in tblHistory.
 */
public class HistoryBean {

    /**
     * Kept as the stored text; nothing here parses it, so its format is whatever the writer used.
     */
    private String dateTime;
    private String name;
    private String carId;
    private String location;
    private String description;
    private String regDate;
    private String mileage;
    /**
     * The price and its currency are two separate fields; nothing in this class combines them, so
     * a display has to join them itself.
     */
    private String spotPrice;
    private String currency;
    private String regNo;
    private String postCode;
    /**
     * Independent of mileage: setting one never changes the other, so both can be kept side by
     * side.
     */
    private String originalMileage;

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public String getSpotPrice() {
        return spotPrice;
    }

    public void setSpotPrice(String spotPrice) {
        this.spotPrice = spotPrice;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getRegNo() {
        return regNo;
    }

    public void setRegNo(String regNo) {
        this.regNo = regNo;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getOriginalMileage() {
        return originalMileage;
    }

    public void setOriginalMileage(String originalMileage) {
        this.originalMileage = originalMileage;
    }
}
