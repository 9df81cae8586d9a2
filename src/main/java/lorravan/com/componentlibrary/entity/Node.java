package lorravan.com.componentlibrary.entity;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the department tree of the pickers: a department, or a person (isPeople) under one.
 * Person rows carry 1 in their number when chosen and -1 when not; each department row shows how
 * many people under it are chosen.
 */
public class Node {

    private String id;
    private String pId;
    private String name;
    private int icon = -1;
    private boolean isExpand;
    private Node parent;
    private List<Node> children = new ArrayList<>();
    public boolean isPeople;
    private int number = -1;
    private SYS_Department mSYS_Department;
    private SYS_User mSYS_User;
    private TextView showNumber;

    public Node(String id, String pId, String name) {
        this.id = id;
        this.pId = pId;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getpId() {
        return pId;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public boolean isExpand() {
        return isExpand;
    }

    /** Collapsing a row also collapses every row under it. */
    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
        if (!isExpand) {
            for (Node child : children) {
                child.setExpand(false);
            }
        }
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public List<Node> getChildren() {
        return children;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isParentExpand() {
        return parent != null && parent.isExpand();
    }

    public boolean isLeaf() {
        return children.size() == 0;
    }

    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public SYS_Department getmSYS_Department() {
        return mSYS_Department;
    }

    public void setmSYS_Department(SYS_Department mSYS_Department) {
        this.mSYS_Department = mSYS_Department;
    }

    public SYS_User getmSYS_User() {
        return mSYS_User;
    }

    public void setmSYS_User(SYS_User mSYS_User) {
        this.mSYS_User = mSYS_User;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setShowNumber(TextView showNumber) {
        this.showNumber = showNumber;
    }

    /**
     * Counts the chosen people under this row (or 1/0 for a person row), stores the new counts in
     * the departments above it and refreshes the numbers they show.
     */
    public int getCheckNumber() {
        int count = countChecked(this);
        for (Node n = isPeople ? parent : this; n != null; n = n.parent) {
            if (n.mSYS_Department != null) {
                n.mSYS_Department.checkNumber = countChecked(n);
                if (n.showNumber != null && n.id != null && n.id.equals(n.showNumber.getTag())) {
                    n.showNumber.setText(n.mSYS_Department.checkNumber + "/" + n.mSYS_Department.getNumber());
                }
            }
        }
        return count;
    }

    private static int countChecked(Node node) {
        if (node.isPeople) {
            return node.number == 1 ? 1 : 0;
        }
        int count = 0;
        for (Node child : node.children) {
            count += countChecked(child);
        }
        return count;
    }
}
