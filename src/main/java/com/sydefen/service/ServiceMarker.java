/*
 * Declares no members, so it only marks a type.
 */
package com.sydefen.service;

public interface ServiceMarker {

}
