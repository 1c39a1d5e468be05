/*
 * An empty class; its instances are distinguished only by their type.
 */
package com.taltalia.bell.entity.pair;

public class AlarmAcceptedEvent {
}
