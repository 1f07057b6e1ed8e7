/*
 * Names three list shapes: rectangle, round or square.
 */
package com.albelix.shopFront.modal;

public enum ListStyle
{
    RECTANGLE,
    ROUND,
    SQUARE
}
