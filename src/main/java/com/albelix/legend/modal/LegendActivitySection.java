/*
 * Base for a collapsible group of schedule items, with id and name filled by subclasses and flags
 * for visibility and expansion that start hidden and collapsed.
 */
package com.albelix.legend.modal;

import org.parceler.Transient;

import java.util.ArrayList;
import java.util.List;

public class LegendActivitySection {
    protected String id;
    protected String name;
    public boolean canShow = false;
    public boolean isExpanded = false;

    /**
     * Parceler skips this list, so the items are not carried when a subclass is parcelled.
     */
    @Transient
    public List<LegendScheduleItem> activities = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
