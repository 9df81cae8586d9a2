/*
 * Backs a list of RouteInfo rows, each with a name and a check box, and tracks which positions are
 * checked. mcheckhm maps row position to checked state. It is written both by setListItemCheck on
 * row clicks and by the check box listener whenever getView changes a box, and getCheckValues
 * reads it back. setData replaces the rows and forgets all checks, since stored positions would no
 * longer match the new rows.
 */
package lorravan.com.componentlibrary.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.entity.RouteInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class MyRouteBaseAdapter extends BaseAdapter {


    Vector<RouteInfo> vector=new Vector<>();
    HashMap<Integer,Boolean> mcheckhm =new HashMap<Integer,Boolean> ();
    Context context;
    public MyRouteBaseAdapter(Context context,Vector<RouteInfo> temp) {
        this.context=context;
        // The caller's elements are copied into this adapter's own Vector, so later adds or
        // removes on the caller's Vector do not show here.
        vector.clear();
        vector.addAll(temp);

        notifyDataSetChanged();
    }
    public void setData(Vector<RouteInfo> temp){
        vector.clear();
        vector.addAll(temp);
        mcheckhm.clear();
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return vector.size();
    }

    @Override
    public Object getItem(int position) {
        return vector.elementAt(position);
    }

    /**
     * Returns the checked positions in HashMap key order, which is not promised to be ascending,
     * or null when none is checked. Callers must handle null rather than an empty array.
     */
    public Integer[] getCheckValues() {
        if(mcheckhm!=null){
            List<Integer> valueList=new ArrayList<Integer>();
            for (int key:mcheckhm.keySet()) {
                if(mcheckhm.get(key)==true)
                    valueList.add(key);
            }
            if(valueList.size()!=0){
                Integer[] arr=new Integer[valueList.size()];
                valueList.toArray(arr);
                valueList.clear();
                return arr;
            }else
                return null;
        }else
            return null;
    }
    public void setListItemCheck(int postion){
        // A fresh row is built only to read the current state: getView sets its box from mcheckhm,
        // so toggling it flips the stored value for this position. For example, an unchecked row 2
        // becomes 2 to true.
        View view=getView(postion, null, null);
        CheckBox checkBox = ((CheckBox) view.findViewById(R.id.nextperson_cb));
        if (checkBox.isChecked())
            checkBox.setChecked(false);
        else
            checkBox.setChecked(true);
        // setChecked above already wrote the map through checkedChangeListener; this put stores
        // the same value, and notifyDataSetChanged redraws visible rows from the map.
        mcheckhm.put(postion, checkBox.isChecked());
        notifyDataSetChanged();
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView==null){
            holder=new ViewHolder();
            convertView=LayoutInflater.from(this.context).inflate(R.layout.nextperson_list_item,parent,false);
            holder.cb=(CheckBox) convertView.findViewById(R.id.nextperson_cb);
            holder.cb.setFocusable(false);

            holder.textview_name= (TextView) convertView.findViewById(R.id.personName);
            convertView.setTag(holder);
        }else
            holder= (ViewHolder) convertView.getTag();

        // The tag must hold the new position before setChecked below. setChecked fires
        // checkedChangeListener when the state changes, and the listener writes to mcheckhm under
        // the tag; with a recycled row's old tag the value would land on the wrong position.
        holder.cb.setTag(position);
        holder.cb.setOnCheckedChangeListener(checkedChangeListener);
        holder.textview_name.setTag(position);
        RouteInfo info = vector.elementAt(position);
        // 设置list中TextView的显示
        holder.cb.setChecked(mcheckhm.get(position) != null ? mcheckhm.get(position) : false);
        holder.textview_name.setText(info.getRouteName());
        return convertView;
    }
    //这里的tag和setTag()对应,这样才能拿得到数据，也有OK的方法是，声明一个数组来保存position，int[]pos;
    class ViewHolder{
        private CheckBox cb;
        private TextView textview_name;
    }
    private CompoundButton.OnCheckedChangeListener checkedChangeListener=new CompoundButton.OnCheckedChangeListener(){

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            System.out.println("buttonView.getTag().toString():" + buttonView.getTag().toString());
            mcheckhm.put((Integer)buttonView.getTag(), isChecked);
        }
    };
}
