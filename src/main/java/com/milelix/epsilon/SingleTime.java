/*
 * Pairs a time's display text with its Unix time, both kept as strings. TimesRcvAdp shows the
 * first and copies both into ReserveActivity on a tap.
 */
package com.milelix.epsilon;

public class SingleTime {

    private String fa_time,unix_time;

    public SingleTime(String fa_time, String unix_time) {
        this.fa_time = fa_time;
        this.unix_time = unix_time;
    }

    public String getFa_time() {
        return fa_time;
    }

    public String getUnix_time() {
        return unix_time;
    }

    public void setFa_time(String fa_time) {
        this.fa_time = fa_time;
    }

    public void setUnix_time(String unix_time) {
        this.unix_time = unix_time;
    }
}
