/*
 * How a tag is drawn, plain or with an image; PLAIN is the default.
 */
package com.albelix.shopFront.modal;

public enum TagStyle
{
    PLAIN,
    IMAGE
}
