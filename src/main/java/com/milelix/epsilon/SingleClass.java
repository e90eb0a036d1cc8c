package com.milelix.epsilon;

/**
 * One booked class of the user: its start time text, class name, teacher name and link. A missing
 * link is held as the text "null".
 */
public class SingleClass {

    private String date, name, mstr, link;

    public SingleClass(String date, String name, String mstr, String link) {
        this.date = date;
        this.name = name;
        this.mstr = mstr;
        this.link = link;
    }

    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getMstr() {
        return mstr;
    }

    public String getLink() {
        return link;
    }
}
