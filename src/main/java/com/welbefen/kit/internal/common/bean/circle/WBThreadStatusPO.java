/*
 * Holds two counters for a thread: the number of replies, kept as updates, and the number of
 * shares.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;

/**
 * Reply and share counts of a thread.
 */
public class WBThreadStatusPO extends AbstractPO {

    private static final long serialVersionUID = 1L;

    /**
     * Both counters are ints that default to 0 and accept any value, negatives included; nothing
     * here increments them.
     */
    private int updates;
    private int shares;

    public int getUpdates() {
        return updates;
    }

    public void setUpdates(int updates) {
        this.updates = updates;
    }

    public int getShares() {
        return shares;
    }

    public void setShares(int shares) {
        this.shares = shares;
    }

}
