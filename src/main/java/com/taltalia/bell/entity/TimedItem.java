/*
 * Abstract base whose subclasses each report a time as a String.
 */
package com.taltalia.bell.entity;

public abstract class TimedItem {

    public abstract String getTime();

}
