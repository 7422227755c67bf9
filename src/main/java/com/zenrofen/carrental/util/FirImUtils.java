/*
 * Exposes a static version-check entry point keyed by a channel name.
 */
package com.zenrofen.carrental.util;

public class FirImUtils {
    public static void CheckVersion(String channel) {
    }
}
