/*
 * Covers the CloseAppTela screen and its alarm-driven CloseAppsActivity against a fixed process
 * table. Each test starts from the same five processes and 1536 MB of free memory, presets or
 * reads CloseAppTela's own preference keys, then acts through the views, the button handler or the
 * menu. Closing runs off the main thread behind a progress dialog, so closeApplications waits for
 * it to close before reading the report, and every close or auto-run change is checked through the
 * single repeating alarm it leaves behind.
 */
package br.com.velvivik.closeall.donate;

import static br.com.velvivik.closeall.donate.Fixtures.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloseAppTelaTest
{
    private ActivityManager activityManager;

    @Before
    public void runningApps() throws Exception
    {
        // Memory never changes under the shadow, so the before, after and released figures come
        // out 1536.0, 1536.0 and 0.0.
        Fixtures.setAvailableMemory(1536);
        Fixtures.installApp("com.example.mail", "Mail", 10101, 0L);
        Fixtures.installApp("com.example.maps", "Maps", 10102, 0L);
        Fixtures.installApp("com.example.music", "Music", 10103, 0L);
        activityManager = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName("com.example.mail", "com.example.mail.Inbox");
        shadowOf(activityManager).setTasks(Collections.singletonList(task));
        // Five processes cover each case: this app itself (pid 100, foreground, never killed),
        // Mail in the background, Maps at importance 130 (the pre-API 26 perceptible level), Music
        // in the foreground, and Mail's :sync process, whose name matches no installed package.
        shadowOf(activityManager).setProcesses(Arrays.asList(
                process("br.com.velvivik.closeall.donate", 100, RunningAppProcessInfo.IMPORTANCE_FOREGROUND),
                process("com.example.mail", 201, RunningAppProcessInfo.IMPORTANCE_BACKGROUND),
                process("com.example.maps", 202, 130),
                process("com.example.music", 203, RunningAppProcessInfo.IMPORTANCE_FOREGROUND),
                process("com.example.mail:sync", 204, RunningAppProcessInfo.IMPORTANCE_EMPTY)));
    }

    private static RunningAppProcessInfo process(String name, int pid, int importance)
    {
        // The process name doubles as its only entry in pkgList.
        RunningAppProcessInfo info = new RunningAppProcessInfo(name, pid, new String[] { name });
        info.importance = importance;
        return info;
    }

    private static void save(String name, boolean value)
    {
        // Committed before launch so onCreate reads it.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean(name, value).commit();
    }

    private static CloseAppTela launch()
    {
        return Robolectric.buildActivity(CloseAppTela.class).setup().get();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms()
    {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private void assertOneAlarmIn(int hours)
    {
        assertEquals(1, alarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
        assertEquals(CloseAppsActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The trigger must fall within a minute of now plus the interval; hours times 3600000L is
        // computed in long, so 3 hours is 10800000 ms.
        assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - hours * 3600000L) < 60000);
        // An interval equal to the delay means the alarm repeats at the same pace.
        assertEquals(hours * 3600000L, alarm.interval);
    }

    /** Presses the close button and waits for the report dialog; returns its text. */
    private String closeApplications(CloseAppTela activity) throws Exception
    {
        // Starts the close; the progress dialog must already show when the call returns.
        activity.closeApplicationsListener(null);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Idles the main looper until the background close dismisses the progress dialog.
        Fixtures.waitFor(() -> !progress.isShowing());
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog is itself an AlertDialog, so the report must be a different dialog from
        // it.
        assertTrue(report != progress && report.isShowing());
        ViewGroup layout = (ViewGroup) shadowOf(report).getView();
        // The report's text sits in the first child of the first child of the dialog's custom
        // view.
        return ((TextView) ((ViewGroup) layout.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void opensWithSavedOptionsAndWidgetAdviceUntilDontAskAgain()
    {
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putInt(CloseAppTela.HORAS_EXEC_AUTO, 5).putString(CloseAppTela.PROX_EXECUCAO, "Next run: soon").commit();
        save(CloseAppTela.LIMPA_CACHE, false);
        save(CloseAppTela.EXEC_AUTO, false);

        CloseAppTela activity = launch();

        // The bar's progress is the hour count minus one: 5 saved hours put it at 4, and progress
        // 2 later means 3 hours.
        assertEquals(4, ((SeekBar) activity.findViewById(R.id.seekHoras)).getProgress());
        assertEquals("Next run: soon", ((TextView) activity.findViewById(R.id.txtProximaExecucao)).getText().toString());
        assertFalse(((CheckBox) activity.findViewById(R.id.chkLimpaCache)).isChecked());
        // Never-saved options come up checked, unlike Util's false defaults.
        assertTrue(((CheckBox) activity.findViewById(R.id.chkLimpaTodosProcessos)).isChecked());
        CheckBox auto = activity.findViewById(R.id.chkExecutaAutomaticamente);
        assertFalse(auto.isChecked());
        assertEquals("Run automatically every 5 hour(s)", auto.getText().toString());
        assertTrue(((CheckBox) activity.findViewById(R.id.chkVibrarCadaExecucao)).isChecked());
        AlertDialog advice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Use it as a widget", shadowOf(advice).getTitle());

        // Don't ask again stores the choice, so the next launch opens no new dialog and the latest
        // one is still this one.
        advice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the click's posted work before relaunching.
        shadowOf(Looper.getMainLooper()).idle();
        launch();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == advice);
    }

    @Test
    public void optionsAreSavedAndAutoRunSetsOrCancelsTheAlarm()
    {
        CloseAppTela activity = launch();
        // LIMPA_CACHE starts true, so one click turns it off.
        activity.findViewById(R.id.chkLimpaCache).performClick();
        assertFalse(activity.retornaParamBoolean(CloseAppTela.LIMPA_CACHE));

        // EXEC_AUTO also starts true; unchecking cancels the alarm and toasts.
        activity.findViewById(R.id.chkExecutaAutomaticamente).performClick();
        assertFalse(activity.retornaParamBoolean(CloseAppTela.EXEC_AUTO));
        assertEquals("Automatic run cancelled", ShadowToast.getTextOfLatestToast());
        assertTrue(alarms().isEmpty());

        // Checking again schedules at the current 1-hour interval.
        activity.findViewById(R.id.chkExecutaAutomaticamente).performClick();
        assertOneAlarmIn(1);

        SeekBar bar = activity.findViewById(R.id.seekHoras);
        bar.setProgress(2);
        // Calling the activity's own bar listener directly has the same effect as letting go of
        // the bar: it saves 3 hours and replaces the alarm.
        activity.onStopTrackingTouch(bar);
        assertEquals(3, (int) activity.retornaParamInteiro(CloseAppTela.HORAS_EXEC_AUTO));
        assertOneAlarmIn(3);
    }

    @Test
    public void closeButtonClearsAllProcessesAndReports() throws Exception
    {
        CloseAppTela activity = launch();

        String report = closeApplications(activity);

        // With clear-all on by default, every process but this app's own is killed.
        for (int pid : new int[] { 201, 202, 203 })
            assertTrue(ShadowProcess.wasKilled(pid));
        assertFalse(ShadowProcess.wasKilled(100));
        // Mail appears once although two of its processes run.
        assertTrue(report, report.startsWith("Available RAM before: 1536.0 MB \nAvailable RAM after: 1536.0 MB \nReleased: 0.0 MB"));
        assertTrue(report, report.endsWith("Closed applications:\nMail\nMaps\nMusic\n"));
        String next = ((TextView) activity.findViewById(R.id.txtProximaExecucao)).getText().toString();
        // A manual close also moves the next run forward and resets the alarm to one hour from
        // now.
        assertTrue(next, next.startsWith("Next run: "));
        assertOneAlarmIn(1);
    }

    @Test
    public void withoutClearAllOnlyBackgroundEmptyAndOldPerceptibleAppsClose() throws Exception
    {
        // LIMPA_FILA off switches from killing everything to killing by importance.
        save(CloseAppTela.LIMPA_FILA, false);
        CloseAppTela activity = launch();

        String report = closeApplications(activity);

        // Background and importance 130 close; the foreground Music process stays.
        assertTrue(ShadowProcess.wasKilled(201));
        assertTrue(ShadowProcess.wasKilled(202));
        assertFalse(ShadowProcess.wasKilled(203));
        // A process whose name is no package is skipped.
        assertFalse(ShadowProcess.wasKilled(204));
        assertTrue(report, report.endsWith("Closed applications:\nMail\nMaps\n"));
    }

    @Test
    public void menuStartsItsIntents()
    {
        CloseAppTela activity = launch();

        // Each link item starts a view intent carrying its own address.
        shadowOf(activity).clickMenuItem(R.id.menu_nosso_facebook);
        assertEquals("https://www.facebook.com/examplepage", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.menu_outras_aplicacoes);
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.menu_contato);
        // The contact item builds a mailto intent whose subject ends with the app name.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto:contact@mail.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Close All"));
    }

    @Test
    public void alarmRunClosesAppsReschedulesAndFinishes()
    {
        // Only create() runs; the whole close, toast, reschedule and finish happen inside
        // onCreate.
        CloseAppsActivity activity = Robolectric.buildActivity(CloseAppsActivity.class).create().get();

        assertTrue(ShadowProcess.wasKilled(201));
        // The alarm run kills foreground Music too, as clear-all is on by default.
        assertTrue(ShadowProcess.wasKilled(203));
        assertEquals("Close All has run\nAvailable RAM before: 1536.0 MB \nAvailable RAM after: 1536.0 MB \nReleased: 0.0 MB ",
                ShadowToast.getTextOfLatestToast());
        assertOneAlarmIn(1);
        assertTrue(activity.isFinishing());
    }
}
