/*
 * Holds one reward's details, filled field by field from a JSON object, and derives the progress
 * display for redeeming it from the wallet balance and the outcome's point value. The JSON
 * constructor sets fields through the setters. walletBalance is not read from JSON and stays 0
 * until setWalletBalance is called, so the progress methods give wallet-based results only after
 * that call. balance() caps the wallet at the outcome value and feeds both eligibilty() and
 * progressValue(). The colour and button methods switch either on that comparison or on the
 * redeemable flag, and Parceler copies the fields directly so the model can travel in a Bundle.
 */
package com.albelix.rewards.model;

import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel(value = Parcel.Serialization.FIELD)
public class RewardDetailModel {
    /**
     * Bundle key for the wrapped model; nothing inside this class reads it.
     */
    public static final String PARCEL_KEY = "Rewards_PARCEL_KEY";
    private String id;
    private String name;
    private String imageUrl;
    private String accountId;
    private String programId;
    private String description;
    private String longDesc;
    private String eligibilePoints;
    private Outcome outcome;
    private boolean isActive;
    private boolean isDeleted;
    private boolean redeemable;
    /**
     * Starts at 0 and changes only through setWalletBalance; the JSON constructor never touches
     * it.
     */
    private int walletBalance = 0;

    private String cssBaseUrl = "https://portal.example";
    /**
     * Suffix that getCssPath appends to cssBaseUrl.
     */
    private String defaultCssUrl = "/content/defaultCss?ver=4759";

    /**
     * Empty constructor for building the model without JSON, as Parceler does when it recreates
     * the object before restoring its fields.
     */
    public RewardDetailModel(){

    }
    /**
     * Each key is read in its own try block, so a missing or wrongly typed key leaves only that
     * field at its default (null or false) while the rest still load; without an "outcome" object,
     * outcome stays null.
     */
    public RewardDetailModel(JSONObject json){
        try {setId(json.getString("id"));} catch (JSONException e) {}
        try {setName(json.getString("name"));} catch (JSONException e) {}
        try {setImageUrl(json.getString("imageUrl"));} catch (JSONException e) {}
        try {setAccountId(json.getString("accountId"));} catch (JSONException e) {}
        try {setProgramId(json.getString("programId"));} catch (JSONException e) {}
        try {setDescription(json.getString("description"));} catch (JSONException e) {}
        try {setLongDesc(json.getString("longDesc"));} catch (JSONException e) {}
        try {setIsActive(json.getBoolean("isActive"));} catch (JSONException e) {}
        try {setIsDeleted(json.getBoolean("isDeleted"));} catch (JSONException e) {}
        try {setRedeemable(json.getBoolean("redeemable"));} catch (JSONException e) {}
        try {setEligibilePoints(json.getString("eligibilePoints"));} catch (JSONException e) {}
        try {
            JSONObject jsonObject = json.getJSONObject("outcome");
            setOutcome(new Outcome(jsonObject));
        } catch (JSONException e) {}
    }

    /**
     * Wallet points counted toward this reward, capped at the outcome value: a wallet of 30
     * against a value of 50 gives 30, and a wallet of 80 gives 50.
     */
    private int balance(){
        return walletBalance > outcome.getValue() ? outcome.getValue() : walletBalance;
    }

    /**
     * Compares the raw wallet balance rather than the redeemable flag, so the first colour is
     * picked as soon as the wallet reaches the outcome value, for example 50 of 50.
     */
    public String textColor(){
        return walletBalance >= outcome.getValue() ? "#1EC25E" : "#8C8C8C";
    }

    /**
     * The label comes from string resources through the App singleton and is chosen by the
     * server's redeemable flag.
     */
    public String redeemButtonTitle(){
        return redeemable ? App.instance().getString(R.string.mf_redeem_button_text) : App.instance().getString(R.string.mf_getmore_button_text);
    }

    public String redeemButtonBgColor(){
        return redeemable ? "#17A732" : "#0F5FFE";
    }

    public String eligibiltyTextColor(){
        return redeemable ? "#1EC25E" : "#8C8C8C";
    }

    /**
     * Progress text as capped balance over target, for example "30/50", or "50/50" when the wallet
     * holds 80.
     */
    public String eligibilty(){
        return  balance() +"/"+outcome.getValue();
    }
    /**
     * Divides in double before scaling so integer division does not drop the result to 0, then
     * truncates: 30 of 50 gives 60, and 1 of 3 gives 33.
     */
    public int progressValue(){
        return (int) ((double) balance() / outcome.getValue() * 100.0);
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public boolean getIsActive() {
        return isActive;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public String getProgramId() {
        return programId;
    }

    public void setLongDesc(String longDesc) {
        this.longDesc = longDesc;
    }

    public String getLongDesc() {
        return longDesc;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public boolean getIsDeleted() {
        return isDeleted;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setOutcome(Outcome outcome) {
        this.outcome = outcome;
    }

    public Outcome getOutcome() {
        return outcome;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setEligibilePoints(String eligibilePoints) {
        this.eligibilePoints = eligibilePoints;
    }

    public String getEligibilePoints() {
        return eligibilePoints;
    }

    public void setWalletBalance(int walletBalance) {
        this.walletBalance = walletBalance;
    }

    public int getWalletBalance() {
        return walletBalance;
    }

    public void setRedeemable(boolean redeemable) {
        this.redeemable = redeemable;
    }

    public boolean getRedeemable() {
        return redeemable;
    }

    public String getDefaultCssUrl() {
        return defaultCssUrl;
    }
    public String getCssBaseUrl() {
        return cssBaseUrl;
    }
    /**
     * Joins the base URL and the default path with no separator added; it returns null only when
     * the default path is null.
     */
    public String getCssPath(){
        if(getDefaultCssUrl() != null) {
            return String.format("%s%s", getCssBaseUrl(),getDefaultCssUrl());
        }
        return null;
    }
}
