package com.albelix.rewards;

import com.albelix.module.RewardsModule;
import com.albelix.utils.BaseActivity;

/**
 * Base of the rewards screens, all opened with the rewards module.
 */
public class RewardsBaseActivity extends BaseActivity {

    public RewardsModule getRewardModule() {
        return (RewardsModule) getModule();
    }
}
