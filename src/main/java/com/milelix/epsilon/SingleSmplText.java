package com.milelix.epsilon;

/**
 * One entry of a plain text list: a grade or a class. id is what a tap passes on, text is shown.
 */
public class SingleSmplText {

    private int id;
    private String text;

    public SingleSmplText(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
