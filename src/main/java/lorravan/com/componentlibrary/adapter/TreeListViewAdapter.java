/*
 * Abstract list adapter that flattens a department tree into rows. It keeps every node, sorted by
 * TreeHelper, and the filtered subset the list actually shows. Subclasses only build row views;
 * this class sets indentation and a click handler. The click handler toggles expansion, rebuilds
 * the visible list and then notifies the OnTreeNodeClickListener.
 */
package lorravan.com.componentlibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import lorravan.com.componentlibrary.entity.Node;
import lorravan.com.componentlibrary.entity.SYS_Department;
import lorravan.com.componentlibrary.entity.TreeHelper;
import lorravan.com.componentlibrary.listener.OnTreeNodeClickListener;

import java.util.List;

public abstract class TreeListViewAdapter extends BaseAdapter
{
	protected List<Node> mNodes;
	protected LayoutInflater mInflater;
	protected List<Node> mAllNodes;
	private OnTreeNodeClickListener onTreeNodeClickListener;
	/**
	 * True selects tree filtering and level indentation; false selects filterVisibleNodeShow and a
	 * flat indent.
	 */
	private boolean isSoSo = true;

	protected Context mContext;

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener)
	{
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}

	/**
	 * 
	 * @param context
	 * @param datas
	 * @param defaultExpandLevel
	 *            默认展开几级树
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	public TreeListViewAdapter(Context context, List<SYS_Department> datas,
			int defaultExpandLevel) throws IllegalArgumentException,
			IllegalAccessException
	{
		mContext = context;
		// The full sorted list is built first because the visible list is filtered from it.
		mAllNodes = TreeHelper.getSortedNodes(datas, defaultExpandLevel);
		mNodes = TreeHelper.filterVisibleNode(mAllNodes);
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Only swaps the visible list; the caller must call notifyDataSetChanged.
	 */
	public void setData(boolean is){
        isSoSo = is;
        if(isSoSo){
            mNodes = TreeHelper.filterVisibleNode(mAllNodes);
        }else {
            mNodes = TreeHelper.filterVisibleNodeShow(mAllNodes);
        }
    }

	/**
	 * 展开或关闭树
	 * 
	 * @param position
	 */
	public void expandOrCollapse(int position)
	{

		Node n = mNodes.get(position);

		if (n != null)// 排除传入参数错误异常
		{
			// Leaves have nothing to expand. For other nodes the visible list is re-filtered from
			// all nodes, so descendants appear or disappear.
			if (!n.isLeaf())
			{
				n.setExpand(!n.isExpand());
				mNodes = TreeHelper.filterVisibleNode(mAllNodes);
				notifyDataSetChanged();
			}
		}
	}

	public List<Node> getAllNodes(){
		return mAllNodes;
	}

	@Override
	public int getCount()
	{
		return mNodes.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mNodes.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the row position, so it changes whenever expansion shifts rows.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Node node = mNodes.get(position);
		convertView = getConvertView(node, position, convertView, parent);
		// 设置内边距
		if (node.isPeople)
		{
			// People get a fixed indent. Departments in tree mode indent 25 px per level, so level
			// 2 gives 50 px.
			convertView.setPadding(25, 3,3, 3);
		}
		 else
	     {
				if (isSoSo)
				{
					convertView.setPadding(node.getLevel() * 25, 3,3, 3);
				}
				else
				{
					convertView.setPadding(25, 3,3, 3);
				}
	    }
		// A new listener is made on each bind so it holds this row's current position.
		convertView.setOnClickListener(new DepartmentPeopleOnClickListener(position));
		return convertView;
	}

	class DepartmentPeopleOnClickListener implements View.OnClickListener{

		public int position;

		public DepartmentPeopleOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// With no listener set, a tap does nothing, not even expand or collapse.
			if (onTreeNodeClickListener != null) {
				expandOrCollapse(position);
				if (onTreeNodeClickListener != null) {
					onTreeNodeClickListener.onClick(mNodes.get(position),
							position);
				}
			}
		}
	}

	public abstract View getConvertView(Node node, int position,
			View convertView, ViewGroup parent);

}
