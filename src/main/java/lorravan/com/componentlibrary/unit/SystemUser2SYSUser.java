/*
 * Turns the workflow's author records into picker users, copying only the id, full name and login
 * name of each, in list order.
 */
package lorravan.com.componentlibrary.unit;

import lorravan.com.componentlibrary.entity.AuthorInfo;
import lorravan.com.componentlibrary.entity.SYS_User;

import java.util.ArrayList;
import java.util.List;

public class SystemUser2SYSUser {

    /**
     * The workflow's candidate people as address-book users, for the people picker.
     */
    public static ArrayList<SYS_User> system2SysUser(List<AuthorInfo> authors) {
        ArrayList<SYS_User> users = new ArrayList<>();
        // A null list gives an empty, non-null list.
        if (authors == null) {
            return users;
        }
        for (AuthorInfo author : authors) {
            SYS_User user = new SYS_User();
            user.UserId = author.getUserId();
            user.FullName = author.getUserName();
            user.login_name = author.getLoginName();
            users.add(user);
        }
        return users;
    }
}
