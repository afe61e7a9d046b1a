/*
 * Pairs a drawable resource id with a description text for one selectable item. The package-access
 * fields default to 0 and null.
 */
package com.calmevio.smartphoto.entity;

public class SelectIten {
    int drawableID;
    String desp;

    public String getDesp() {
        return desp;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public int getDrawableID() {
        return drawableID;
    }

    public void setDrawableID(int drawableID) {
        this.drawableID = drawableID;
    }
}
