/*
 * Response envelope with an int code, message texts and a list of RemoveAppss results.
 */
package lorravan.com.componentlibrary.entity;

import java.util.ArrayList;

public class GetRemoveApps {
    public int code;
    public String message;
    public ArrayList<RemoveAppss> result;
    public String debugMsg;
}
