/*
 * Two constants, TREE and HIERARCHY, with no data or behaviour.
 */
package lorravan.com.componentlibrary.myEnum;

public enum ChooseTreeHierarchy {
    TREE,HIERARCHY
}
