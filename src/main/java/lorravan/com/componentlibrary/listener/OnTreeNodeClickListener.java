/*
 * Click callback for a tree node, receiving the Node and its list position.
 */
package lorravan.com.componentlibrary.listener;

import lorravan.com.componentlibrary.entity.Node;

public interface OnTreeNodeClickListener
{
    void onClick(Node node, int position);

}
