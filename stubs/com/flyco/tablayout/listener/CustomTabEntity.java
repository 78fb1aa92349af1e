/* Replacement for FlycoTabLayout's tab entry (see com/flyco/tablayout/CommonTabLayout.java). */
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
