/*
 * Describes one route chosen for a workflow action: its id, name and candidate authors, and three
 * integer flags for whether user selection is allowed, multiple or free.
 */
package lorravan.com.componentlibrary.htworkflowformpluginnew.entity;

import lorravan.com.componentlibrary.entity.AuthorInfo;

import java.io.Serializable;
import java.util.List;

public class SelectRouteInfo implements Serializable {

    /**
     * RouteId
     */

    public String routeId;

    /**
     * RouteName
     */
    public String routeName;
    /**
     * 是否允许选人
     */
    public int isAllowSelectUser;
    /**
     * 是否可以多选人
     */
    public int isMultiSelectUser;
    /**
     * 是否可以自由选人
     */
    public int isFreeSelectUser;

    /**
     * RouteAuthor
     */

    public List<AuthorInfo> routeAuthors;


}
