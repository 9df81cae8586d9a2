/*
 * Small working replacement of the youth banner (com.youth.banner), written from the project's
 * callers: told which page was tapped.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
