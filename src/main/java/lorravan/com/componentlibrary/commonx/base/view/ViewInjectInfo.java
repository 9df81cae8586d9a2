/*
 * Pairs an injected value with a parent view id so the pair can act as a hash key; two instances
 * are equal when the ids match and the values are equal or both null.
 */
package lorravan.com.componentlibrary.commonx.base.view;

/**
 * @Description View 注入实体
 */
public class ViewInjectInfo {
    public Object value;
    public int parentId;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if ((o instanceof ViewInjectInfo) == false) {
            return false;
        }
        ViewInjectInfo other = (ViewInjectInfo) o;
        if (this.parentId != other.parentId) return false;
        if (this.value == null) return other.value == null;
        return this.value.equals(other.value);
    }

    @Override
    public int hashCode() {
        // With a value hashing to 7 and parentId 2, the hash is 7 * 31 + 2 = 219.
        return (value == null ? 0 : value.hashCode()) * 31 + parentId;
    }
}
