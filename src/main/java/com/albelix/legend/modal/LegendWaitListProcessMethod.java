/*
 * The five values a wait-list process method can take.
 */
package com.albelix.legend.modal;

public enum LegendWaitListProcessMethod {
    NONE,
    AUTO_BOOK,
    STAFF_ONLY,
    STAFF_OR_CONTACT,
    CONTACT_NOTIFICATION
}
