/*
 * A serializable settings holder for one region of a form layout. It holds display settings (view
 * index, scroll behaviour, colour, order, line visibility), ids linking it to a table and a parent
 * region, its field items, and an EditSubForm with the region's table rows. Two methods filter
 * those rows by status. One builds a copy of the sub-form for submission. The other counts the
 * rows still in use.
 */
package lorravan.com.componentlibrary.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class InfoRegion implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts at 0 until a setter changes it; the other int fields default to 0 and the String
	 * fields to null.
	 */
	private int ViewIndex=0;

	public int getViewIndex() {
		return ViewIndex;
	}

	public void setViewIndex(int viewIndex) {
		ViewIndex = viewIndex;
	}

	private int ScrollFlag;

	public int getScrollFlag() {
		return ScrollFlag;
	}

	public void setScrollFlag(int scrollFlag) {
		ScrollFlag = scrollFlag;
	}

	private int ScrollFixColCount;

	public int getScrollFixColCount() {
		return ScrollFixColCount;
	}

	public void setScrollFixColCount(int scrollFixColCount) {
		ScrollFixColCount = scrollFixColCount;
	}

	private int BackColor;

	public int getBackColor() {
		return BackColor;
	}

	public void setBackColor(int backColor) {
		BackColor = backColor;
	}

	private int DisplayOrder;

	public int getDisplayOrder() {
		return DisplayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		DisplayOrder = displayOrder;
	}

	private int VlineVisible;

	public int getVlineVisible() {
		return VlineVisible;
	}

	public void setVlineVisible(int vlineVisible) {
		VlineVisible = vlineVisible;
	}

	private String RegionID;

	public String getRegionID() {
		return RegionID;
	}

	public void setRegionID(String regionID) {
		RegionID = regionID;
	}

	private FieldItem[] fieldItems;

	public FieldItem[] getFieldItems() {
		return fieldItems;
	}

	public void setFieldItems(FieldItem[] fieldItems) {
		this.fieldItems = fieldItems;
	}

	private boolean IsTable;

	/**
	 * Returns the same object as getTableData; both pairs of accessors read and write the one
	 * EditSubForms field.
	 */
	public EditSubForm getEditSubForm() {
		return EditSubForms;
	}

	public void setEditSubForm(EditSubForm EditSubForms) {
		this.EditSubForms = EditSubForms;
	}

	/**
	 * Created at construction, so the getters return a non-null sub-form unless a setter is given
	 * null.
	 */
	private EditSubForm EditSubForms= new EditSubForm();

	public boolean isTable() {
		return IsTable;
	}

	public void setIsTable(boolean isTable) {
		IsTable = isTable;
	}

	public EditSubForm getTableData() {
		return EditSubForms;
	}

	/**
	 * Builds a new EditSubForm that copies the id, name, table id and pid, then adds the original
	 * Row objects one by one. The rows are shared, not copied. For example, rows with status "0",
	 * status "-1" with an empty row data id, and status "-1" with row data id "7" give two rows:
	 * the first and the third.
	 */
	public EditSubForm getSubmitValidTableData(){

		EditSubForm tempSubForms = new EditSubForm();

		tempSubForms.SubFormId = EditSubForms.SubFormId;
		tempSubForms.SubFormName = EditSubForms.SubFormName;
		tempSubForms.SubFormTabelId = EditSubForms.SubFormTabelId;
		tempSubForms.pid = EditSubForms.pid;


		if(EditSubForms != null && EditSubForms.getRows() != null && EditSubForms.getRows().size() > 0){

			for(EditSubForm.Row row:EditSubForms.getRows()) {
				// Rows with status "-1" and no row data id are left out
				if(row.getRowstatus().equals("-1") && TextUtils.isEmpty(row.getRowdataid())){
					continue;
				}
				tempSubForms.getRows().add(row);
			}
		}

		return tempSubForms;
	}

	/**
	 * Counts rows whose status is not "-1", whatever their row data id. With the three rows in the
	 * example above it returns 1, while getSubmitValidTableData keeps 2. The temporary sub-form
	 * only serves as a list to count.
	 */
	public int getValidTableDataCount(){

		EditSubForm tempSubForms = new EditSubForm();
		if(EditSubForms != null && EditSubForms.getRows() != null && EditSubForms.getRows().size() > 0){
			for(EditSubForm.Row row:EditSubForms.getRows()) {
				if (!row.getRowstatus().equals("-1")) {
					tempSubForms.getRows().add(row);
				}
			}
		}

		return tempSubForms.getRows().size();
	}

	public void setTableData(EditSubForm tableData) {
		EditSubForms = tableData;
	}
	private String TableID;

	public String getTableID() {
		return TableID;
	}

	public void setTableID(String tableID) {
		TableID = tableID;
	}

	private String ParentTableID;

	public String getParentTableID() {
		return ParentTableID;
	}

	public void setParentTableID(String parentTableID) {
		ParentTableID = parentTableID;
	}

	private boolean IsSplitRegion;

	public boolean isSplitRegion() {
		return IsSplitRegion;
	}

	public void setIsSplitRegion(boolean isSplitRegion) {
		IsSplitRegion = isSplitRegion;
	}

	private int SplitAction;

	public int getSplitAction() {
		return SplitAction;
	}

	public void setSplitAction(int splitAction) {
		SplitAction = splitAction;
	}

	private String ParentRegionID;

	public String getParentRegionID() {
		return ParentRegionID;
	}

	public void setParentRegionID(String parentRegionID) {
		ParentRegionID = parentRegionID;
	}
	
	private TableInfo tableInfo;

	public TableInfo getTableInfo() {
		return tableInfo;
	}

	public void setTableInfo(TableInfo tableInfo) {
		this.tableInfo = tableInfo;
	}

	/**
	 * Returns "" when the trimmed input equals "anyType{}". Otherwise it returns the input
	 * unchanged and untrimmed. The input must not be null, because trim() is called on it
	 * directly.
	 */
	public String getstr(String Str) {
		String str = "";
		if (Str.trim().equals("anyType{}")) {
			return str;
		} else {
			return Str;
		}

	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
}
