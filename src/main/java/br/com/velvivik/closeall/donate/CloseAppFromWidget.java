/*
 * Opened by the home-screen widget button, runs one close-all pass with no screen of its own, then
 * finishes. It reads available memory, asks the system to kill background processes of each
 * installed non-system package except this app, reads memory again and shows the change in a
 * toast. gerenciaMemoria returns both readings in the same Object array layout: index 0 is the
 * low-memory flag, 1 the available MB and 2 the total MB.
 */
package br.com.velvivik.closeall.donate;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class CloseAppFromWidget extends Activity
{
    private static String TAG = "CLOSEALL" ;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            // The pass runs first, with a null view because no click started it.
            closeAppsExecucao(null);

            setResult(RESULT_OK);

            super.onCreate(savedInstanceState);
            // The activity has no content to show, so it ends as soon as the pass is done.
            super.finish();

            super.onDestroy();
        }
        catch(Exception e)
        {
            // closeAppsExecucao catches its own errors, so this mainly reports failures from the
            // lifecycle calls.
            Log.e(TAG, "", e);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_unhandled_exception) + " - " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    public void closeAppsExecucao(View view) {
        try
        {
            // Memory is read before any process is killed, giving the baseline for the freed
            // amount.
            Object[] memoriaAntes = gerenciaMemoria();

            List<Aplicativo> listListaAppsList = new ArrayList<Aplicativo>();
            PackageManager packageManager = getApplicationContext().getPackageManager();
            List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
            ActivityManager actvityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);

            for (ApplicationInfo packageInfo : packages) {

                if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM)
                    continue;

                if( packageInfo.packageName.equals("br.com.velvivik.closeall.donate") )
                    continue;

                actvityManager.killBackgroundProcesses(packageInfo.packageName);

                Aplicativo app = new Aplicativo(packageManager.getApplicationLabel(packageInfo).toString(), packageInfo.loadIcon(packageManager), 0, 0);

                if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
                    if (!packageInfo.packageName.equals(getPackageName())) {
                        listListaAppsList.add(app);
                    }
                }

                Log.i(TAG, "" + packageInfo.packageName);

            }

            Object[] memoriaApos = gerenciaMemoria();

            // Index 1 holds an Object, so it goes through a string to become a double. For
            // example, 1200 MB before and 1350 MB after give 150.0. The result can be negative
            // when free memory dropped during the pass.
            double memLiberada = Double.parseDouble("" + memoriaApos[1]) - Double.parseDouble("" + memoriaAntes[1]);
            String msgUsuario = getResources().getString(R.string.available_memory) + " " + getResources().getString(R.string.before) + ": " + memoriaAntes[1] + " MB \n" + getResources().getString(R.string.available_memory) + " " + getResources().getString(R.string.after) + ": " + memoriaApos[1] + " MB \n" + getResources().getString(R.string.memory_released) + ": " + memLiberada + " MB";

            Toast.makeText(getApplicationContext(), msgUsuario, Toast.LENGTH_LONG).show();

        }
        catch(Exception e)
        {
            Log.e(TAG, "", e);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_unhandled_exception) +  " - " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public Object[] gerenciaMemoria()
    {
        ActivityManager.MemoryInfo mi = getAvailableMemory();

        Object[] memoria = new Object[3];
        memoria[0] = mi.lowMemory;
        // Integer division by 1048576 (bytes per MiB) drops the fraction before Util.rounded sees
        // it, so 1,610,612,736 bytes becomes 1536.
        memoria[1] = Util.rounded(mi.availMem / 1048576L, 1);
        memoria[2] = Util.rounded(mi.totalMem / 1048576L, 1);

        return memoria;
    }

    private ActivityManager.MemoryInfo getAvailableMemory()
    {
        // A new MemoryInfo is filled on every call, so the before and after readings are separate
        // snapshots.
        ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        return mi;
    }
}
