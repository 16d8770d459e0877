// Stand-in for MPermissions' com.zhy.m.permission.PermissionProxy: what each X$$PermissionProxy implements
// to route a request code to X's @PermissionGrant / @PermissionDenied method.
package com.zhy.m.permission;

public interface PermissionProxy<T> {
    void grant(T source, int requestCode);

    void denied(T source, int requestCode);
}
