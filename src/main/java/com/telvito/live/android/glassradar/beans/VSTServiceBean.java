/*
 * Holder for one search-tree entry: code and name have setters, while derivative, fuelType,
 * transmission and engineSize have only getters, so plain Java callers cannot fill them and they
 * read null until something assigns the fields directly.
 */
package com.telvito.live.android.glassradar.beans;

/**
 * One entry of a vehicle-search-tree level (year, make, model, body type): its code and name.
 */
public class VSTServiceBean {

    /**
     * An int, unlike the String fields; an entry never given a code reads 0.
     */
    private int code;
    private String name;
    private String derivative;
    private String fuelType;
    private String transmission;
    private String engineSize;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDerivative() {
        return derivative;
    }

    public String getFuelType() {
        return fuelType;
    }

    public String getTransmission() {
        return transmission;
    }

    public String getEngineSize() {
        return engineSize;
    }
}
