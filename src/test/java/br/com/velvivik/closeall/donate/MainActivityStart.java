/*
 * Smoke run of the launcher screen: after the provider setup it builds MainActivity through
 * onResume, prints every visible text depth-first, then the title of any warning dialog still
 * showing.
 */
package br.com.velvivik.closeall.donate;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: does the host's part (the manifest's InitializationProvider, which Robolectric does
 * not create), starts the launcher activity and prints what its screen shows. Run it with
 * `mvn -q test -Dtest=MainActivityStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStart
{
    @Test
    public void start()
    {
        Robolectric.setupContentProvider(InitializationProvider.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(activity.getWindow().getDecorView());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // On a fresh install naoExibirAviso reads false, so the Attention warning is expected
        // here.
        if (dialog != null && dialog.isShowing())
            System.out.println("Dialog: " + Shadows.shadowOf(dialog).getTitle());
    }

    private static void print(View view)
    {
        // Buttons and switches extend TextView, so their labels print too; invisible or gone views
        // are skipped.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
            System.out.println(((TextView) view).getText());
        // Children are visited in index order, recursing into nested groups.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
