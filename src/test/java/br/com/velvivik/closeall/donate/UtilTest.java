/*
 * Checks Util's fallbacks for keys never saved, and limpaCache's counts over two apps: this app's
 * cache folder and a second app whose data folder lives in a temp directory, with one nested
 * folder that must survive.
 */
package br.com.velvivik.closeall.donate;

import static br.com.velvivik.closeall.donate.Fixtures.context;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UtilTest
{
    @Test
    public void settingsNeverSavedReadFalseZeroAndEmpty()
    {
        assertFalse(Util.retornaParamBoolean(context(), Util.PARAMETRO_VIBRAR_AO_EXECUTAR));
        assertFalse(Util.retornaParamBoolean(context(), Util.PARAMETRO_EXIBIR_AVISO));
        assertEquals(0, Util.retornaParamInteger(context(), Util.PARAMETRO_TEMPO_AGENDAMENTO));
        // An empty string is the fallback for the last-run time.
        assertEquals("", Util.retornaParamString(context(), Util.PARAMETRO_HORA_ULTIMA_EXECUCAO));
    }

    @Test
    public void cacheCleanCountsWhatItDeletesInEveryAppsCache() throws Exception
    {
        // A temp folder as dataDir gives the second app a cache folder the test can write to.
        File otherData = Files.createTempDirectory("other").toFile();
        ApplicationInfo other = new ApplicationInfo();
        other.packageName = "com.example.other";
        other.dataDir = otherData.getPath();
        PackageInfo info = new PackageInfo();
        info.packageName = other.packageName;
        info.applicationInfo = other;
        // Registered so getInstalledApplications returns it next to this app.
        shadowOf(context().getPackageManager()).installPackage(info);
        Fixtures.write(new File(context().getCacheDir(), "own.tmp"), 1000);
        Fixtures.write(new File(otherData, "cache/other.tmp"), 500);
        // A folder that still holds a file cannot be deleted and is not counted.
        Fixtures.write(new File(context().getCacheDir(), "folder/kept.tmp"), 300);

        Long[] result = Util.limpaCache(context().getPackageManager(), context());

        // Two files deleted and 1000 plus 500 bytes freed; the 300-byte file inside the folder is
        // not counted.
        assertArrayEquals(new Long[] { 2L, 1500L }, result);
        // The other app's file is removed too, since its cache folder is writable here.
        assertFalse(new File(otherData, "cache/other.tmp").exists());
        assertTrue(new File(context().getCacheDir(), "folder/kept.tmp").exists());
    }
}
