/*
 * Loads a channel class by reflection and forwards calls to one shared instance of it. init reads
 * the class name from JointManager, loads the class and creates the instance with its no-argument
 * constructor. getDeclaredMethod and getMethodNames call init lazily when no class is loaded yet.
 * Callers look up a Method with getDeclaredMethod and pass it to invoke, which runs it on the
 * shared instance and turns a null method or any reflective failure into NoSuchFunctionException.
 */
package com.dornero.android.joint.api;

import android.content.Context;
import android.util.Log;

import com.s1.lib.utils.NoSuchFunctionException;
import com.dornero.android.joint.JointManager;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ApiReflectManager {
    private Class<?> mClazz;
    private Object mObject;
    private String TAG = this.getClass().getSimpleName();

    /**
     * 获取所有权限修饰为public的方法名
     */
    public List<String> getMethodNames() {
        List<String> names = new ArrayList<String>();
        try {
            // Lists the methods of the channel class loaded by init.
            if (mClazz == null) {
                init();
            }
            // getDeclaredMethods lists only methods declared on the class itself, not inherited
            // ones. The equality test keeps methods whose whole modifier set is public, so public
            // static or public final methods are not listed.
            Method[] methods = mClazz.getDeclaredMethods();
            for (Method m : methods) {
                if (Modifier.PUBLIC == m.getModifiers()) {
                    names.add(m.getName());
                }
            }
        } catch (Exception e) {
            // does nothing
        }
        return names;
    }

    /**
     * 初始化渠道包的关联文件
     */
    protected void initCfgConfigFile(Context mContext) {
        JointManager.getInstance().initCfgConfigFile(mContext);
    }

    /**
     * 获取渠道包的接入类名
     *
     * @return String
     */
    public String getClassName() {
        return JointManager.getInstance().getPluginSdkClassName();
    }

    /**
     * 执行方法
     */
    Object invoke(Method method, Object... value) throws NoSuchFunctionException {
        // A null method, which is what getDeclaredMethod returns when lookup fails, is reported
        // the same way as a call that throws.
        if (method == null)
            throw new NoSuchFunctionException("该渠道还未实现此方法!");
        try {
            // mObject is set only by init, so the Method should come from getDeclaredMethod, which
            // loads the class and instance first.
            return method.invoke(mObject, value);
        } catch (Exception e) {
            e.printStackTrace();
            throw new NoSuchFunctionException("该渠道还未实现此方法!");
        }
    }

    /**
     * 反射渠道的类中方法
     */
    Method getDeclaredMethod(String name, Class<?>... parameterTypes) {
        Method ret = null;
        try {
            if (mClazz == null) {
                init();
            }
            ret = mClazz.getDeclaredMethod(name, parameterTypes);
        } catch (Exception e) {
            // Any lookup failure, including the RuntimeException from a failing init, is logged
            // and leaves ret null instead of propagating.
            Log.d(TAG, name + " is not found.");
        }
        return ret;
    }

    /**
     * 根据渠道初始化类实例
     */
    public void init(){
        try {
            // Loading and instantiation share one catch, so either failure is rethrown as a
            // RuntimeException naming the configured class.
            mClazz = Class.forName(getClassName());
            mObject = mClazz.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("className:" + getClassName() + " happen exception");
        }
    }
}
