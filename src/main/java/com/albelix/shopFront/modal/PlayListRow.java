/*
 * One row of playlist items, starting empty and filled by callers.
 */
package com.albelix.shopFront.modal;

import java.util.ArrayList;

public class PlayListRow
{
    public ArrayList<PlayListItem> items = new ArrayList<>();

    public PlayListRow() {

    }
}
