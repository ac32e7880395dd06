/*
 * Looks up resource ids by name and type at run time, always in the calling context's own package,
 * so code can reach resources without referring to generated R fields. Each method differs only in
 * the type string passed to getIdentifier, and each returns 0 when no resource of that name and
 * type exists, so callers should check for 0 before use.
 */
package com.norrono.library.util;

import android.content.Context;

/**
 * 内部工具类
 */
public class ResourceUtil {

    /**
     * 生成布局资源id
     */
    public static int getLayoutId(Context context, String resourceName) {
        // getIdentifier searches by name and is slower than reading an R field, so repeated
        // lookups are better cached by the caller.
        return context.getResources().getIdentifier(resourceName, "layout",
                context.getPackageName());
    }
    /**
     * 生成字符串资源id
     */
    public static int getStringId(Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName, "string",
                context.getPackageName());
    }
    /**
     * 生成图片资源id
     */
    public static int getDrawableId(Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName, "drawable",
                context.getPackageName());
    }
    public static int getStyleId(Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName, "style",
                context.getPackageName());
    }

    /**
     * Type "id" finds ids declared in layouts or value files, such as view ids.
     */
    public static int getId(Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName, "id",
                context.getPackageName());
    }

    public static int getColorId(Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName, "color",
                context.getPackageName());
    }

    public static int getDimenId(Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName, "dimen",
                context.getPackageName());
    }

    /**
     * Uses "styleable" as the type string; a 0 result means no match under that type.
     */
    public static int getStyleableId(Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName, "styleable",
                context.getPackageName());
    }

    public static int getArrayId(Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName, "array",
                context.getPackageName());
    }

    public static int getRawId(Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName, "raw",
                context.getPackageName());
    }

    public static int getAnimId(Context context, String resourceName) {
        return context.getResources().getIdentifier(resourceName, "anim",
                context.getPackageName());
    }
}
