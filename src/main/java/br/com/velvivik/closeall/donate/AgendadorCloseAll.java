/*
 * Runs as a WorkManager job that, on each run, can vibrate briefly, asks the system to stop
 * background processes of every installed non-system package except this app, and saves the run
 * time in preferences. MainActivity enqueues it as unique periodic work, with the interval in
 * hours taken from its seek bar. startWork does all of its work synchronously before it returns.
 * It then hands back a future that is already complete with success. If anything throws, it logs,
 * shows a toast and returns a future completed with failure. MainActivity shows the saved time as
 * the last execution.
 */
package br.com.velvivik.closeall.donate;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AgendadorCloseAll extends ListenableWorker
{

    private static String TAG = "CLOSEALL" ;

    public AgendadorCloseAll(Context context, WorkerParameters workerParams)
    {
        super(context, workerParams);
    }

    @Override
    public ListenableFuture<Result> startWork()
    {
        try
        {
            // Vibration only happens when the switch saved by MainActivity.configDefineVibracao is
            // on.
            if(Util.retornaParamBoolean( getApplicationContext(), Util.PARAMETRO_VIBRAR_AO_EXECUTAR) )
            {
                Vibrator vib = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                // VibrationEffect exists from API 26 on, so older devices use the millisecond
                // overload. Both paths vibrate for 100 ms.
                if (Build.VERSION.SDK_INT >= 26)
                {
                    vib.vibrate( VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE) );
                } else
                {
                    vib.vibrate(100);
                }
            }

            // Apps are closed before the time is saved, so a throw here leaves the old last-run
            // time in place and leads to the failure result.
            closeAppsExecucao();

            Util.gravaPreferencias(getApplicationContext(), Util.PARAMETRO_HORA_ULTIMA_EXECUCAO, Util.sd.format(new Date(System.currentTimeMillis()) ) );

            // The run is over here, so the returned future is already done with success.
            return new ListenableFuture<Result>()
            {
                // The future is already done, so each listener is passed straight to its executor
                // rather than stored.
                @Override
                public void addListener(Runnable listener, Executor executor)
                {
                    Log.i(TAG, "addListener");
                    executor.execute(listener);
                }

                // A finished future cannot be cancelled, so this reports false and isCancelled
                // stays false.
                @Override
                public boolean cancel(boolean mayInterruptIfRunning) {
                    return false;
                }

                @Override
                public boolean isCancelled() {
                    return false;
                }

                @Override
                public boolean isDone() {
                    return true;
                }

                @Override
                public Result get() throws ExecutionException, InterruptedException {
                    return Result.success();
                }

                @Override
                public Result get(long timeout, TimeUnit unit) throws ExecutionException, InterruptedException, TimeoutException {
                    return Result.success();
                }
            };

        }
        catch (Exception e)
        {
            // Any exception from vibration, closing or saving ends here, then falls through to the
            // failure future below.
            Log.e(TAG, "", e);
            Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.msg_unhandled_exception) + " - " +e.getMessage(), Toast.LENGTH_LONG).show();
        }

        // Reached only after a caught exception. The completer is set at once, so WorkManager sees
        // a failed run immediately.
        return CallbackToFutureAdapter.getFuture(completer -> completer.set(Result.failure()));
    }

    /**
     * Walks every installed package and skips system apps and this app's own package. For each
     * remaining package it asks ActivityManager to kill its background processes, then shows one
     * toast at the end, even when nothing was killed.
     */
    public void closeAppsExecucao() {

        List<Aplicativo> listListaAppsList = new ArrayList<>();
        PackageManager packageManager = getApplicationContext().getPackageManager();
        // Flag 0 asks for the basic ApplicationInfo with no extra metadata.
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
        ActivityManager actvityManager = (ActivityManager)  getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

        for (ApplicationInfo packageInfo : packages)
        {
            // Any package with FLAG_SYSTEM set is left alone and never passed to
            // killBackgroundProcesses.
            if( (packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM )
                continue;

            // Skipping this package keeps the worker from killing its own process.
            if(packageInfo.packageName.equals("br.com.velvivik.closeall.donate") )
                continue;

            // killBackgroundProcesses only acts on processes the system treats as background, so
            // apps in the foreground keep running.
            actvityManager.killBackgroundProcesses(packageInfo.packageName);

            Aplicativo app = new Aplicativo(packageManager.getApplicationLabel(packageInfo).toString(), packageInfo.loadIcon(packageManager), 0, 0 );

            if( (packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM )
            {
                if( !packageInfo.packageName.equals( getApplicationContext().getPackageName()) )
                {
                    listListaAppsList.add(app);
                }
            }

            Log.i(TAG, "" + packageInfo.packageName);
        }


        Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.msg_closeall_liberou_memoria), Toast.LENGTH_LONG).show();
    }


}
