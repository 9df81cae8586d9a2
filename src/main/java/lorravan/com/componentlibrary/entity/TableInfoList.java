/*
 * Lazily created, process-wide registry of sub-tables kept as four parallel lists: region, table
 * id, TableInfo and EditSubForm data. add appends one region to all four, so index i in each list
 * refers to the same region. Clear empties all four together. The setters are private, which
 * leaves getInstance as the only place the lists are created.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;
import java.util.ArrayList;

/****
 * 子表View集合。
 *
 */
public class TableInfoList implements Serializable {
    /* ***
     * 布局、填充对象记录
     */
    private ArrayList<InfoRegion> regionList = null;
    /*
     * 表格Id
     */
    private ArrayList<String> tableIdList = null;
    /*
     *表格相关信息
     */
    private ArrayList<TableInfo> infoList = null;
    /*
     * 表格数据
     */
    private ArrayList<EditSubForm> dataList = null;

    private static TableInfoList instanceList = null;

    private void setRegionList(ArrayList<InfoRegion> regionList) {
        this.regionList = regionList;
    }

    /**
     * The getters return the live lists, so outside edits change the registry and can break the
     * index alignment.
     */
    public ArrayList<InfoRegion> getRegionList() {
        return regionList;
    }

    private void setTableIdList(ArrayList<String> tableIdList) {
        this.tableIdList = tableIdList;
    }

    public ArrayList<String> getTableIdList() {
        return tableIdList;
    }


    private void setInfoList(ArrayList<TableInfo> infoList) {
        this.infoList = infoList;
    }

    public ArrayList<TableInfo> getInfoList() {
        return infoList;
    }

    public ArrayList<EditSubForm> getDataList() {
        return dataList;
    }

    private void setDataList(ArrayList<EditSubForm> dataList) {
        this.dataList = dataList;
    }



    /**
     * For example, after add(a) and then add(b), index 1 of every list holds b's parts. A null
     * info throws at the first getter, before any list changes, and a duplicate id is appended
     * rather than replaced.
     */
    public void add(final InfoRegion info)
    {
        String id=info.getTableID();
        TableInfo table =info.getTableInfo();
        EditSubForm data =info.getTableData();

        regionList.add(info);
        tableIdList.add(id);

        infoList.add(table);
        dataList.add(data);
    }



    /**
     * The first call creates the instance and its empty lists; later calls return that same object
     * with its entries.
     */
    public static TableInfoList getInstance() {
        if (instanceList == null) {
            instanceList=new TableInfoList();
            instanceList.setRegionList(new ArrayList<InfoRegion>());
            instanceList.setInfoList(new ArrayList<TableInfo>());
            instanceList.setDataList(new ArrayList<EditSubForm>());
            instanceList.setTableIdList(new ArrayList<>());
        }
        return instanceList;
    }

    /**
     * Keeps the instance, so anyone already holding it sees an empty registry.
     */
    public void Clear() {
        regionList.clear();
	tableIdList.clear();
        infoList.clear();
        dataList.clear();
    }
}
