/*
 * Small working replacement of shizhefei's IndicatorViewPager, written from the project's callers:
 * the one caller only declares a field of this type, so it has no members.
 */
package com.shizhefei.view.indicator;

public class IndicatorViewPager {
}
