package com.huawei.hms.feature.dynamic;

/**
 * Stand-in for the HMS object wrapper: wraps an object so that it can go through a binder call
 * within this process, and unwraps it on the other side.
 */
public final class ObjectWrapper<T> extends IObjectWrapper.Stub {

    private final T object;

    private ObjectWrapper(T object) {
        this.object = object;
    }

    public static <T> IObjectWrapper wrap(T object) {
        return new ObjectWrapper<>(object);
    }

    /** The wrapped object, or null for null or a wrapper from elsewhere. */
    public static Object unwrap(IObjectWrapper wrapper) {
        return wrapper instanceof ObjectWrapper ? ((ObjectWrapper<?>) wrapper).object : null;
    }
}
