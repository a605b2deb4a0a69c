/*
 * Binds an animation to a named property of a target object by finding its setter and getter
 * through reflection, and keeps them in setter, getter, target and argsArray for subclasses.
 * Accessor names are a prefix plus the capitalized property name. Lookups are cached in static
 * maps keyed first by the target's class and then by the property name. The setter search tries a
 * list of numeric parameter types in order of preference and records the matched type in
 * valueType, while the getter search looks for a no-argument method.
 */
package app.animation;

import app.runtime.AppLog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class PropertyHolder extends AnimationBase {

    protected Object target;
    private String propertyName;
    private Class valueType = Float.class;

    protected Object[] argsArray= new Object[1];

    protected Method setter = null;
    protected Method getter = null;

    /**
     * Per-instance lock; getCachedMethod holds its write lock while it reads and fills a cache
     * map.
     */
    final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public PropertyHolder(Object target, String propertyName, Class valueType) {
        this.target = target;
        this.propertyName = propertyName;
        this.valueType = valueType;
        // The setter lookup runs first and may replace valueType with the parameter type it
        // matched; the getter search does not use valueType.
        findSetter(target.getClass());
        findGetter(target.getClass());
    }

    /**
     * Returns the method named prefix plus capitalized property, or null after logging when none
     * fits; argType only chooses between the no-argument search and the typed search, which is
     * driven by valueType.
     */
    private Method findMethod(Class<?> targetClass, String prefix, Class argType) {
        String methodName = buildAccessorName(prefix, propertyName);
        Method method = null;
        if (argType == null) {
            try {
                // A null parameter type array is treated as empty, so this finds a public
                // no-argument method, inherited ones included.
                method = targetClass.getMethod(methodName, null);
            } catch (NoSuchMethodException e) {
                // Try to find a private or protected method
                try {
                    // getDeclaredMethod covers methods of any visibility, but only those declared
                    // on this exact class and not on its superclasses.
                    method = targetClass.getDeclaredMethod(methodName, null);
                    method.setAccessible(true);
                } catch (NoSuchMethodException e1) {
                    AppLog.error("PropertyValuesHolder, Couldn't find no-arg method for property " + propertyName + ": " + e);
                }
            }
        } else {
            Class args[] = new Class[1];
            Class typeVariants[];
            // Example: with valueType Float.class and a target declaring setX(double), the loop
            // fails on float and Float and matches on double, which leaves valueType as
            // double.class.
            if (valueType.equals(Float.class)) {
                typeVariants = floatTypes;
            } else if (valueType.equals(Integer.class)) {
                typeVariants = intTypes;
            } else if (valueType.equals(Double.class)) {
                typeVariants = doubleTypes;
            } else {
                // Any other type is tried exactly as given.
                typeVariants = new Class[1];
                typeVariants[0] = valueType;
            }
            for (Class typeVariant : typeVariants) {
                args[0] = typeVariant;
                try {
                    method = targetClass.getMethod(methodName, args);
                    // change the value type to suit
                    valueType = typeVariant;
                    return method;
                } catch (NoSuchMethodException e) {
                    // Try to find a private or protected method
                    try {
                        method = targetClass.getDeclaredMethod(methodName, args);
                        method.setAccessible(true);
                        // change the value type to suit
                        valueType = typeVariant;
                        return method;
                    } catch (NoSuchMethodException e1) {
                        // Swallow the error, move on to the next type
                    }
                }
            }
            AppLog.error("PropertyValuesHolder, Couldn't find setter/getter for property " +
                    propertyName + " with value type "+ valueType);
        }

        // Reached by the no-argument search, found or not, and by the typed search when no type
        // matched, in which case method is still null.
        return method;
    }

    private void findGetter(Class targetClass) {
        getter = getCachedMethod(targetClass, getterCache, "get", null);
    }

    void findSetter(Class targetClass) {
        setter = getCachedMethod(targetClass, setterCache, "set", valueType);
    }

    /**
     * Example: prefix "set" and property "width" give "setWidth"; a null or empty property name
     * yields the bare prefix.
     */
    static String buildAccessorName(String prefix, String propName) {
        if (propName == null || propName.length() == 0) {
            return prefix;
        }
        return prefix + Character.toUpperCase(propName.charAt(0)) + propName.substring(1);
    }

    /**
     * Looks up the class's map, then the property name; on a miss it runs findMethod and stores
     * the result, creating the per-class map on first use.
     */
    private Method getCachedMethod(Class targetClass, HashMap<Class, HashMap<String, Method>> cache, String prefix, Class argType) {
        Method method;
        try{
            lock.writeLock().lock();
            HashMap<String, Method> methodMap = cache.get(targetClass);
            if (methodMap != null) {
                method = methodMap.get(propertyName);
            } else {
                method = null;
            }
            // A stored null counts as a miss, so a failed lookup is searched again on every later
            // construction.
            if (method == null) {
                // A cache hit skips findMethod, so on that path valueType keeps the value passed
                // to the constructor.
                method = findMethod(targetClass, prefix, argType);
                if (methodMap == null) {
                    methodMap = new HashMap<>();
                    cache.put(targetClass, methodMap);
                }
                methodMap.put(propertyName, method);
            }
        }finally {
            lock.writeLock().unlock();
        }

        return method;
    }

    /**
     * Static, so every PropertyHolder shares these maps across instances and subclasses.
     */
    private static final HashMap<Class, HashMap<String, Method>> setterCache =
            new HashMap<Class, HashMap<String, Method>>();

    private static final HashMap<Class, HashMap<String, Method>> getterCache =
            new HashMap<Class, HashMap<String, Method>>();

    /**
     * Handy lists of primitive types used for matching params with setters/getters.
     */
    private static Class[] floatTypes = {float.class, Float.class, double.class, int.class,
            Double.class, Integer.class};
    /**
     * Each list is in order of preference: the matching primitive, then its boxed type, then the
     * other numeric types.
     */
    private static Class[] intTypes = {int.class, Integer.class, float.class, double.class,
            Float.class, Double.class};
    private static Class[] doubleTypes = {double.class, Double.class, float.class, int.class,
            Float.class, Integer.class};

}
