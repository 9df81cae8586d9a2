/*
 * Maps string app type codes to plugin classes. Each constant pairs one code with one class. Both
 * static lookups scan values() in declaration order and return the first constant whose code
 * equals the argument, or null when none matches.
 */
package lorravan.com.componentlibrary.myEnum;

import com.lorravan.proxy.plugin.ApplicationClassify;
import com.lorravan.proxy.plugin.ClentAppPlugin;
import com.lorravan.proxy.plugin.CustomDevelopmentPlugin;
import com.lorravan.proxy.plugin.FunctionPlugin;
import com.lorravan.proxy.plugin.GJBuildPlugin;
import com.lorravan.proxy.plugin.H5Plugin;
import com.lorravan.proxy.plugin.NativePlugin;
import com.lorravan.proxy.plugin.ThirdPartyPlugin;
import com.lorravan.proxy.plugin.WebPlugin;

/**
 * app enum
 */
public enum ApplicationEnum {

    /**自定义*/
    JCGJ("0",ClentAppPlugin.class),
    /**工具*/
    GJ("1",GJBuildPlugin.class),
    /**原生*/
    NATIVE("2",NativePlugin.class),
    /**第三方*/
    THIRDPARTY("4",ThirdPartyPlugin.class),
    /**H5*/
    H5("3",H5Plugin.class),
    /**功能*/
    FUNCTION("6",FunctionPlugin.class),
    /**WEB*/
    WEB("5",WebPlugin.class),
    /**应用分类*/
    YYFL("7", ApplicationClassify.class),
    /**定制开发*/
    DZKF("8", CustomDevelopmentPlugin.class);
    /**
     * Codes are compared as strings, so "03" does not match "3".
     */
    public String appId;
    public Class pluginClass;
    ApplicationEnum(String appId,Class c){
        this.appId = appId;
        this.pluginClass=c;
    }

    /**
     * A null appId throws nothing: equals fails for every constant, so the result is null.
     */
    public static ApplicationEnum getApplicationEnum(String appId){
        ApplicationEnum[] values = values();
        for(ApplicationEnum value1:values){
                    if(value1.appId.equals(appId)){
                return value1;
                    }
        }
        return  null;
    }
    /**
     * Same scan but returns only the class, e.g. "3" gives H5Plugin.class; declaration order does
     * not follow code order.
     */
    public static Class getAppIdApplicationObserver(String appId){
        ApplicationEnum[] values = values();
        for(ApplicationEnum value1:values){
            if(value1.appId.equals(appId)){
                return value1.pluginClass;
            }
        }
        return  null;
    }


}
