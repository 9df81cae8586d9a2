/*
 * Plain stand-in for the carrier one-key sign-in SDK's look of its sign-in page: the stand-in shows
 * no such page, so the configuration carries no settings.
 */
package com.chuanglan.shanyan_sdk.tool;

public class ShanYanUIConfig {

    public static class Builder {
        public ShanYanUIConfig build() {
            return new ShanYanUIConfig();
        }
    }
}
