/*
 * Names four layouts: horizontal, vertical, pager or grid.
 */
package com.albelix.shopFront.modal;

public enum PlayListLayoutType
{
    HORIZONTAL,
    VERTICAL,
    PAGER,
    GRID
}
