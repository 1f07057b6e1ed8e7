package com.albelix.rewards.model;

import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * What a reward costs, an incentive earns or a history entry booked: its points, and how often an
 * incentive can be earned.
 */
@Parcel(Parcel.Serialization.FIELD)
public class Outcome {
    int value;
    ProvisioningFrequency provisioningFrequency;

    public Outcome() {
    }

    public Outcome(JSONObject json) {
        value = json.optInt("value");
        try {
            provisioningFrequency = ProvisioningFrequency.valueOf(json.getString("provisioningFrequency"));
        } catch (Exception e) {
            provisioningFrequency = ProvisioningFrequency.ONCE;
        }
    }

    public int getValue() {
        return value;
    }

    public String point() {
        return value > 0 ? "+" + value : Integer.toString(value);
    }

    public String pointTextColor() {
        return value >= 0 ? "#1EC25E" : "#E53935";
    }

    public ProvisioningFrequency getProvisioningFrequency() {
        return provisioningFrequency;
    }

    public enum ProvisioningFrequency {
        ONCE(R.string.mf_incentive_frequency_once),
        DAILY(R.string.mf_incentive_frequency_daily),
        WEEKLY(R.string.mf_incentive_frequency_weekly),
        MONTHLY(R.string.mf_incentive_frequency_monthly);

        private final int label;

        ProvisioningFrequency(int label) {
            this.label = label;
        }

        public String label() {
            return App.instance().getString(label);
        }
    }
}
