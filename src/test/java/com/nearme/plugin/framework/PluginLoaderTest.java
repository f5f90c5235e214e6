/*
 * Tests installing a plugin. installPlugin copies a named file from the assets' nearme folder to
 * the installed path for its version, or, when a newer update file exists, moves that in instead,
 * extracts its native library and records the new installed version in PluginVersionStore. A
 * ContextWrapper supplies asset sets built from small zips in a temporary folder.
 */
package com.nearme.plugin.framework;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Build;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Plugin install from the app's assets/nearme, and activation of a newer update file. */
@RunWith(RobolectricTestRunner.class)
public class PluginLoaderTest {

    private static final String PLUGIN = "acme_game_service";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pluginFromAssetsIsInstalledAndANewerUpdateReplacesIt() throws Exception {
        // The asset's content is its own path, so the installed copy can be compared with that
        // string.
        Context context = withAssets("nearme/" + PLUGIN + "_3.so");
        assertTrue(PluginLoader.installPlugin(context, PLUGIN, PLUGIN + "_3.so"));
        File installed3 = new File(PluginPaths.getInstalledPath(context, PLUGIN, 3));
        assertEquals("nearme/" + PLUGIN + "_3.so", new String(Files.readAllBytes(installed3.toPath()), "UTF-8"));
        assertEquals(3, PluginVersionStore.getInstance(context).getInstalledVersion(PLUGIN));

        // a downloaded update, version 4, with a native library for this device
        zip(new File(PluginPaths.getUpdatePath(context, PLUGIN, 4)), "lib/" + Build.CPU_ABI + "/libacme.so");
        PluginVersionStore.getInstance(context).setUpdateVersion(PLUGIN, 4);
        // No asset name is given: the pending update, version 4, is what gets installed.
        assertTrue(PluginLoader.installPlugin(context, PLUGIN, null));
        assertTrue(new File(PluginPaths.getInstalledPath(context, PLUGIN, 4)).exists());
        // Installing 4 removes the version 3 file, consumes the update file and unpacks libacme.so
        // into the lib folder.
        assertFalse(installed3.exists());
        assertFalse(new File(PluginPaths.getUpdatePath(context, PLUGIN, 4)).exists());
        assertTrue(new File(PluginPaths.getLibDir(context), "libacme.so").exists());
        assertEquals(4, PluginVersionStore.getInstance(context).getInstalledVersion(PLUGIN));

        // the older plugin in the assets does not replace it
        assertTrue(PluginLoader.installPlugin(context, PLUGIN, PLUGIN + "_3.so"));
        assertEquals(4, PluginVersionStore.getInstance(context).getInstalledVersion(PLUGIN));
        assertFalse(installed3.exists());
    }

    @Test
    public void anUpdateThatIsNotNewerKeepsTheInstalledPlugin() throws Exception {
        Context context = withAssets("nearme/" + PLUGIN + "_3.so");
        assertTrue(PluginLoader.installPlugin(context, PLUGIN, PLUGIN + "_3.so"));
        // the installed plugin and the downloaded update 4 are packages of the same version code
        File installed3 = new File(PluginPaths.getInstalledPath(context, PLUGIN, 3));
        // Copying the app's own package file to both places is what makes their version codes
        // equal, so the stored update version 4 is not taken as newer.
        byte[] apk = Files.readAllBytes(new File(context.getPackageResourcePath()).toPath());
        Files.write(installed3.toPath(), apk);
        Files.write(new File(PluginPaths.getUpdatePath(context, PLUGIN, 4)).toPath(), apk);
        PluginVersionStore.getInstance(context).setUpdateVersion(PLUGIN, 4);
        assertTrue(PluginLoader.installPlugin(context, PLUGIN, null));
        assertEquals(3, PluginVersionStore.getInstance(context).getInstalledVersion(PLUGIN));
        assertTrue(installed3.exists());
    }

    @Test
    public void anUpdateWhoseFileIsGoneIsPassedOverAndAPluginWithNoFileFails() throws Exception {
        Context context = withAssets("nearme/" + PLUGIN + "_3.so");
        // Only the update version is stored; with no file at its path and no asset name passed,
        // the call still ends with version 3 installed from the assets.
        PluginVersionStore.getInstance(context).setUpdateVersion(PLUGIN, 4);
        assertTrue(PluginLoader.installPlugin(context, PLUGIN, null));
        assertEquals(3, PluginVersionStore.getInstance(context).getInstalledVersion(PLUGIN));

        try {
            // A plugin with neither an asset nor an update makes installPlugin throw a
            // RuntimeException.
            PluginLoader.installPlugin(context, "other_service", null);
            fail();
        } catch (RuntimeException expected) {
        }
        // Integer.MIN_VALUE is what the store returns here for a plugin never installed.
        assertEquals(Integer.MIN_VALUE, PluginVersionStore.getInstance(context).getInstalledVersion("other_service"));
    }

    /** The app's context with an asset set holding one file (its content is its asset path), as put in for the run. */
    private Context withAssets(String assetPath) throws Exception {
        File apk = zip(folder.newFile("assets.zip"), "assets/" + assetPath);
        // A new AssetManager reading only the zip, so the plugin loader sees just this one asset.
        final AssetManager assets = AssetManager.class.newInstance();
        assets.addAssetPath(apk.getPath());
        // Only getAssets is replaced; paths and everything else come from the application context.
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    private static File zip(File file, String entry) throws Exception {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        out.putNextEntry(new ZipEntry(entry));
        // Stores the entry's name without a leading "assets/", so an asset's content is its asset
        // path and the update's entry holds its lib path.
        out.write(entry.replaceFirst("^assets/", "").getBytes("UTF-8"));
        out.close();
        return file;
    }
}
