package com.albelix.rewards;

public enum RedeemDialogViewMode {
    ToRedeem, Success, Fail, Loading
}
