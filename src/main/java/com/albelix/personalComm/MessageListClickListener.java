package com.albelix.personalComm;

import org.json.JSONObject;

public interface MessageListClickListener {
    void clickOnMessageAction(PCMessage message, JSONObject part);
}
