/* Stand-in for the Ping++ log switch (see Pingpp.java). */
package com.pingplusplus.android;

public class PingppLog {
    public static boolean DEBUG = false;
}
