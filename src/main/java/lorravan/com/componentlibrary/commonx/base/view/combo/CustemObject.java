/*
 * Holds one string, which toString returns for display; it starts empty.
 */
package lorravan.com.componentlibrary.commonx.base.view.combo;

/**
 * @Description 模拟数据
 */
public class CustemObject {

    public String data = "";

    @Override
    public String toString() {
        return data;
    }

}
