package lorravan.com.componentlibrary.homepage;

import lorravan.com.componentlibrary.api.OAConText;

/**
 * Request parameters. Every string starts empty and context starts null.
 */
public class GetDbYbCount {
    public String recordStartIndex = "";
    public String recordEndIndex = "";
    public String todoFlag = "";
    public String ModelName = "";
    public String Title = "";

    public OAConText context;
}
