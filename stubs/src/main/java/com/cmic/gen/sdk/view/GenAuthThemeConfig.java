/*
 * Plain stand-in for the carrier authentication SDK's sign-in page look (com.cmic.gen.sdk.view): the
 * app only declares a builder field and the stand-in shows no page, so it carries no settings.
 */
package com.cmic.gen.sdk.view;

public class GenAuthThemeConfig {
    public static class Builder {
    }
}
