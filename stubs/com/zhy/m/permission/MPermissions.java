// Stand-in for MPermissions (com.zhy:mpermission-api); no registry serves it. Checks with ContextCompat,
// asks with ActivityCompat, and answers through the class's own X$$PermissionProxy (looked up by name,
// along the superclasses).
package com.zhy.m.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public final class MPermissions {
    private static final String SUFFIX = "$$PermissionProxy";

    private MPermissions() {
    }

    /** Grants at once when every permission is held, else asks the user; the answer comes to onRequestPermissionsResult. */
    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            doExecuteSuccess(activity, requestCode);
            return;
        }
        List<String> missing = new ArrayList<String>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (missing.isEmpty()) {
            doExecuteSuccess(activity, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
        }
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission, int requestCode) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /** Grants when the user allowed every permission asked, else denies. */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (granted) {
            doExecuteSuccess(activity, requestCode);
        } else {
            doExecuteFail(activity, requestCode);
        }
    }

    private static void doExecuteSuccess(Object target, int requestCode) {
        PermissionProxy<Object> proxy = findProxy(target);
        if (proxy != null) proxy.grant(target, requestCode);
    }

    private static void doExecuteFail(Object target, int requestCode) {
        PermissionProxy<Object> proxy = findProxy(target);
        if (proxy != null) proxy.denied(target, requestCode);
    }

    @SuppressWarnings("unchecked")
    private static PermissionProxy<Object> findProxy(Object target) {
        // Walks up the superclasses and returns null when no proxy class exists, so the callback
        // is skipped; the library looks only at the target's own class and throws when the proxy
        // is missing.
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Class<?> proxyClass = Class.forName(c.getName() + SUFFIX, true, c.getClassLoader());
                return (PermissionProxy<Object>) proxyClass.newInstance();
            } catch (ClassNotFoundException e) {
                // try the superclass
            } catch (Exception e) {
                throw new RuntimeException("cannot create " + c.getName() + SUFFIX, e);
            }
        }
        return null;
    }
}
