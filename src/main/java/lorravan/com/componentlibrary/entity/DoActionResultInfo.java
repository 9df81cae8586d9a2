package lorravan.com.componentlibrary.entity;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

/**
 * Answer of a document action (submit, send on…). ResultCode "2" asks to choose a route, "4" to
 * choose people; the routes and people offered come with it.
 */
public class DoActionResultInfo {

    private DoActionResult Result;
    private String Message;

    /** The result part of the answer. */
    public static class DoActionResult {
        public String ResultCode;
        public String ResultInfo;
        public boolean IsMultiSelectRoute;
        public boolean IsMultiSelectUser;
        public boolean IsFreeSelectUser;
        public RouteInfo[] ListRouteInfo;
        public RouteInfo HasSelectedRoute;
        public ArrayList<AuthorInfo> ListAuthorInfo;

        public String getResultCode() {
            return ResultCode;
        }

        public String getResultInfo() {
            return ResultInfo;
        }

        public boolean isIsMultiSelectRoute() {
            return IsMultiSelectRoute;
        }

        public boolean isIsMultiSelectUser() {
            return IsMultiSelectUser;
        }

        public boolean isIsFreeSelectUser() {
            return IsFreeSelectUser;
        }

        public RouteInfo[] getListRouteInfo() {
            return ListRouteInfo;
        }

        public RouteInfo getHasSelectedRoute() {
            return HasSelectedRoute;
        }

        public ArrayList<AuthorInfo> getListAuthorInfo() {
            return ListAuthorInfo;
        }
    }

    /**
     * Parses json and takes its Result and Message; parse errors reach the caller.
     */
    public void parseJson(String json) throws Exception {
        DoActionResultInfo info = JSON.parseObject(json, DoActionResultInfo.class);
        this.Result = info.Result;
        this.Message = info.Message;
    }

    public DoActionResult getResult() {
        return Result;
    }

    public void setResult(DoActionResult result) {
        Result = result;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }
}
