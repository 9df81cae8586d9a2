package lorravan.com.componentlibrary.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A route that a document can be sent along, with the people preset for it.
 */
public class RouteInfo implements Serializable {

    public String routeID;
    public String routeName;
    public boolean isAllowSelectUser;
    public boolean isFreeSelectUser;
    public boolean isMultiSelectUser;
    public ArrayList<AuthorInfo> routeAuthors;

    public String getRouteID() {
        return routeID;
    }

    public String getRouteName() {
        return routeName;
    }

    public boolean isAllowSelectUser() {
        return isAllowSelectUser;
    }
}
