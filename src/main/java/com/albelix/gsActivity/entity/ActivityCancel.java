/*
 * Holds the title and description shown after a cancellation succeeds, and uses resource strings
 * when the given text is null or shorter than two characters.
 */
package com.albelix.gsActivity.entity;

import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

public class ActivityCancel {
    private String successTitle;
    private String successDescription;

    public String getSuccessTitle() {
        return successTitle;
    }

    public void setSuccessTitle(String successTitle) {
        this.successTitle = successTitle;
        // For example, null, "" or "X" is replaced by the default title, while "OK" (length 2) is
        // kept; the getter returns null until this setter is called.
        if(successTitle == null || successTitle.length() < 2) this.successTitle=   App.instance().getResources().getString(R.string.activity_cancel_success_message_title);
    }
    public String getSuccessDescription() {
        return successDescription;
    }

    public void setSuccessDescription(String successDescription) {
        this.successDescription = successDescription;
        // Applies the same length rule as the title, with the default cancellation message.
        if(successDescription == null || successDescription.length() < 2) this.successDescription = App.instance().getResources().getString(R.string.activity_cancel_success_message);
    }
}
