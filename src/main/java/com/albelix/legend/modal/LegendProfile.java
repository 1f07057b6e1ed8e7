/*
 * Holds a member's profile read from a JSON object, plus text helpers and a barcode image for a
 * member card. The JSON constructor fills only salutation, names, email, the two image accessors
 * and strikes; member, card and status fields come only from setters. The helper methods turn null
 * fields into empty strings. barCode picks a ZXing format from codeType and encodes the text that
 * barcode() returns.
 */
package com.albelix.legend.modal;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.albelix.membership.model.Membercard;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LegendProfile {
    private String salutation;
    private String fName;
    private String lName;
    private String email;
    private String address;
    private String contactNumber;
    private String mobile;
    private String userName;
    private String memberId;
    private String cardName;
    private String status;
    private String cardId;
    public LegendStrikes strikes;
    /**
     * Defaults to Code 39 and holds a Membercard.BarCodeType, not the BarCodeType enum declared in
     * this class.
     */
    private Membercard.BarCodeType codeType = Membercard.BarCodeType.BARCODE39;
    private String encode;
    private String cardReadType;

    public String getSalutation() {
        return salutation;
    }

    public String getFName() {
        return fName;
    }

    public String getLName() {
        return lName;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Reads the contactNumber field, which the JSON constructor fills from the "contactNumber"
     * key.
     */
    public String getUserImage() {
        return contactNumber;
    }

    public String getUserName() {
        return userName;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getCardName() {
        return cardName;
    }

    public String getStatus() {
        return status;
    }

    public String getCardId() {
        return cardId;
    }

    public String getEncode() {
        return encode;
    }

    public String getCardReadType() {
        return cardReadType;
    }

    public void setSalutation(String salutation) {
        this.salutation = salutation;
    }

    public void setFName(String fName) {
        this.fName = fName;
    }

    public void setLName(String lName) {
        this.lName = lName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setUserImage(String userImage) {
        this.contactNumber = userImage;
    }

    /**
     * Reads the mobile field, which the JSON constructor fills from the "mobile" key.
     */
    public String getBannerImage() {
        return mobile;
    }

    public void setBannerImage(String bannerImage) {
        this.mobile = bannerImage;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setEncode(String encode) {
        this.encode = encode;
    }

    public void setCardReadType(String cardReadType) {
        this.cardReadType = cardReadType;
    }

    public LegendProfile(JSONObject jsonObject) {
        // Each key has its own try block, so a missing key leaves only that field null and the
        // remaining keys are still read.
        try {
            this.setSalutation(jsonObject.getString("salutation"));
        } catch (JSONException e) {
        }

        try {
            this.setFName(jsonObject.getString("fName"));
        } catch (JSONException e) {
        }

        try {
            this.setLName(jsonObject.getString("lName"));
        } catch (JSONException e) {
        }

        try {
            this.setEmail(jsonObject.getString("email"));
        } catch (JSONException e) {
        }

        try {
            this.setUserImage(jsonObject.getString("contactNumber"));
        } catch (JSONException e) {
        }

        try {
            this.setBannerImage(jsonObject.getString("mobile"));
        } catch (JSONException e) {
        }

        try {
            JSONObject strikesObj;
            // getJSONObject throws when "strikes" is absent or is not an object, which leaves
            // strikes null, so callers must check it before use.
            strikesObj = jsonObject.getJSONObject("strikes");
            if(strikesObj != null)
                strikes = new LegendStrikes(strikesObj);
        } catch (JSONException e) {
        }
    }

    public LegendProfile() {

    }

    public String fullName() {
        // Example: first name "F" and last name "L" give "F L". Only a last name gives " L" with a
        // leading space, and neither name gives an empty string.
        String nameString = "";

        if (fName != null)
            nameString = nameString + fName;

        if (lName != null)
            nameString = nameString + " " + lName;

        return nameString;
    }

    public String memberNo() {
        // Example: memberId "42" gives "No: 42", while a null id gives "" rather than "No: null".
        if (memberId != null)
            return "No: " + memberId;
        return "";
    }

    public String barcode() {
        // Upper-cases with the default locale, so "ab12c" becomes "AB12C"; this is the text
        // barCode encodes.
        if (cardId != null)
            return cardId.toUpperCase();
        return "";
    }

    public String cardName() {
        if (cardName != null)
            return cardName;
        return "";
    }

    public String statusText() {
        // The "Status: " prefix appears only when status is set.
        if (status != null)
            return "Status: " + status;
        return "";

    }

    public Membercard.BarCodeType getCodetype() {
        return codeType;
    }

    public void setCodetype(Membercard.BarCodeType type) {
        this.codeType = type;

    }

    public enum BarCodeType {
        BARCODE128("BARCODE128"),
        QRCODE("QRCODE"),
        BARCODE39("BARCODE39");
        private final String text;

        /**
         * Each constant's text equals its own name, so toString gives the same result as name().
         */
        BarCodeType(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    public Bitmap barCode(int width, int height) {

        BarcodeFormat barcodeFormat = BarcodeFormat.CODE_39;

        // QRCODE maps to QR_CODE and BARCODE128 to CODE_128. Any other value, including BARCODE39
        // or a null codeType, maps to CODE_39.
        if (this.codeType != Membercard.BarCodeType.QRCODE)
            if (this.codeType == Membercard.BarCodeType.BARCODE128)
                barcodeFormat = BarcodeFormat.CODE_128;
            else
                barcodeFormat = BarcodeFormat.CODE_39;
        else
            barcodeFormat = BarcodeFormat.QR_CODE;


        // Any exception from the encoder, such as content the chosen format cannot encode, is
        // logged and the method returns null, so callers must handle a missing bitmap.
        try {
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            return barcodeEncoder.encodeBitmap(barcode(), barcodeFormat, width, height);
        } catch (Exception e) {
            Log.d("error", e.toString());
        }
        return null;


    }
}
