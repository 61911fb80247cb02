/*
 * Mutable holder for two strings set and read through plain getters and setters.
 */
package com.obralio.model;

public class TextPair {

    private String first;
    private String second;

    public String getFirst() {
        return first;
    }

    public void setFirst(String firstText) {
        this.first = firstText;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String secondText) {
        this.second = secondText;
    }

}
