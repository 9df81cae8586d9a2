package lorravan.com.componentlibrary.unit;

import lorravan.com.componentlibrary.entity.AppInfo;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ClassUtil {
    public static AppInfo appInfo;//全局的实例

    /**
     * 从包package中获取所有的Class
     * @param  implilent 用于标注 此类的子类或者 实现过的 接口
     * @return
     */
    public static List<Class< ? >> getAllAssignedClass(Class<?> implilent) throws IOException,
            ClassNotFoundException {
        // Scans the package of implilent and keeps every class assignable to it, except implilent
        // itself.
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (Class classs : getClasses(implilent)) {
            if (implilent.isAssignableFrom(classs)) {
                if (!implilent.equals(classs)) {
                    classes.add(classs);
                }

            }
        }

        return classes;
    }

    /**
     * 获取当前类的父类下的类
     *
     * @return
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public static List<Class<?>> getClasses(Class<?> implilent) throws IOException, ClassNotFoundException {
        String pk = implilent.getPackage().getName();
        String path = pk.replace('.', '/');
        ClassLoader classloader = Thread.currentThread().getContextClassLoader();//获得当前线程的类加载器
        // The package must resolve to a directory of .class files on disk; getFile() gives that
        // directory's path. A package the class loader shows no resource for gives no classes.
        URL url = classloader.getResource(path);
        return url == null ? new ArrayList<Class<?>>() : getClasses(new File(url.getFile()), pk);
    }

    //类文件目录,定义包目录
    private static List<Class<?>> getClasses(File dir, String pk) throws ClassNotFoundException {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        if (!dir.exists()) {
            return classes;
        }

        for (File f : dir.listFiles()) {
            //判断是否是目录
            if (f.isDirectory()) {
                //如果是目录则继续扫描
                classes.addAll(getClasses(f, pk + "." + f.getName()));
            }
            String name = f.getName();

            //如果是java字节码文件
            if (name.endsWith(".class")) {
                //添加到集合
                classes.add(Class.forName(pk + '.' + name.substring(0, name.length() - 6)));
            }
        }

        return classes;
    }

}
