/*
 * Process-wide key-value store for handing objects between components. Values are held only
 * through weak references, so a stored object can disappear once nothing else refers to it.
 */
package io.ionic.starter.js.Util;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class DataHolder {
    private static volatile DataHolder instance;
    private Map dataList;

    public static DataHolder getInstance(){
        if (instance == null)
        {
            // The volatile field plus the second null check inside the lock make concurrent first
            // calls create only one shared instance.
            synchronized (DataHolder.class)
            {
                if (instance==null) instance = new DataHolder();
            }
        }
        return instance;
    }
    public DataHolder()
    {
        dataList = new HashMap();
    }
    public void setData(String key, Object object)
    {
        WeakReference<Object> wr = new WeakReference<Object>(object);
        dataList.put(key,wr);
    }
    /**
     * Reports only that a key was stored. It can be true while getData returns null, because the
     * stored object was collected.
     */
    public boolean containKey(String key)
    {
        return dataList.containsKey(key);
    }
    /**
     * Null means either the key is absent or its object has been garbage-collected.
     */
    public Object getData(String key)
    {
        Object res = null;
        WeakReference<Object> wr = (WeakReference<Object>) dataList.get(key);
        if(wr != null){
            res = wr.get();
        }
        return res;
    }
    public void removeData(String key)
    {
        if (dataList.containsKey(key))dataList.remove(key);
    }
}
