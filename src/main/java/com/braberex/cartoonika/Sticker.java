/*
 * Holds one sticker row: an id, the owning package's code and a thumbnail string, which is an
 * asset path, a colour or a font name.
 */
package com.braberex.cartoonika;

public class Sticker {
    //private variables
    private int id;
    private String thumbnail;
    private String package_code; 
     
    // Empty constructor
    public Sticker(){}
    // constructor
    public Sticker(String package_code, String Thumbnail){
        this.package_code = package_code;
        this.thumbnail=Thumbnail;
    }
 
    // getting ID
    public int getId(){
        return this.id;
    }
     
    // setting id
    public void setId(int id){
        this.id = id;
    }
    // getting package_code
    public String getPackage_code(){
        return this.package_code;
    }
     
    // setting package_code
    public void setPackage_code(String pack_code){
        this.package_code = pack_code;
    }
    //getting thumbnail
    public String getThumbnail(){
    	return this.thumbnail;
    }
    //setting thumbnail
    public void setThumbnail(String thumb){
    	this.thumbnail=thumb;
    }
}
