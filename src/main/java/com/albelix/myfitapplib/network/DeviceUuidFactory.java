package com.albelix.myfitapplib.network;

import android.content.Context;

import com.albelix.config.Config;

import java.util.UUID;

/** The id of this installation, made once and kept. */
public class DeviceUuidFactory {

    private final UUID uuid;

    public DeviceUuidFactory(Context context) {
        uuid = UUID.fromString(Config.getUUID());
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
