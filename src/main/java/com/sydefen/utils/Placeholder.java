/*
 * Declares no members.
 */
package com.sydefen.utils;

public final class Placeholder {
}
