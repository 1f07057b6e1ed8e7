/*
 * How tags are coloured; TagGroupSection falls back to DEFAULT.
 */
package com.albelix.shopFront.modal;

public enum TagColorMode
{
    DEFAULT,
    LINK,
    FILLED,
    MULTI
}
