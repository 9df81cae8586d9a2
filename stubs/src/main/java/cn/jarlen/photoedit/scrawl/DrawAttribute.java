/*
 * Small working replacement of photoedit (cn.jarlen.photoedit), written from the project's callers: the kinds of pen.
 */
package cn.jarlen.photoedit.scrawl;

public class DrawAttribute {
    public enum DrawStatus {
        /** stamps the brush shape in the pen colour along the finger's path */
        PEN_WATER
    }
}
