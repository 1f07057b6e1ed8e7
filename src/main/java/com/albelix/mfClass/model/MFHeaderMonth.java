package com.albelix.mfClass.model;

/**
 * A month label of a day strip and the index of its first day.
 */
public class MFHeaderMonth {
    public String title;
    public int index;
}
