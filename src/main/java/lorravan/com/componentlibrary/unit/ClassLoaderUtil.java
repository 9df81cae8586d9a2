/*
 * Loads classes from a fixed list of URLs, optionally linking them. When this loader has already
 * loaded a name, load does not return that class; it builds a fresh loader over the same URLs and
 * parent and loads the name there, so a repeated request yields a newly defined copy.
 */
package lorravan.com.componentlibrary.unit;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Describe  : ClassLoader 这个是非常重要的一个类，他主要负责类的加载
 */
public class ClassLoaderUtil extends URLClassLoader {

    public ClassLoaderUtil(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    public ClassLoaderUtil(URL[] urls) {
        super(urls);
    }

    public Class load(String className) throws ClassNotFoundException {
        return load(className, false);
    }

    public Class load(String className, boolean flag) throws ClassNotFoundException {
        Class cl;
        if ((cl = super.findLoadedClass(className)) != null)
            /**
             * 非线程安全写法
             */
            return reload(className, flag);

        // findClass searches only this loader's URLs, skipping the parent delegation that
        // loadClass would do first.
        cl = super.findClass(className);
        if (flag)
            super.resolveClass(cl);
        return cl;
    }

    public Class reload(String className, boolean flag) throws ClassNotFoundException {
        // The new loader has loaded nothing yet, so its findLoadedClass check fails and it defines
        // the class itself.
        ClassLoaderUtil cl = new ClassLoaderUtil(super.getURLs(), super.getParent());

        return cl.load(className, flag);
    }
}
