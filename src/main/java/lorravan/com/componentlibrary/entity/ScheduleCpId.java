/*
 * Serializable place for a schedule: a title, a description, and coordinates held as strings.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

public class ScheduleCpId implements Serializable {
    public String cpTitle;
    public String cpDesc;
    public String cpLongitude;
    public String cpLatitude;
}
