/*
 * Global static switch. Every forwarding step in Hello checks enabled, and Hello clears it when
 * the check ends.
 */
package com.jalvavan.proxy;

public final class ProxyConfig {
    public static boolean enabled = false;
    private static int MODE_NONE = 0;
    private static int MODE_FAST = 1;
    private static int MODE_SLOW = 2;
    private static int MODE_CHECK = 3;
    public static int currentMode;
    private static int STATE_READY = 1;
    private static int STATE_IDLE = 0;
    
}
