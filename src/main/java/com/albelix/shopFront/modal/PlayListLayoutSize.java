/*
 * Names three playlist sizes: small, medium or large.
 */
package com.albelix.shopFront.modal;

public enum PlayListLayoutSize
{
    SMALL,
    MEDIUM,
    LARGE
}
