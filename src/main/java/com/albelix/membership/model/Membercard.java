package com.albelix.membership.model;

import com.albelix.legend.modal.LegendProfile;

import org.json.JSONObject;

/**
 * The member's card from the partner profile: the same profile as LegendProfile (whose
 * BarCodeType it shares), with the card's number, id, name and status.
 */
public class Membercard extends LegendProfile {

    public Membercard(JSONObject jsonObject) {
        super(jsonObject);
        setMemberId(jsonObject.optString("memberId", null));
        setCardId(jsonObject.optString("cardId", null));
        setCardName(jsonObject.optString("cardName", null));
        setStatus(jsonObject.optString("status", null));
    }

    public String bannerImgUrl() {
        return getBannerImage();
    }
}
