/*
 * Drives one scheduled run end to end: releasing MainActivity's interval bar enqueues the worker,
 * the test idles until WorkManager logs the worker's outcome, then checks each side effect, namely
 * the saved last-run time, the vibration, the closed background package, the toast and the label a
 * fresh MainActivity shows.
 */
package br.com.velvivik.closeall.donate;

import static br.com.velvivik.closeall.donate.Fixtures.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Vibrator;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AgendadorCloseAllTest
{
    @Test
    public void scheduledRunVibratesClosesAndSavesItsTime() throws Exception
    {
        // Initializes WorkManager as the manifest's provider would, before any activity asks for
        // it.
        Robolectric.setupContentProvider(InitializationProvider.class);
        Fixtures.installApp("com.example.mail", "Mail", 10101, 0L);
        // With vibration opted in, the run must vibrate for 100 ms.
        Util.gravaPreferencias(context(), Util.PARAMETRO_VIBRAR_AO_EXECUTAR, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SeekBar bar = activity.findViewById(R.id.tempoAgendadorId);

        bar.setProgress(1);
        // setProgress alone does not call onStopTrackingTouch, so the listener is called by hand
        // to schedule the run.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        Fixtures.waitFor(() -> workResult() != null);

        assertEquals("Worker result SUCCESS", workResult());

        String lastRun = Util.retornaParamString(context(), Util.PARAMETRO_HORA_ULTIMA_EXECUCAO);
        // The saved time must follow the dd/MM/yyyy HH:mm layout of Util.sd.
        assertTrue(lastRun, lastRun.matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
        assertEquals(100, shadowOf((Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals("com.example.mail", shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        assertEquals("Close All closed the background applications and freed memory", ShadowToast.getTextOfLatestToast());
        // A new activity reads the time at start, proving it was stored and not only shown.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Last run: " + lastRun, ((TextView) activity.findViewById(R.id.tempoUltimaExecId)).getText().toString());
    }

    /** The outcome that WorkManager logged for the run, or null before it ends. */
    private static String workResult()
    {
        // Keeps the first Worker result line under the WorkerWrapper tag and cuts it before " for
        // ", dropping the work description, so the caller compares a plain Worker result SUCCESS.
        return ShadowLog.getLogsForTag("WM-WorkerWrapper").stream().map(log -> log.msg)
                .filter(message -> message.startsWith("Worker result")).map(message -> message.substring(0, message.indexOf(" for "))).findFirst().orElse(null);
    }
}
