/*
 * Adds nothing to MFHeaderMonth; it only gives the Legend lists a type of their own.
 */
package com.albelix.legend.modal;

import com.albelix.mfClass.model.MFHeaderMonth;

public class LegendHeaderMonth extends MFHeaderMonth {
}
