package com.albelix.myfitapplib.model.gs;

/**
 * The GS configuration the application object keeps ({@code App.getGsConfig()}); the code sets and reads no
 * member of it.
 */
public class GSConfig {
}
