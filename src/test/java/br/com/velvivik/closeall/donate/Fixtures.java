/*
 * Shared setup for the Robolectric tests: installApp and setAvailableMemory feed the shadow
 * package and activity managers before an activity is built, write puts real files in place for
 * cache cleaning, and waitFor lets work on other threads finish while posting its results through
 * the main looper.
 */
package br.com.velvivik.closeall.donate;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.function.BooleanSupplier;

/** Input that the tests give the app: installed apps, memory, and a wait for other threads. */
final class Fixtures
{
    static Context context()
    {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a non-system app with the given label, uid and an APK of the given size (none if null). */
    static void installApp(String packageName, String label, int uid, Long apkBytes) throws Exception
    {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        // A non-localized label gives the app a name without resources.
        app.nonLocalizedLabel = label;
        // MainActivityTest checks kills by this uid.
        app.uid = uid;
        if (apkBytes != null) {
            File apk = File.createTempFile(packageName, ".apk");
            try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
                // setLength sizes the file without writing data; a null size leaves
                // publicSourceDir unset, which MainActivityTest uses as an unreadable package.
                file.setLength(apkBytes);
            }
            app.publicSourceDir = apk.getPath();
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = app;
        shadowOf(context().getPackageManager()).installPackage(info);
    }

    /** Writes a file of the given size, with its folders. */
    static void write(File file, int bytes) throws Exception
    {
        // Creates missing folders so nested paths like folder/kept.tmp work.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    /** Sets the available memory in MB. */
    static void setAvailableMemory(long megabytes)
    {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1048576 bytes per MB; total memory is fixed at 4096 MB.
        memory.availMem = megabytes * 1048576L;
        memory.totalMem = 4096 * 1048576L;
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // 200 rounds of idling plus a 50 ms sleep give the ten seconds; on timeout it returns
        // quietly and the caller's assertion fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last idle delivers whatever was posted just as the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
