/*
 * Callback interface that receives a single float value when a bar or line is clicked.
 */
package lorravan.com.componentlibrary.MyView.barline;

public interface OnBarLineClickListener {
    void onBarLineClickListener(float value);
}
