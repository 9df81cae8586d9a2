/*
 * Models a sub-form as a serializable list of Rows, where each Row holds its own EditField list
 * plus a row number, data id and status. Rows is created lazily: AddRow and getRows both allocate
 * an empty ArrayList when it is null, so callers can add or iterate without a null check. setRows,
 * however, can install any list, including null. Two static fields record which row is being
 * edited. They are shared by every EditSubForm instance, and this class never resets them.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EditSubForm implements Serializable {
    private static final long serialVersionUID = 1111111111111111L;

    public String SubFormId = "";

    public String pid = "";

    public String SubFormName = "";

    public String SubFormTabelId = "";

    private List<Row> Rows;


    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setRows(List<Row> rows) {
        this.Rows = rows;
    }

    /**
     * Adds to whatever list is installed, so a list passed to setRows is itself modified.
     */
    public void AddRow(Row row) {
        if (Rows == null)
            Rows = new ArrayList<Row>();
        Rows.add(row);
    }

    /**
     * Returns the live list, not a copy; changes made through it change this sub-form.
     */
    public List<Row> getRows() {
        if (Rows == null)
            Rows = new ArrayList<Row>();
        return Rows;
    }

    /**
     * 当前正在编辑的子表行索引
     */
    public static int CurrentSubFormEditRowIndex;

    /**
     * 当前正在编辑的子表行
     */
    public static Row CurrentSubFormEditRow;

    /**
     * There is one static index for the whole process, not one per sub-form, so every EditSubForm
     * sees the same value.
     */
    public static void setCurrentSubFormEditRowIndex(int currentSubFormEditRowIndex) {
        CurrentSubFormEditRowIndex = currentSubFormEditRowIndex;
    }

    public static int getCurrentSubFormEditRowIndex() {
        return CurrentSubFormEditRowIndex;
    }

    public static Row getCurrentSubFormEditRow() {
        return CurrentSubFormEditRow;
    }

    public static void setCurrentSubFormEditRow(Row currentSubFormEditRow) {
        CurrentSubFormEditRow = currentSubFormEditRow;
    }

    /**
     * pid is not printed. Rows prints through the list's toString, which calls each Row's
     * toString, so every EditField appears as well.
     */
    @Override
    public String toString() {
        return "EditSubForm{" +
                "SubFormId='" + SubFormId + '\'' +
                ", SubFormName='" + SubFormName + '\'' +
                ", SubFormTabelId='" + SubFormTabelId + '\'' +
                ", Rows=" + Rows +
                '}';
    }

    /**
     * Row is Serializable, and its EditField elements are Serializable too. A whole sub-form can
     * therefore be written with Java serialization when the lists are serializable types such as
     * ArrayList.
     */
    public static class Row implements Serializable {
        private String rowNo = "";
        private String rowdataid = "";
        /**
         * 行状态，为空时按 "0" 处理
         */
        private String rowstatus = "0";
        private List<EditField> EditFields;

        public void setRowNo(String rowNo) {
            this.rowNo = rowNo;
        }

        public String getRowdataid() {
            return rowdataid;
        }

        public void setRowdataid(String rowdataid) {
            this.rowdataid = rowdataid;
        }

        /**
         * Only null is replaced, and the "0" is written back into the field, so later reads no
         * longer see null; an empty string is returned unchanged.
         */
        public String getRowstatus() {
            if (rowstatus == null) {
                rowstatus = "0";
            }
            return rowstatus;
        }

        public void setRowstatus(String rowstatus) {
            this.rowstatus = rowstatus;
        }

        public String getRowNo() {
            return rowNo;
        }

        /**
         * May return null: unlike getRows, this getter does no lazy allocation.
         */
        public List<EditField> getEditFields() {
            return EditFields;
        }

        public void setEditFields(List<EditField> editFields) {
            this.EditFields = editFields;
        }

        @Override
        public String toString() {
            return "Row{" +
                    "rowNo='" + rowNo + '\'' +
                    ", rowdataid='" + rowdataid + '\'' +
                    ", rowstatus='" + rowstatus + '\'' +
                    ", EditFields=" + EditFields +
                    '}';
        }
    }
}
