package com.albelix.utils;

import com.albelix.config.Club;
import com.albelix.config.Config;

/** Keeps the default club and the club list in step: a default club that the list lost is dropped. */
public class ClubsMigration {

    public static void migrate() {
        int defaultClubId = Config.getInstance().getDefaultClubId();
        if (defaultClubId != 0 && Club.getById(defaultClubId) == null) {
            Config.getInstance().updateDefaultClubId(0);
            Config.getInstance().setActiveClub(null);
        }
    }
}
