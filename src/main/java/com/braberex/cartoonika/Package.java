/*
 * Describes one purchasable item: id, category id, integer price, package code, title,
 * description, and three string references for a thumbnail, a preview and a file. The
 * seven-argument constructor sets everything except preview and file, which stay null until their
 * setters run. The package_code field matches the field of the same name in Order.
 */
package com.braberex.cartoonika;

public class Package {
    private int  id;
    private String title;
    private String description;
    private int category_id;
    /**
     * Whole-number price; the class applies no unit, range or sign check.
     */
    private int price;
    private String package_code;
    private String thumbnail;
    private String preview;
    private String file;

    public Package() { }

    /**
     * Parameter order is id, category, code, title, description, thumbnail, price, which differs
     * from field order. Preview and file are not parameters, so they are null afterward.
     */
    public Package(int id,int category_id,String  package_code,String  Title,String  Description,String  Thumbnail,int price) {
        this.id = id;
        this.category_id= category_id;
        this.package_code = package_code;
        this.title = Title;
        this.description= Description;
        this.thumbnail= Thumbnail;
        this.price= price;
    }
    public int getId(){
        return id;
    }
    public int getCategory_id(){
        return category_id;
    }
    public int getPrice(){
        return price;
    }
    public String getTitle(){return title;}
    public String getDescription(){ return description;}
    public String getPackage_code(){
        return package_code;
    }
    public String getThumbnail(){ return thumbnail; }
    public String getPreview(){ return preview; }
    public String getFile(){ return file; }

    public void setId(int id){this.id = id; }
    public void setTitle(String title){this.title=title; }
    public void setDescription(String desc){ this.description = desc; }
    public void setCategory_id(int cat_id){ this.category_id = cat_id; }
    public void setPrice(int price){ this.price = price; }
    public void setPackage_code(String pack_code){
        this.package_code = pack_code;
    }
    public void setThumbnail(String thumb){ this.thumbnail = thumb; }
    public void setPreview(String preview){ this.preview = preview; }
    public void setFile(String file){ this.file = file; }


}
