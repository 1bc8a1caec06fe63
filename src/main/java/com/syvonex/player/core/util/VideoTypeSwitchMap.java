/*
 * Declares an empty final class with no fields or methods.
 */
package com.syvonex.player.core.util;

public final class VideoTypeSwitchMap {
}
