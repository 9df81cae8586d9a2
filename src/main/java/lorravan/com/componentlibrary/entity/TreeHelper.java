/*
 * Turns a flat list of departments into an ordered list of tree rows. getSortedNodes reads each
 * department's id, parent id and label by reflection, links departments by parent id, and appends
 * each department's people as child rows. It then walks every root depth first, marking shallow
 * rows as expanded. The two filter methods pick rows from that list and set each picked row's icon
 * from its current expand state, so they must be run again after a row is expanded or collapsed.
 */
package lorravan.com.componentlibrary.entity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import lorravan.com.componentlibrary.R;

/**
 * Builds the rows of the department tree from departments whose id, parent id and label fields
 * carry @TreeNodeId, @TreeNodePid and @TreeNodeLabel; each department's people become rows under
 * it.
 */
public class TreeHelper {

    /**
     * All rows in display order (each department followed by what is under it); rows up to level
     * defaultExpandLevel start expanded.
     */
    public static List<Node> getSortedNodes(List<SYS_Department> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        List<Node> result = new ArrayList<>();
        // Each department gets one Node and a back-link through department.node, so the department
        // and its row stay connected afterwards.
        List<Node> nodes = convertData2Node(datas);
        for (Node node : nodes) {
            // Roots are walked in the order their departments arrived; other rows are reached only
            // through a root, so a department that no root leads to is left out of the result.
            if (node.isRoot()) {
                // Roots count as level 1. With defaultExpandLevel 1 only the roots start expanded,
                // with 2 their children do too, and with 0 none do.
                addNode(result, node, defaultExpandLevel, 1);
            }
        }
        return result;
    }

    /** The rows to show: those at the top and those whose parent is expanded. */
    public static List<Node> filterVisibleNode(List<Node> nodes) {
        List<Node> result = new ArrayList<>();
        for (Node node : nodes) {
            // The test looks only at what the row's own Node reports about itself and its parent.
            if (node.isRoot() || node.isParentExpand()) {
                setNodeIcon(node);
                result.add(node);
            }
        }
        return result;
    }

    /** Every row, expanded or not (used while searching). */
    public static List<Node> filterVisibleNodeShow(List<Node> nodes) {
        List<Node> result = new ArrayList<>();
        for (Node node : nodes) {
            // There is no expand test here: every row is returned and still gets its icon.
            setNodeIcon(node);
            result.add(node);
        }
        return result;
    }

    private static List<Node> convertData2Node(List<SYS_Department> datas) throws IllegalAccessException {
        List<Node> departments = new ArrayList<>();
        for (SYS_Department department : datas) {
            String id = null;
            String pId = null;
            String label = null;
            // Scans only the fields declared by the department's runtime class. A field carrying
            // more than one annotation counts for the first branch that matches, and a missing
            // annotation leaves that value null.
            for (Field f : department.getClass().getDeclaredFields()) {
                if (f.getAnnotation(TreeNodeId.class) != null) {
                    // setAccessible is needed because the annotated fields of SYS_Department are
                    // private.
                    f.setAccessible(true);
                    // String.valueOf turns a null field value into the text "null", not into null.
                    id = String.valueOf(f.get(department));
                } else if (f.getAnnotation(TreeNodePid.class) != null) {
                    f.setAccessible(true);
                    pId = String.valueOf(f.get(department));
                } else if (f.getAnnotation(TreeNodeLabel.class) != null) {
                    f.setAccessible(true);
                    label = String.valueOf(f.get(department));
                }
            }
            Node node = new Node(id, pId, label);
            node.setmSYS_Department(department);
            department.node = node;
            departments.add(node);
        }
        for (Node n : departments) {
            for (Node m : departments) {
                // Compares every pair, so the cost grows with the square of the department count;
                // m != n keeps a department whose parent code equals its own code from becoming
                // its own child.
                if (m != n && m.getpId() != null && m.getpId().equals(n.getId())) {
                    n.getChildren().add(m);
                    // If the same code belongs to two departments, a matching child is added to
                    // both children lists, and its parent link ends on the later one in the list.
                    m.setParent(n);
                }
            }
        }
        // People are added only after all sub-departments are linked, so each children list holds
        // sub-departments first and people after them, and the rows come out in that order.
        for (Node n : departments) {
            if (n.getmSYS_Department().getSYS_User() == null) {
                continue;
            }
            for (SYS_User user : n.getmSYS_Department().getSYS_User()) {
                // A person's row takes the UserId as id, the FullName as label, and the department
                // id as parent id.
                Node person = new Node(user.getUserId(), n.getId(), user.getFullName());
                person.isPeople = true;
                person.setmSYS_User(user);
                // The number carries the person's pick state into the row.
                person.setNumber(user.getIsCheck() ? 1 : -1);
                person.setParent(n);
                n.getChildren().add(person);
            }
        }
        return departments;
    }

    private static void addNode(List<Node> result, Node node, int defaultExpandLevel, int currentLevel) {
        result.add(node);
        if (defaultExpandLevel >= currentLevel) {
            node.setExpand(true);
        }
        // The recursion goes one call deeper per tree level.
        for (Node child : node.getChildren()) {
            addNode(result, child, defaultExpandLevel, currentLevel + 1);
        }
    }

    private static void setNodeIcon(Node node) {
        // People and leaf departments get icon -1; other departments show the expanded or
        // collapsed drawable.
        if (!node.isPeople && !node.isLeaf()) {
            node.setIcon(node.isExpand() ? R.drawable.tree_expanded : R.drawable.tree_collapsed);
        } else {
            node.setIcon(-1);
        }
    }
}
