/*
 * Names three caption placements: none, overlay or inline.
 */
package com.albelix.shopFront.modal;

public enum PlayListCaptionType
{
    NONE,
    OVERLAY,
    INLINE
}
