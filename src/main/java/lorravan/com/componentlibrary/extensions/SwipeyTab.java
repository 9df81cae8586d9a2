/*
 * Contract for tabs whose highlight level is set as a percentage.
 */
package lorravan.com.componentlibrary.extensions;

public interface SwipeyTab {
	public void setHighlightPercentage(int percentage);
	
}
