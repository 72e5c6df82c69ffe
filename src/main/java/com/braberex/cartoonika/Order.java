/*
 * Holds one purchase record: a package code, the buying device's serial and model, a bazar token
 * and a purchase time, all kept as strings, plus an integer id. The five-argument constructor
 * fills every field except the id, which stays 0 until setId is called; the no-argument
 * constructor leaves the strings null for the setters to fill.
 */
package com.braberex.cartoonika;

public class Order {
    /**
     * Numeric key with no constructor argument, so it reads 0 for any Order built with either
     * constructor until setId assigns it.
     */
    private int  id;
    private String package_code;
    private String device_serial;
    private String device_model;
    private String bazar_token;
    /**
     * Stored as a plain string; nothing here parses or checks its format.
     */
    private String purchase_time;

    public Order() { }

    public Order(String package_code , String device_serial ,String device_model,String bazar_token,String purchase_time) {
        this.package_code = package_code;
        this.device_serial = device_serial;
        this.device_model = device_model;
        this.bazar_token = bazar_token;
        this.purchase_time = purchase_time;
    }
    public int getId(){
        return id;
    }
    public String getPackage_code(){
        return package_code;
    }
    public String getDevice_serial(){
        return device_serial;
    }
    public String getDevice_model(){
        return device_model;
    }
    public String getBazar_token(){
        return bazar_token;
    }
    public String getPurchase_time(){
        return purchase_time;
    }


    public void setId(int id){
        this.id=id;
    }
    public void setPackage_code(String pack_code){
        package_code = pack_code;
    }
    public void setDevice_serial(String device_serial){
        this.device_serial = device_serial;
    }
    public void setDevice_model(String device_model){
        this.device_model = device_model;
    }
    public void setBazar_token(String bazar_token){
        this.bazar_token = bazar_token;
    }
    public void setPurchase_time(String purchase_time){
        this.purchase_time = purchase_time;
    }


}
