package lorravan.com.componentlibrary.entity;

/**
 * A wrapper that nests one Logfunction record under the field logfunction.
 */
public class LogFunactionStartInfo {
    public Logfunction logfunction;
}
