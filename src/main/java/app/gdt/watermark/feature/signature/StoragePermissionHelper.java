/*
 * Runs SignatureActivity's saveComposite only once write access to external storage is held,
 * asking for it first if needed and saving when a granting result arrives.
 */
package app.gdt.watermark.feature.signature;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class StoragePermissionHelper {
    private static final String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    static void requestStoragePermission(SignatureActivity host) {
        if (PermissionUtils.hasSelfPermissions(host, permissions)) {
            host.saveComposite();
        } else {
            ActivityCompat.requestPermissions(host, permissions, 6);
        }
    }

    static void handlePermissionResult(SignatureActivity host, int requestCode, int[] grantResults) {
        // 6 must match the request code sent above; a denial leaves the save undone.
        if (requestCode == 6 && PermissionUtils.verifyPermissions(grantResults)) {
            host.saveComposite();
        }
    }
}
