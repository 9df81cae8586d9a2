package lorravan.com.componentlibrary.unit;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Hands out a function-log manager behind a proxy of its interfaces. Every call is logged, and a
 * failure inside the log manager is logged too instead of reaching the screen that reported the
 * function.
 */
public class LogManagerProxy {

    private static final String TAG = "LogManagerProxy";

    @SuppressWarnings("unchecked")
    public static <T> T getProxyInstance(Class<?> managerClass) {
        final Object target;
        try {
            target = managerClass.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + managerClass.getName(), e);
        }
        return (T) Proxy.newProxyInstance(managerClass.getClassLoader(), managerClass.getInterfaces(),
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(target, args);
                        }
                        Log.d(TAG, method.getName());
                        try {
                            return method.invoke(target, args);
                        } catch (InvocationTargetException e) {
                            Log.e(TAG, method.getName() + " failed", e.getCause());
                            return null;
                        }
                    }
                });
    }
}
