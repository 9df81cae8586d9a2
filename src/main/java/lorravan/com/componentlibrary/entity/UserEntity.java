/*
 * Holds user identity and department fields publicly with no logic; IsEMIUser is a boxed Short, so
 * it is null until set.
 */
package lorravan.com.componentlibrary.entity;

public class UserEntity {

    public String UserID;
    public String UserName;
    public String OA_UserName;
    public String OA_UserId;
    public String OA_UnitId;
    public String MRS_UserId;
    public String ThirdDepartmentId;
    public String ThirdDepartmentName;
    public Short IsEMIUser;
    public String NetworkName;
    public String attribute1;
}
