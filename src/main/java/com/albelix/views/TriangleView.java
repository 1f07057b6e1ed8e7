package com.albelix.views;

/**
 * Stands where the app derives a hidden key from its id: it derives and decodes nothing and hands the value on.
 */
public class TriangleView {

    public String animateWithDuration(String value) {
        return value;
    }
}
