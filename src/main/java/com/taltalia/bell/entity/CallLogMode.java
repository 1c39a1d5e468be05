package com.taltalia.bell.entity;

/**
 * How the call log list is shown: Edit adds a check box to each row for selecting entries.
 */
public enum CallLogMode {Normal, Edit}
