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
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PluginLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void probe() throws Exception {
        File zip = folder.newFile("run.zip");
        ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip));
        z.putNextEntry(new ZipEntry("assets/nearme/acme_game_service_3.so"));
        z.write("plugin".getBytes());
        z.close();
        final AssetManager am = AssetManager.class.newInstance();
        System.out.println("add " + am.addAssetPath(zip.getPath()));
        System.out.println("list " + Arrays.toString(am.list("nearme")));
        System.out.println("abi " + Build.CPU_ABI + " " + Build.CPU_ABI2);
        Context ctx = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return am;
            }
        };
        System.out.println("install " + PluginLoader.installPlugin(ctx, "acme_game_service", null));
        System.out.println("archive " + ctx.getPackageManager().getPackageArchiveInfo(zip.getPath(), 0));
    }
}
