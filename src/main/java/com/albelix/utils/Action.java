package com.albelix.utils;

/**
 * One action found in a universal link's path, with the path segment that follows it as its value.
 */
public class Action {
    public UniversalLinkRouter.LinkActions type;
    public String link;
    public String value;

    public Action(UniversalLinkRouter.LinkActions type, String link) {
        this.type = type;
        this.link = link;
    }
}
