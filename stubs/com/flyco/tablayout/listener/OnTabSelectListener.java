/* Replacement for FlycoTabLayout's selection callback (see com/flyco/tablayout/CommonTabLayout.java). */
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
