/*
 * with() binds an activity, permission() sets the list, and request() either calls onGranted at
 * once when every permission is already held, or adds this fragment so that its onCreate asks the
 * system. The system's answer arrives in onRequestPermissionsResult, which removes the fragment
 * and reports granted and denied permissions through the callback.
 */
package adsdk.inner.core.util.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限：未全部授予时由无界面的 Fragment 向系统申请
 */
public class PermissionHelper extends Fragment {
    public Activity activity;

    public String[] permissions;

    public PermissionCallback callback;

    public static PermissionHelper with(Activity activity) {
        PermissionHelper helper = new PermissionHelper();
        helper.activity = activity;
        return helper;
    }

    public PermissionHelper permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * permission() must be called first, since a null array throws here; the callback is stored
     * before the fragment is added because onCreate only requests when it is set.
     */
    public void request(PermissionCallback callback) {
        this.callback = callback;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // The first missing permission adds the fragment, and the whole array is then
                // requested, including permissions already held.
                activity.getFragmentManager().beginTransaction().add(this, null).commitAllowingStateLoss();
                return;
            }
        }
        // An empty array also lands here, giving onGranted an empty list with all true.
        callback.onGranted(Arrays.asList(permissions), true);
    }

    public static void openSettings(Activity activity) {
        // Opens this app's page in system settings, the only place left to grant a permanently
        // denied permission.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName())));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (callback != null) {// 被系统重建时已没有回调
            requestPermissions(permissions, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (int i = 0; i < permissions.length; i++) {
            boolean ok = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            (ok ? granted : denied).add(permissions[i]);
            // Android shows no rationale for a permission denied with "don't ask again", so one
            // such denial makes never true for the whole batch.
            never |= !ok && !shouldShowRequestPermissionRationale(permissions[i]);
        }
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        // A partial grant fires both callbacks in order, e.g. READ granted and WRITE denied gives
        // onGranted([READ], false) then onDenied([WRITE], never).
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            callback.onDenied(denied, never);
        }
    }
}
