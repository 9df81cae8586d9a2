/*
 * Holds one configuration code and its value as two strings; accessors store and return them
 * unchanged, and both are null until set.
 */
package lorravan.com.qike.enity;

public class Configs {
    private String config_code;
    private String config_value;

    public void setConfig_code(String config_code) {
        this.config_code = config_code;
    }

    public String getConfig_code() {
        return config_code;
    }

    public void setConfig_value(String config_value) {
        this.config_value = config_value;
    }

    public String getConfig_value() {
        return config_value;
    }
}
