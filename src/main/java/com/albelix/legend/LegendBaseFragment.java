package com.albelix.legend;

import com.albelix.gsActivity.extend.BaseFragment;

// Base of the Legend fragments: the module comes from the "Module_PARCEL_KEY" argument.
public class LegendBaseFragment extends BaseFragment {
}
