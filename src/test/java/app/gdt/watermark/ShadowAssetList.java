package app.gdt.watermark;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.ShadowPicker;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Host fix: Robolectric's binary-mode AssetManager lists a folder's nested files ("Abstract/a.png")
 * where a device lists its direct entries ("Abstract"). Keeps each name's first path segment once.
 */
@Implements(value = AssetManager.class, minSdk = 34, shadowPicker = ShadowAssetList.Picker.class)
public class ShadowAssetList extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] names = ShadowArscAssetManager14.nativeList(ptr, path);
        // A missing folder gives null, which is passed on unchanged.
        if (names == null) return null;
        // Keeps first-seen order and drops repeats, so "Abstract/a.png" and "Abstract/b.png" give
        // "Abstract" once.
        Set<String> entries = new LinkedHashSet<>();
        for (String name : names) {
            int slash = name.indexOf('/');
            entries.add(slash < 0 ? name : name.substring(0, slash));
        }
        return entries.toArray(new String[0]);
    }

    /**
     * Always picks this shadow, for SDK 34 and up.
     */
    public static class Picker implements ShadowPicker<ShadowAssetList> {
        @Override
        public Class<? extends ShadowAssetList> pickShadowClass() {
            return ShadowAssetList.class;
        }
    }
}
