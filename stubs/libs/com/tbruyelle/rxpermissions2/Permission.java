// Stand-in for RxPermissions' Permission: whether the asked permissions are granted.
package com.tbruyelle.rxpermissions2;

public class Permission {
    /**
     * Only granted exists here; the library's Permission also carries name and
     * shouldShowRequestPermissionRationale.
     */
    public final boolean granted;

    public Permission(boolean granted) {
        this.granted = granted;
    }
}
