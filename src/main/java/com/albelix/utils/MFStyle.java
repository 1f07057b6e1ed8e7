/*
 * Stores the app's theme colours as strings in a private SharedPreferences file and hands them
 * back as parsed colour ints. Each getter reads its key and falls back to its matching string
 * resource when the key is absent or its stored text does not parse; each setter writes one key
 * and commits at once. The JSON constructor copies whichever of the ten known keys it finds,
 * adding a leading "#", and removeStyleData deletes all ten. The preference file and its editor
 * are opened lazily through the App instance and cached per object, so the App must be running
 * before the first read or write.
 */
package com.albelix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

import org.json.JSONObject;

public class MFStyle {
    /**
     * Shared object handed out by getInstance. The JSON constructor and clearUser reset it to
     * null, so the next getInstance call builds a new object.
     */
    private static MFStyle instance = null;

    /**
     * Opened on first use by getSharedPreference and kept for the life of this object.
     */
    private SharedPreferences sharedPreferences;
    /**
     * One editor reused for every write on this object; each setter commits straight after its
     * put, so no edits are left pending.
     */
    private SharedPreferences.Editor sharedPreferencesEditor;

    /**
     * Name of the private preference file. Every MFStyle object opens this same file, so values
     * written through any instance are seen by all of them.
     */
    public static final String MY_STYLE_SHARED_PREFERENCE = "MY_STYLE_SHARED_PREFERENCE_MFStyle";

    /**
     * Creates the object on first call and returns the same one afterwards until it is reset.
     * Objects made directly with the public constructors are separate from it but share the stored
     * data.
     */
    public static MFStyle getInstance() {
        if(instance == null) {
            instance = new MFStyle();
        }
        return instance;
    }

    public MFStyle(){

    }

    /**
     * Each key sits in its own try, so a missing field skips only that colour. For example,
     * {"themeColor":"FF0000"} stores "#FF0000" under themeColor and leaves the other nine keys as
     * they were. Values are stored without checking that they parse; the getters fall back to the
     * default when they do not.
     */
    public MFStyle(JSONObject json){
        try {
            setThemeColor("#"+json.getString("themeColor"));
        }catch (Exception ignored){}
        try {
            setThemeContrastColor("#"+json.getString("themeContrastColor"));
        }catch (Exception ignored){}
        try {
            setThemeDarkColor("#"+json.getString("themeDarkColor"));
        }catch (Exception ignored){}
        try {
            setThemeDarkContrastColor("#"+json.getString("themeDarkContrastColor"));
        }catch (Exception ignored){}
        try {
            setThemeLightColor("#"+json.getString("themeLightColor"));
        }catch (Exception ignored){}
        try {
            setThemeLightContrastColor("#"+json.getString("themeLightContrastColor"));
        }catch (Exception ignored){}
        try {
            setPrimaryTextColor("#"+json.getString("primaryTextColor"));
        }catch (Exception ignored){}
        try {
            setSecondaryTextColor("#"+json.getString("secondaryTextColor"));
        }catch (Exception ignored){}
        try {
            setDividerColor("#"+json.getString("dividerColor"));
        }catch (Exception ignored){}
        try {
            setAccentColor("#"+json.getString("accentColor"));
        }catch (Exception ignored){}

        // Drops the shared object after writing, so a later getInstance call starts from a fresh
        // object that reads the newly stored values.
        instance = null;
    }

    private SharedPreferences.Editor getSharedPreferenceEdit(){
        if (sharedPreferencesEditor == null){
            sharedPreferencesEditor = getSharedPreference().edit();
        }

        return sharedPreferencesEditor;
    }

