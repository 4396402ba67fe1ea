/*
 * Receives a permission request's outcome, split into granted and denied lists.
 */
package adsdk.inner.core.util.permission;

import java.util.List;

public interface PermissionCallback {
    void onGranted(List<String> permissions, boolean all);

    // never：有权限被永久拒绝
    void onDenied(List<String> permissions, boolean never);
}
