/*
 * Holds shared constants as implicitly public static final interface fields;
 * storagePermissionsReady takes the result of checkStoragePermissions, which is true, when the
 * interface initializes.
 */
package app.gdt.watermark;

public interface AppConfig {
    String[] contactEmails = {"contact@mail.example"};

    static boolean checkStoragePermissions() {
        String readPermission = "android.permission.READ_EXTERNAL_STORAGE";
        String writePermission = "android.permission.WRITE_EXTERNAL_STORAGE";

        return true;
    }

    boolean storagePermissionsReady = checkStoragePermissions();
}
