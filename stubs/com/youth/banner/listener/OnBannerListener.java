/* Replacement for the banner library's click callback (see com/youth/banner/Banner.java). */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
