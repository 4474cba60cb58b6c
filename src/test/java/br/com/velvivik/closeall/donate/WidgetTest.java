/*
 * Robolectric tests check the home-screen widget and the activity it launches: each widget's Close
 * button must start CloseAppFromWidget, and creating that activity must kill the background
 * processes of installed apps, toast the memory before, after and released, then finish.
 */
package br.com.velvivik.closeall.donate;

import static br.com.velvivik.closeall.donate.Fixtures.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest
{
    @Test
    public void everyWidgetButtonOpensTheClosePass()
    {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context()));
        // Two widgets are created so the check covers every instance, not only the first.
        for (int id : widgets.createWidgets(MontaWidget.class, R.layout.widget, 2)) {
            Button button = widgets.getViewFor(id).findViewById(R.id.btnCloseAppWidget);
            assertEquals("Close", button.getText().toString());
            button.performClick();
            // getNextStartedActivity removes the intent it returns, so each loop pass reads only
            // the intent its own click started.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(CloseAppFromWidget.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void widgetPassClosesAppsReportsMemoryAndFinishes() throws Exception
    {
        Fixtures.installApp("com.example.mail", "Mail", 10101, 0L);
        Fixtures.setAvailableMemory(1200);

        Activity activity = Robolectric.buildActivity(CloseAppFromWidget.class).create().get();

        // The shadow records the last package handed to killBackgroundProcesses.
        assertEquals("com.example.mail", shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        // Available memory stays at 1200 for the whole pass, so the released figure is 1200.0 −
        // 1200.0 = 0.0.
        assertEquals("Available memory before: 1200.0 MB \nAvailable memory after: 1200.0 MB \nMemory released: 0.0 MB", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
