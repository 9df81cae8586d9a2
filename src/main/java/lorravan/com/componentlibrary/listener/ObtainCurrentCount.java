/*
 * Callback interface that hands an integer count to its implementer.
 */
package lorravan.com.componentlibrary.listener;

public interface ObtainCurrentCount {
    void obtainCount(int count);
}
