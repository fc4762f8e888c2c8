// Stand-in for the HiPermission library's callback (me.weyye.hipermission), a library no registry here serves.
package me.weyye.hipermission;

public interface PermissionCallback {
    /** A multi-permission request ended with some permission still refused. */
    void onClose();

    /** A multi-permission request ended with every permission granted. */
    void onFinish();

    void onDeny(String permission, int position);

    void onGuarantee(String permission, int position);
}
