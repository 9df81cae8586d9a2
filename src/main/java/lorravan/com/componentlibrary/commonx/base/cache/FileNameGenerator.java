/*
 * Turns a key into a file name; MD5FileNameGenerator implements it.
 */
package lorravan.com.componentlibrary.commonx.base.cache;

/**
 * 由一个键(如地址、用户名)生成文件名
 */
public interface FileNameGenerator {
    String generate(String key);
}
