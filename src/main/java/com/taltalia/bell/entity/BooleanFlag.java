/*
 * Holds a single boolean that stays false until setEnabled writes it.
 */
package com.taltalia.bell.entity;

public class BooleanFlag {
    
    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
