/*
 * Looks up Android resource identifiers by name at runtime for the application's own package,
 * through a lazily created process-wide instance. Each typed getter passes a fixed resource type
 * to getResource, which asks Resources.getIdentifier for the name. The nested
 * TypedResourcesManager instead builds a name-to-value map by reflecting over the public static
 * int fields of a named class.
 */
package com.garlavo.common.assist;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

public class ResourcesManager
{

    private static final String TYPE_ID = "id";

    private static final String TYPE_STRING = "string";

    private static final String TYPE_DRAWABLE = "drawable";

    private static ResourcesManager sInstance;

    private final String mPackageName;

    private final Resources mResources;

    private HashMap<String, TypedResourcesManager> mTypedResourcesManagers;

    private ResourcesManager(Context context)
    {
        mResources = context.getResources();
        mPackageName = context.getPackageName();
    }

    /**
     * The first caller's Context supplies the Resources and package name used for every later
     * call; Context arguments after that are not used.
     */
    public static ResourcesManager getInstance(Context context)
    {
        if (sInstance == null)
        {
            sInstance = new ResourcesManager(context);
        }
        return sInstance;
    }

    public int getResource(String type, String key, int defaultValue)
    {
        // The identifier comes from getIdentifier, which yields 0 when no resource of that type
        // and name exists.
        return mResources.getIdentifier(key, type, mPackageName);
    }

    public int getIdResource(String key)
    {
        return getResource(TYPE_ID, key, -1);
    }

    public int getStringResource(String key, int defaultValue)
    {
        return getResource(TYPE_STRING, key, defaultValue);
    }

    public int getDrawableResource(String key)
    {
        return getDrawableResource(key, 0);
    }

    public int getDrawableResource(String key, int defaultValue)
    {
        return getResource(TYPE_DRAWABLE, key, defaultValue);
    }

    private static class TypedResourcesManager
    {
        private HashMap<String, Integer> mMappedResources;

        /**
         * The class name is the package name and keysClassName joined with no separator, so
         * keysClassName must carry its own leading dot; a missing class prints a stack trace and
         * leaves the map null.
         */
        TypedResourcesManager(String packageName, String keysClassName)
        {
            try
            {
                Class<?> keysClass = Class.forName(packageName + keysClassName);
                loadFields(keysClass);
            }
            catch (ClassNotFoundException e)
            {
                e.printStackTrace();
            }
        }

        int get(String key, int defaultValue)
        {
            // A null key, a map that was never built or an absent name all give defaultValue.
            Integer newValue = (key != null && mMappedResources != null) ? mMappedResources.get(key) : null;
            return newValue != null ? newValue : defaultValue;
        }

        private void loadFields(Class<?> keysClass)
        {
            // Fields
            Field[] fields = keysClass.getDeclaredFields();
            if (fields != null)
            {
                for (Field field : fields)
                {
                    // Only int fields that are both public and static are taken, read with a null
                    // receiver; unreadable ones are skipped. The map is created on the first
                    // accepted field, so a class with none leaves it null.
                    if (field.getType() == int.class)
                    {
                        int modifiers = field.getModifiers();
                        if ((modifiers & Modifier.PUBLIC) != 0
                                && (modifiers & Modifier.STATIC) != 0)
                        {
                            try
                            {
                                if (mMappedResources == null)
                                {
                                    mMappedResources = new HashMap<String, Integer>();
                                }
                                mMappedResources.put(field.getName(), field.getInt(null));
                            }
                            catch (IllegalArgumentException e)
                            {
                            }
                            catch (IllegalAccessException e)
                            {
                            }
                        }
                    }
                }
            }
        }
    }

}
