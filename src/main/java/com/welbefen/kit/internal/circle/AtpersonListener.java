package com.welbefen.kit.internal.circle;

import com.welbefen.kit.internal.common.bean.WBPersonPO;

import java.util.List;

/**
 * Told of the people picked to be mentioned in a new post.
 */
public interface AtpersonListener {

    void onAtPerson(List<WBPersonPO> persons);
}
