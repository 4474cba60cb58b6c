/*
 * Exercises MainActivity against shadowed system services: each test initializes WorkManager and
 * fixes free memory at 1536 MB, then launches the activity, acts through its views, handlers or
 * menu, and reads back the saved preferences, labels, toasts, killed uids or WorkManager's queue.
 * Settings written with Util before launch show how onCreate restores the screen, and relaunching
 * shows what persisted.
 */
package br.com.velvivik.closeall.donate;

import static br.com.velvivik.closeall.donate.Fixtures.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Before
    public void startHost()
    {
        // WorkManager is created by this provider; the interval tests query it.
        Robolectric.setupContentProvider(InitializationProvider.class);
        Fixtures.setAvailableMemory(1536);
    }

    private MainActivity launch()
    {
        // setup() runs create, start and resume, so onCreate's dialog is already showing.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(MainActivity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithSavedSettingsAndWarning()
    {
        // Settings are saved before launch so onCreate loads them.
        Util.gravaPreferencias(context(), Util.PARAMETRO_VIBRAR_AO_EXECUTAR, true);
        Util.gravaPreferencias(context(), Util.PARAMETRO_TEMPO_AGENDAMENTO, 5);
        Util.gravaPreferencias(context(), Util.PARAMETRO_HORA_ULTIMA_EXECUCAO, "01/02/2026 10:00");

        MainActivity activity = launch();

        assertTrue(((Switch) activity.findViewById(R.id.swVibrarId)).isChecked());
        assertEquals("5 hours", text(activity, R.id.tempoDefinidoId));
        assertEquals("Last run: 01/02/2026 10:00", text(activity, R.id.tempoUltimaExecId));
        // Here progress equals the hour count, unlike CloseAppTela's bar.
        assertEquals(5, ((SeekBar) activity.findViewById(R.id.tempoAgendadorId)).getProgress());
        // No close has run yet, so freed memory is a plain 0 MB.
        assertEquals("0 MB", text(activity, R.id.txtVwMemLiberada));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.txtVwAppsClosed).getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // naoExibirAviso was never saved, so it reads false and the warning opens.
        assertTrue(dialog.isShowing());
        assertEquals("Attention", shadowOf(dialog).getTitle());
    }

    @Test
    public void warningOkShowsAgainAndDontAskAgainIsSaved()
    {
        launch();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // OK only closes the dialog; nothing is stored, so the next launch opens a new one.
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isShowing());
        launch();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(second != first && second.isShowing());

        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Don't ask again saves true under naoExibirAviso, and the next launch opens no dialog,
        // leaving second as the latest.
        assertTrue(Util.retornaParamBoolean(context(), Util.PARAMETRO_EXIBIR_AVISO));
        launch();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == second);
    }

    @Test
    public void vibrationSwitchIsSaved()
    {
        MainActivity activity = launch();
        activity.findViewById(R.id.swVibrarId).performClick();
        assertTrue(Util.retornaParamBoolean(context(), Util.PARAMETRO_VIBRAR_AO_EXECUTAR));
        activity.findViewById(R.id.swVibrarId).performClick();
        assertFalse(Util.retornaParamBoolean(context(), Util.PARAMETRO_VIBRAR_AO_EXECUTAR));
    }

    @Test
    public void intervalReleaseSchedulesReplacesAndZeroCancels() throws Exception
    {
        MainActivity activity = launch();
        SeekBar bar = activity.findViewById(R.id.tempoAgendadorId);

        bar.setProgress(3);
        // Releasing saves the interval, updates the label, toasts and enqueues one tagged job.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(3, Util.retornaParamInteger(context(), Util.PARAMETRO_TEMPO_AGENDAMENTO));
        assertEquals("3 hours", text(activity, R.id.tempoDefinidoId));
        assertEquals("Schedule set to every 3 hours", ShadowToast.getTextOfLatestToast());
        assertEquals(1, scheduledWork());

        bar.setProgress(5);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // A new interval replaces the job rather than adding one.
        assertEquals(1, scheduledWork());

        // Touched and let go without moving, the bar keeps the stored interval.
        SeekBar reopened = launch().findViewById(R.id.tempoAgendadorId);
        shadowOf(reopened).getOnSeekBarChangeListener().onStopTrackingTouch(reopened);
        assertEquals(5, Util.retornaParamInteger(context(), Util.PARAMETRO_TEMPO_AGENDAMENTO));
        assertEquals(1, scheduledWork());

        // Drives the first activity's bar again; 0 shows Undefined and cancels the job.
        bar.setProgress(0);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals("Undefined", text(activity, R.id.tempoDefinidoId));
        // Cancelling finishes on a WorkManager thread, so the count is awaited.
        Fixtures.waitFor(() -> scheduledWork() == 0);
        assertEquals(0, scheduledWork());
    }

    /** Counts the close jobs that WorkManager still holds to run. */
    private static long scheduledWork()
    {
        try {
            // Jobs are tagged with the worker's class name; get() blocks on the returned future.
            List<WorkInfo> work = WorkManager.getInstance(context()).getWorkInfosByTag(AgendadorCloseAll.class.getName()).get();
            // Cancelled or succeeded work stays listed, so only unfinished states count.
            return work.stream().filter(info -> !info.getState().isFinished()).count();
        } catch (Exception e) {
            // Checked exceptions from get() become a test failure.
            throw new AssertionError(e);
        }
    }

    @Test
    public void closeAppsKillsAndListsThem() throws Exception
    {
        // Mail's APK is exactly 2 MB; Maps' is 3 MB plus 10 bytes, which still shows as 3.0 MB.
        Fixtures.installApp("com.example.mail", "Mail", 10101, 2 * 1048576L);
        Fixtures.installApp("com.example.maps", "Maps", 10102, 3 * 1048576L + 10);
        MainActivity activity = launch();

        // The close finishes on the calling thread: its results are read right after it returns.
        activity.closeAppsExecucao(null);

        // Kills are recorded under the apps' uids.
        assertTrue(ShadowProcess.wasKilled(10101));
        assertTrue(ShadowProcess.wasKilled(10102));
        // The shadow's memory does not change, so after equals before and 0.0 MB is freed.
        assertEquals("1536.0 / 1536.0 MB", text(activity, R.id.txtVwMemDispDepois));
        assertEquals("0.0 / 1536.0 MB", text(activity, R.id.txtVwMemLiberada));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtVwAppsClosed).getVisibility());
        RecyclerView grid = activity.findViewById(R.id.idRecyclerView);
        // Measuring and laying out at a fixed 1000 by 2000 size makes the RecyclerView bind its
        // cards as children.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 2000);
        assertEquals(2, grid.getChildCount());
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 2; i++) {
            View card = grid.getChildAt(i);
            assertNotNull(((ImageView) card.findViewById(R.id.txtVwIcon)).getDrawable());
            // Cards may come in any order, so both lines are matched with contains.
            shown.append(((TextView) card.findViewById(R.id.txtVwNomeApp)).getText()).append(' ')
                 .append(((TextView) card.findViewById(R.id.txtVwTamanhoApp)).getText()).append('\n');
        }
        assertTrue(shown.toString(), shown.toString().contains("Mail Size: 2.0 MB\n"));
        assertTrue(shown.toString(), shown.toString().contains("Maps Size: 3.0 MB\n"));
    }

    @Test
    public void unreadablePackageEndsTheCloseInItsToast() throws Exception
    {
        // With no APK path the close cannot read this package, and the error toast ends it before
        // the closed-apps label appears.
        Fixtures.installApp("com.example.broken", "Broken", 10103, null);
        MainActivity activity = launch();

        activity.closeAppsExecucao(null);

        // Only the prefix is fixed; the exception text follows the dash.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("An unexpected error occurred - "));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.txtVwAppsClosed).getVisibility());
    }

    @Test
    public void clearCacheReportsFilesAndMegabytes() throws Exception
    {
        File cache = context().getCacheDir();
        Fixtures.write(new File(cache, "a.tmp"), 1048576);
        // 1048576 plus 600000 bytes is 1648576, which the toast reports as 1.0 MB.
        Fixtures.write(new File(cache, "b.tmp"), 600000);
        MainActivity activity = launch();

        activity.limparCache(null);

        assertEquals("Cache files deleted: 2 Space freed: 1.0 MB", ShadowToast.getTextOfLatestToast());
        // Both files are gone from this app's cache folder.
        assertEquals(0, cache.list().length);
    }

    @Test
    public void menuStartsItsIntentsOrShowsTheToast()
    {
        MainActivity activity = launch();

        shadowOf(activity).clickMenuItem(R.id.menu_nosso_facebook);
        assertEquals("https://m.facebook.com/pages/exampleapp", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.menu_outras_aplicacoes);
        assertEquals("market://search?q=pub:Example+Publisher", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.menu_contato);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The contact item wraps an ACTION_SENDTO mailto in a chooser, found under EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:contact@mail.example?subject="));

        // checkActivities(true) makes starting an unresolvable intent throw, so the menu's error
        // toast shows and nothing is recorded.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.menu_nosso_facebook);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("An unexpected error occurred", ShadowToast.getTextOfLatestToast());
    }
}
