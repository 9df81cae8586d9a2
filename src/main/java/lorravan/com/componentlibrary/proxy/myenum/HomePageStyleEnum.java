/*
 * Home page styles, each with a label, a numeric style and a page code that saveHomePage stores
 * through PreferenceUtils. Lookups scan in declaration order and return the first match, falling
 * back to WGFG when searching by number or code and to null when searching by label.
 */
package lorravan.com.componentlibrary.proxy.myenum;

import lorravan.com.componentlibrary.unit.PreferenceUtils;

public enum HomePageStyleEnum {

    CTFG("磁铁", 1, "metropage") {
        @Override
        public void saveHomePage() {
            PreferenceUtils.saveCurrentPage(code);
        }
    },
    WGFG("规则网格", 2, "gridpage") {
        @Override
        public void saveHomePage() {
            PreferenceUtils.saveCurrentPage(code);
        }
    },
    FZDHFG("功能导航", 3, "grouppage") {
        @Override
        public void saveHomePage() {
            PreferenceUtils.saveCurrentPage(code);
        }
    },
    DBLBFG("代办列表风格", 5, "group_fz_page") {
        @Override
        public void saveHomePage() {
            PreferenceUtils.saveCurrentPage(code);
        }
    },
    /**
     * Repeats DBLBFG's label and code, so lookups by code or label return DBLBFG; only style
     * number 4 reaches this constant.
     */
    DBLBFGS("代办列表风格", 4, "group_fz_page") {
        @Override
        public void saveHomePage() {
            PreferenceUtils.saveCurrentPage(code);
        }
    };

    public int homeStyle;
    public String name;
    public String code;

    /**
     * Leaves homeStyle at 0 and code null; every declared constant uses the three-argument
     * constructor instead.
     */
    HomePageStyleEnum(String name) {
        this.name = name;
    }

    HomePageStyleEnum(String name, int homeStyle, String code) {
        this.name = name;
        this.homeStyle = homeStyle;
        this.code = code;
    }

    public static HomePageStyleEnum getHomePageStyle(int homeStyle) { //根据风格拿到风格对象
        for (HomePageStyleEnum hpse : HomePageStyleEnum.values()) {
            if (hpse.homeStyle == homeStyle) {
                return hpse;
            }
        }
        return WGFG;
    }

    public static HomePageStyleEnum getCodeHomePageStyle(String code) { //根据页面编码拿到风格对象
        for (HomePageStyleEnum hpse : HomePageStyleEnum.values()) {
            if (hpse.code.equals(code)) {
                return hpse;
            }
        }
        return WGFG;
    }


    public static HomePageStyleEnum getHomePageStyle(String name) {
        for (HomePageStyleEnum hpse : HomePageStyleEnum.values()) {
            if (hpse.name.equals(name)) {
                return hpse;
            }
        }
        return null;
    }


    public abstract void saveHomePage();


    /**
     * Style numbers are distinct, so at most one constant saves; an unknown number saves nothing,
     * unlike getHomePageStyle, which falls back to WGFG.
     */
    public static void saveHomePages(int homeStyle) { //缓存风格对应的页面
        for (HomePageStyleEnum hpse : HomePageStyleEnum.values()) {
            if (hpse.homeStyle == homeStyle) {
                hpse.saveHomePage();
            }
        }

    }
}