    /**
     * Opened with MODE_PRIVATE through the App instance, so it works without a Context argument
     * but needs App.instance() to be non-null.
     */
    private SharedPreferences getSharedPreference(){
        if(sharedPreferences == null){
            sharedPreferences = App.instance().getSharedPreferences(MY_STYLE_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }


    /**
     * Only forgets the shared object; the stored colours stay in the file until removeStyleData is
     * called.
     */
    public void clearUser(){
        instance = null;
    }

    /**
     * The stored string is tried first, with the resource value as the default when the key is
     * absent. If the stored text fails to parse, for example "#" plus bad text from JSON, the
     * catch parses the resource value instead. A malformed resource value would throw from the
     * catch to the caller. Every other getter follows this pattern with its own key and resource.
     */
    public int getThemeColor() {
        String defaultColor = App.instance().getString(R.string.themeColor);
        try {
            return Color.parseColor(getSharedPreference().getString("themeColor", defaultColor));
        }catch (Exception e){
            return Color.parseColor(defaultColor);
        }
    }

    /**
     * commit writes to disk synchronously on the calling thread; every setter below does the same
     * for its own key.
     */
    public void setThemeColor(String themeColor) {
        getSharedPreferenceEdit().putString("themeColor", themeColor);
        getSharedPreferenceEdit().commit();
    }

    public int getThemeContrastColor() {
        String defaultColor = App.instance().getString(R.string.themeContrastColor);
        try {
            return Color.parseColor(getSharedPreference().getString("themeContrastColor", defaultColor));
        }catch (Exception e){
            return Color.parseColor(defaultColor);
        }
    }

    public void setThemeContrastColor(String themeContrastColor) {
        getSharedPreferenceEdit().putString("themeContrastColor", themeContrastColor);
        getSharedPreferenceEdit().commit();
    }

    public int getThemeDarkColor() {
        String defaultColor = App.instance().getString(R.string.themeDarkColor);
        try {
            return Color.parseColor(getSharedPreference().getString("themeDarkColor", defaultColor));
        }catch (Exception e){
            return Color.parseColor(defaultColor);
        }
    }

    public void setThemeDarkColor(String themeDarkColor) {
        getSharedPreferenceEdit().putString("themeDarkColor", themeDarkColor);
        getSharedPreferenceEdit().commit();
    }

    public int getThemeDarkContrastColor() {
        String defaultColor = App.instance().getString(R.string.themeDarkContrastColor);
        try {
            return Color.parseColor(getSharedPreference().getString("themeDarkContrastColor", defaultColor));
        }catch (Exception e){
            return Color.parseColor(defaultColor);
        }
    }

    public void setThemeDarkContrastColor(String themeDarkContrastColor) {
        getSharedPreferenceEdit().putString("themeDarkContrastColor", themeDarkContrastColor);
        getSharedPreferenceEdit().commit();
    }

    public int getThemeLightColor() {
        String defaultColor = App.instance().getString(R.string.themeLightColor);
        try {
            return Color.parseColor(getSharedPreference().getString("themeLightColor", defaultColor));
        }catch (Exception e){
            return Color.parseColor(defaultColor);
        }
    }

    public void setThemeLightColor(String themeLightColor) {
        getSharedPreferenceEdit().putString("themeLightColor", themeLightColor);
        getSharedPreferenceEdit().commit();
    }

    public int getThemeLightContrastColor() {
        String defaultColor = App.instance().getString(R.string.themeLightContrastColor);
        try {
            return Color.parseColor(getSharedPreference().getString("themeLightContrastColor", defaultColor));
        }catch (Exception e){
            return Color.parseColor(defaultColor);
        }
    }

    public void setThemeLightContrastColor(String themeLightContrastColor) {
        getSharedPreferenceEdit().putString("themeLightContrastColor", themeLightContrastColor);
        getSharedPreferenceEdit().commit();
    }

    public int getDividerColor() {
        String defaultColor = App.instance().getString(R.string.dividerColor);
        try {
            return Color.parseColor(getSharedPreference().getString("dividerColor", defaultColor));
        }catch (Exception e){
            return Color.parseColor(defaultColor);
        }
    }

    public void setDividerColor(String dividerColor) {
        getSharedPreferenceEdit().putString("dividerColor", dividerColor);
        getSharedPreferenceEdit().commit();
    }


    public int getAccentColor() {
        String defaultColor = App.instance().getString(R.string.accentColor);
        try {
            return Color.parseColor(getSharedPreference().getString("accentColor", defaultColor));
        }catch (Exception e){
            return Color.parseColor(defaultColor);
        }
    }

    public void setAccentColor(String accentColor) {
        getSharedPreferenceEdit().putString("accentColor", accentColor);
        getSharedPreferenceEdit().commit();
    }

    public int getPrimaryTextColor() {
        String defaultColor = App.instance().getString(R.string.primaryTextColor);
        try {
            return Color.parseColor(getSharedPreference().getString("primaryTextColor", defaultColor));
        }catch (Exception e){
            return Color.parseColor(defaultColor);
        }
    }

    public void setPrimaryTextColor(String primaryTextColor) {
        getSharedPreferenceEdit().putString("primaryTextColor", primaryTextColor);
        getSharedPreferenceEdit().commit();
    }

    public int getSecondaryTextColor() {
        String defaultColor = App.instance().getString(R.string.secondaryTextColor);
        try {
            return Color.parseColor(getSharedPreference().getString("secondaryTextColor", defaultColor));
        }catch (Exception e){
            return Color.parseColor(defaultColor);
        }
    }

    public void setSecondaryTextColor(String secondaryTextColor) {
        getSharedPreferenceEdit().putString("secondaryTextColor", secondaryTextColor);
        getSharedPreferenceEdit().commit();
    }

    /**
     * Removes all ten keys through the cached editor and commits once, so each getter returns its
     * resource default afterwards.
     */
    public void removeStyleData() {
        getSharedPreferenceEdit().remove("themeColor");
        getSharedPreferenceEdit().remove("themeContrastColor");
        getSharedPreferenceEdit().remove("themeDarkColor");
        getSharedPreferenceEdit().remove("themeDarkContrastColor");
        getSharedPreferenceEdit().remove("themeLightColor");
        getSharedPreferenceEdit().remove("themeLightContrastColor");
        getSharedPreferenceEdit().remove("primaryTextColor");
        getSharedPreferenceEdit().remove("secondaryTextColor");
        getSharedPreferenceEdit().remove("dividerColor");
        getSharedPreferenceEdit().remove("accentColor");
        getSharedPreferenceEdit().commit();
    }

}
