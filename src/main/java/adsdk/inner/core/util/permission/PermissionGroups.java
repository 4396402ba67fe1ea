/*
 * Storage read and write permissions, requested together before downloads.
 */
package adsdk.inner.core.util.permission;

public class PermissionGroups {
    public static final String[] DOWNLOAD = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
}
