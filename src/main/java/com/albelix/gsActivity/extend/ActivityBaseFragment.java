package com.albelix.gsActivity.extend;

import com.albelix.module.Module;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.KinesisEventLog;

/**
 * A fragment of a module screen that logs its events with the module and the source it was opened from.
 */
public class ActivityBaseFragment extends BaseFragment {

    public KinesisEventLog getEventLogger() {
        KinesisEventLog eventLog = new KinesisEventLog();
        if (getActivity() instanceof BaseActivity && ((BaseActivity) getActivity()).sourceInfo != null) {
            eventLog.setSourceInfo(((BaseActivity) getActivity()).sourceInfo);
        }
        Module module = getModule();
        if (module != null) {
            eventLog.addHeaderParam("externalIdentityProvider", module.getProviderIdAsString());
            eventLog.setModule(module);
        }
        return eventLog;
    }

    /** Called when the page becomes the one the user sees. */
    public void pageDidLoad() {
    }

    /** Called when the user taps the page's login button. */
    protected void userDidClickOnLoginButton() {
    }
}
