package com.welbefen.kit.api.bean;

/**
 * One log output of the kit: the logger name, its folder, the file's content pattern and whether it logs.
 */
public class MXLogBean {

    private String name;

    private String dir;

    private String content;

    private boolean needLog;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isNeedLog() {
        return needLog;
    }

    public void setNeedLog(boolean needLog) {
        this.needLog = needLog;
    }
}
