package com.taltalia.bell.utils;

import com.taltalia.bell.entity.TimedItem;

import java.util.Comparator;

/**
 * A comparator that is able to compare objects by its entity time.
 */
public class EntityTimeComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareByTime((TimedItem) lhs, (TimedItem) rhs);
    }

    /**
     * Newest first: rhs is compared to lhs, so later times sort before earlier ones.
     */
    public int compareByTime(TimedItem lhs, TimedItem rhs) {
        return rhs.getTime().compareTo(lhs.getTime());
    }
}
