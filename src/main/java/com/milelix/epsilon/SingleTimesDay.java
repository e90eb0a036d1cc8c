/*
 * Describes one pickable day as a day name, a date string and the list of SingleTime slots in it.
 * TimesDayRcvAdp shows the name and date joined by a space, and getTimes hands the same list
 * object to TimesRcvAdp.
 */
package com.milelix.epsilon;

import java.util.ArrayList;

public class SingleTimesDay {

    private String fa_day,date;
    private ArrayList<SingleTime> times;

    public SingleTimesDay(String fa_day, String date, ArrayList<SingleTime> times) {
        this.fa_day = fa_day;
        this.date = date;
        this.times = times;
    }

    public String getFa_day() {
        return fa_day;
    }

    public String getDate() {
        return date;
    }

    public ArrayList<SingleTime> getTimes() {
        return times;
    }

    public void setFa_day(String fa_day) {
        this.fa_day = fa_day;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTimes(ArrayList<SingleTime> times) {
        this.times = times;
    }
}
