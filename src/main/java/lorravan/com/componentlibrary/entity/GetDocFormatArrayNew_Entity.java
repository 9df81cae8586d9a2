/*
 * Holds five String arrays, each with a getter and setter. The fields are package-private, so code
 * outside the package must use the accessors. The arrays are stored and returned as the same
 * references, so changing an element through a getter's result also changes this object's data.
 */
package lorravan.com.componentlibrary.entity;

public class GetDocFormatArrayNew_Entity {

    String[] strFormatFWS;
    String[] strFormatQSs;
    /**关注*/
    String[] strFormatGZs;
    String[] strFormatCurrentNodes;
    String[] str;

    public String[] getStrFormatFWS() {
        return strFormatFWS;
    }

    public String[] getStrFormatQSs() {
        return strFormatQSs;
    }

    public String[] getStrFormatGZs() {
        return strFormatGZs;
    }

    public String[] getStrFormatCurrentNodes() {
        return strFormatCurrentNodes;
    }

    public String[] getStr() {
        return str;
    }

    public void setStrFormatFWS(String[] strFormatFWS) {
        this.strFormatFWS = strFormatFWS;
    }

    public void setStrFormatQSs(String[] strFormatQSs) {
        this.strFormatQSs = strFormatQSs;
    }

    public void setStrFormatGZs(String[] strFormatGZs) {
        this.strFormatGZs = strFormatGZs;
    }

    public void setStrFormatCurrentNodes(String[] strFormatCurrentNodes) {
        this.strFormatCurrentNodes = strFormatCurrentNodes;
    }

    public void setStr(String[] str) {
        this.str = str;
    }
}
