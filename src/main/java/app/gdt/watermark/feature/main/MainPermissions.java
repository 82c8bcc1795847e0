/*
 * Runs each main-screen action behind a storage permission check. Each WithPermissionCheck method
 * calls the action on MainActivity directly when read and write external storage are both granted.
 * Otherwise it requests them with a fixed code: 0 gallery, 1 template, 2 signature, 3 create, 5
 * camera. MainActivity forwards the system's answer to onRequestPermissionsResult here. That
 * method maps the code back and runs the same action only when every requested permission was
 * granted. After a denial nothing more happens, so the user must tap again.
 */
package app.gdt.watermark.feature.main;

import android.Manifest;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MainPermissions {

    /**
     * All five arrays list the same read and write storage pair. The camera path asks for storage
     * as well, not for a camera permission.
     */
    private static final String[] galleryPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] templatePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] signaturePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] createPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] cameraPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    static void openGalleryPickerWithPermissionCheck(MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, galleryPermissions)) {
            target.openGalleryPicker();
        } else {
            ActivityCompat.requestPermissions(target, galleryPermissions, 0);
        }
    }

    /**
     * Each code must match the one passed in the request methods below. An unknown code, or a
     * grant array holding any denial, leaves the screen unchanged.
     */
    static void onRequestPermissionsResult(MainActivity target, int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 0: // gallery
            {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openGalleryPicker();
                }

            }
            break;
            case 1: // template
            {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openTemplateScreen();
                }
            }
            break;
            case 2: // signature
            {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openSignatureScreen();
                }
            }
            break;
            case 3: // create
            {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openCreateScreen();
                }
            }
            break;
            case 4: // your creation
            {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openCreatedScreen();
                }
            }
            break;
            case 5: // Camera
            {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openCamera();
                }
            }
            break;
        }
    }

    static void openTemplateScreenWithPermissionCheck(MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, templatePermissions)) {
            target.openTemplateScreen();
        } else {
            ActivityCompat.requestPermissions(target, templatePermissions, 1);
        }
    }

    static void openSignatureScreenWithPermissionCheck(MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, signaturePermissions)) {
            target.openSignatureScreen();
        } else {
            ActivityCompat.requestPermissions(target, signaturePermissions, 2);
        }
    }

    static void openCreateScreenWithPermissionCheck(MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, createPermissions)) {
            target.openCreateScreen();
        } else {
            ActivityCompat.requestPermissions(target, createPermissions, 3);
        }
    }

    /**
     * Also reached from onActivityResult when a picker result carries 24 under "request".
     */
    static void openCameraWithPermissionCheck(MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, cameraPermissions)) {
            target.openCamera();
        } else {
            ActivityCompat.requestPermissions(target, cameraPermissions, 5);
        }
    }
}
