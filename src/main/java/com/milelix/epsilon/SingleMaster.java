/*
 * Holds one record of two ints and five strings: id, sex, first and last name, s_info, b_info and
 * img_link. Each value has one getter and one setter, and the constructor takes them in field
 * order. Nothing here checks or changes the values.
 */
package com.milelix.epsilon;

class SingleMaster {
    private int id;
    private int sex;
    private String fname;
    private String lname;
    private String s_info;
    private String b_info;
    private String img_link;

    /**
     * Null strings are kept as given, since no argument is checked.
     */
    public SingleMaster(int id, int sex, String fname, String lname, String s_info, String b_info, String img_link) {
        this.id = id;
        this.sex = sex;
        this.fname = fname;
        this.lname = lname;
        this.s_info = s_info;
        this.b_info = b_info;
        this.img_link = img_link;
    }

    public int getId() {
        return id;
    }

    public int getSex() {
        return sex;
    }

    public String getFname() {
        return fname;
    }

    public String getLname() {
        return lname;
    }

    public String getS_info() {
        return s_info;
    }

    public String getB_info() {
        return b_info;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public void setS_info(String s_info) {
        this.s_info = s_info;
    }

    public void setB_info(String b_info) {
        this.b_info = b_info;
    }

    public void setImg_link(String img_link) {
        this.img_link = img_link;
    }

    public String getImg_link() {
        return img_link;
    }
}
