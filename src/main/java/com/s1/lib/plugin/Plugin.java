package com.s1.lib.plugin;

import android.content.Context;

import com.s1.lib.plugin.interfaces.PluginInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Base of every SDK plugin. PluginManager creates it from the registry asset, gives it its label
 * and the application context, then calls onInitialize once.
 */
public abstract class Plugin implements PluginInterface {
    String label;
    Context applicationContext;

    public Plugin() {
    }

    protected void onInitialize(Context context) {
    }

    public boolean isEnabled() {
        return true;
    }

    public String getLabel() {
        return label;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Calls the public method of that name by reflection, static ones too. Null types mean a
     * method without arguments. A failure inside the method comes back as a RuntimeException.
     */
    public Object invoke(String name, Class<?>[] types, Object[] args) {
        try {
            Method method = getClass().getMethod(name, types == null ? new Class<?>[0] : types);
            return method.invoke(Modifier.isStatic(method.getModifiers()) ? null : this,
                    args == null ? new Object[0] : args);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(label + "." + name, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(label + "." + name, e);
        }
    }
}
