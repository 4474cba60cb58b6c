/*
 * Main screen that shows a first-run warning, a vibration switch, the last run time and a seek bar
 * that sets the close-all interval in hours. Settings go through Util preference helpers.
 * Releasing the seek bar either replaces the unique periodic AgendadorCloseAll work or, at zero,
 * cancels all work. A manual close kills background processes, fills a two-column grid with the
 * affected apps and their APK sizes, and shows available memory before and after. limparCache
 * reports cache clean-up, and the options menu opens outside pages or a mail chooser.
 */
package br.com.velvivik.closeall.donate;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.material.textview.MaterialTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity
{

    /**
     * Besides logging, this string is the unique work name at enqueue time. Every schedule change
     * uses the same name, which is what lets REPLACE swap out the old schedule.
     */
    private static String TAG = "CLOSEALL" ;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);

            // Returns early without a dialog when the user chose not to be asked again.
            alertaUsuario();

            Switch sw = (Switch) findViewById(R.id.swVibrarId);
            sw.setChecked( Util.retornaParamBoolean(getApplicationContext(), Util.PARAMETRO_VIBRAR_AO_EXECUTAR) );

            final TextView tempoDefinido = (TextView) findViewById(R.id.tempoDefinidoId);
            // The stored interval is in hours, and 0 means no schedule, which getTextoAgendamento
            // shows as the undefined text.
            int tempoDefinidoId = Util.retornaParamInteger(getApplicationContext(), Util.PARAMETRO_TEMPO_AGENDAMENTO);
            tempoDefinido.setText( getTextoAgendamento(tempoDefinidoId) );

            TextView tempoUltimaExecId = (TextView) findViewById(R.id.tempoUltimaExecId);
            tempoUltimaExecId.setText( getResources().getString(R.string.ultima_execucao) + " " + Util.retornaParamString(getApplicationContext(), Util.PARAMETRO_HORA_ULTIMA_EXECUCAO) );

            SeekBar seekbar = (SeekBar) findViewById(R.id.tempoAgendadorId);
            // The bar is set before the listener is attached, so restoring the saved value does
            // not save or reschedule anything.
            seekbar.setProgress(tempoDefinidoId);
            seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                // Holds the last value reported by onProgressChanged. It starts at the stored
                // interval, which the bar was set to above.
                int progress = tempoDefinidoId;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser)
                {
                    this.progress = progressValue;
                    // While dragging, only the label changes. Saving and scheduling wait for
                    // release, so a drag from 1 to 12 enqueues once, not twelve times.
                    tempoDefinido.setText( progress + " " + getResources().getString(R.string.hora) );
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    // The interval is persisted before scheduling, so the screen shows the new
                    // value on the next launch even if enqueueing fails.
                    Util.gravaPreferencias(getApplicationContext(), Util.PARAMETRO_TEMPO_AGENDAMENTO, progress);
                    tempoDefinido.setText( getTextoAgendamento(progress) );
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_agendamento_definido) + " " + progress + " " + getResources().getString(R.string.hora), Toast.LENGTH_LONG).show();

                    if( progress > 0 ) {

                        // The interval is in hours, so a value of 3 repeats the close every 3
                        // hours. The new schedule replaces the one set before.
                        PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(AgendadorCloseAll.class, progress, TimeUnit.HOURS).build();
                        WorkManager.getInstance(getApplicationContext()).enqueueUniquePeriodicWork(TAG, ExistingPeriodicWorkPolicy.REPLACE, workRequest);

                    } else {

                        // Zero turns scheduling off. cancelAllWork removes every WorkManager
                        // request of this app, not only the one named TAG.
                        WorkManager.getInstance(getApplicationContext()).cancelAllWork();

                    }
                }
            });



            MaterialTextView txtVwMemLiberada = (MaterialTextView) findViewById(R.id.txtVwMemLiberada);
            // The freed-memory label starts at 0 MB, and the apps-closed label stays hidden until
            // a manual run fills the grid.
            txtVwMemLiberada.setText( "0 MB" );

            MaterialTextView txtVwAppsClosed = (MaterialTextView) findViewById(R.id.txtVwAppsClosed);
            txtVwAppsClosed.setVisibility(View.INVISIBLE);
        }
        catch(Exception e)
        {
            Log.e(TAG, "", e);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_unhandled_exception) + " - " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void closeAppsExecucao(View view) {
        try
        {
            // Baseline reading taken before any process is touched, used for the before and freed
            // figures below.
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
                android.os.Process.killProcess(packageInfo.uid);

                // If a package disappears between listing and this lookup, NameNotFoundException
                // ends the whole pass in the catch below, and the grid is not shown.
                double tamanho = getApplicationSize(packageManager, packageInfo.packageName);
                Aplicativo app = new Aplicativo(packageManager.getApplicationLabel(packageInfo).toString(), packageInfo.loadIcon(packageManager), 0, tamanho);

                if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
                    if (!packageInfo.packageName.equals(getPackageName())) {
                        listListaAppsList.add(app);
                    }
                }

                Log.i(TAG, "APP INSTALADOS: " + packageInfo.packageName);

            }

            Object[] memoriaApos = gerenciaMemoria();

            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.idRecyclerView);
            // A new layout manager and adapter are set on each run, so the grid shows only the
            // apps from this pass.
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

            RecyclerView.Adapter mAdapter = new ListaAppsAdapter(listListaAppsList, this );
            recyclerView.setAdapter(mAdapter);

            MaterialTextView txtVwMemDispDepois = (MaterialTextView) findViewById(R.id.txtVwMemDispDepois);
            MaterialTextView txtVwMemLibPor = (MaterialTextView) findViewById(R.id.txtVwMemLiberada);

            // Reads as after / before, e.g. "1350 / 1200 MB".
            txtVwMemDispDepois.setText( "" + memoriaApos[1] + " / " + memoriaAntes[1] + " MB");
            // Reads as freed / after. With 1200 before and 1350 after, the text is "150.0 / 1350
            // MB", because the subtraction is done in double.
            txtVwMemLibPor.setText( (Double.parseDouble("" + memoriaApos[1]) - Double.parseDouble("" + memoriaAntes[1])) + " / " + memoriaApos[1] + " MB");

            MaterialTextView txtVwAppsClosed = (MaterialTextView) findViewById(R.id.txtVwAppsClosed);
            txtVwAppsClosed.setVisibility(View.VISIBLE);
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
        // Integer division by 1048576 drops the fraction, so 1,610,612,736 bytes is stored as
        // 1536.
        memoria[1] = Util.rounded(mi.availMem / 1048576L, 1);
        memoria[2] = Util.rounded(mi.totalMem / 1048576L, 1);

        return memoria;
    }

    /**
     * Size in whole MB of the base APK file at publicSourceDir only, so data and cache are not
     * counted. It throws when the package is not installed.
     */
    public double getApplicationSize(PackageManager pm, String pack) throws PackageManager.NameNotFoundException {

        ApplicationInfo appInfo = pm.getApplicationInfo(pack, 0);

        File f = new File(appInfo.publicSourceDir);
        // Long division truncates, so a 5,800,000-byte APK counts as 5 MB.
        long fSize = f.length() / 1048576L;

        return Util.rounded(fSize, 1);
    }

    public int clearApplicationCache(PackageManager pm, String pack) throws PackageManager.NameNotFoundException {

        int contaExcluidos = 0;

        ApplicationInfo appInfo = pm.getApplicationInfo(pack, 0);
        File f = new File(appInfo.publicSourceDir + "cache");
        for(String children : f.list()) {
            if(new File(children).delete()) {
                contaExcluidos++;
            }
        }

        return contaExcluidos;
    }


    /**
     * Fills a fresh MemoryInfo each call, so repeated calls never share a snapshot.
     */
    private ActivityManager.MemoryInfo getAvailableMemory() {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        return mi;
    }

    public void limparCache(View v)
    {
        try
        {
            // The message treats index 0 as a count of deleted files and index 1 as bytes freed.
            Long[] cache = Util.limpaCache(getApplicationContext().getPackageManager(), getApplicationContext());

            // Long divided by long truncates before rounding, so 3,500,000 bytes shows as 3 MB.
            String msgArquivos = getResources().getString(R.string.msg_arq_cache_apagado) + ": " + cache[0] + " " +  getResources().getString(R.string.msg_arq_tamanha_cache_liberado) + ": " + Util.rounded(cache[1]/1048576L, 1) + " MB" ;

            Toast.makeText(getApplicationContext(), msgArquivos, Toast.LENGTH_LONG).show();
        }
        catch(Exception e)
        {
            Log.e(TAG, "", e);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_unhandled_exception) + " - " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the warning dialog unless the don't-ask-again preference is true. Only the negative
     * button saves that preference. OK just closes the dialog, so the warning returns on the next
     * launch.
     */
    public void alertaUsuario() throws Exception
    {
        boolean mostraAlerta = true;
        boolean naoPerguntarNovamente = Util.retornaParamBoolean( getApplicationContext(), Util.PARAMETRO_EXIBIR_AVISO);

        if(naoPerguntarNovamente)
        {
            mostraAlerta = false;
        }

        if(!mostraAlerta)
            return;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_laucher_original)
                .setTitle( getResources().getString(R.string.attention) )
                .setPositiveButton( getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                    }
                })
                .setNegativeButton( getResources().getString(R.string.not_ask_again), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        Util.gravaPreferencias(getApplicationContext(), Util.PARAMETRO_EXIBIR_AVISO, true);
                    }
                });

        LayoutInflater inflater = getLayoutInflater();
        // The root is null because the dialog attaches the view itself through setView.
        View dialogView = inflater.inflate(R.layout.alert, null);
        alertDialogBuilder.setView(dialogView);

        alertDialogBuilder.show();
    }

    /**
     * Builds the interval label: 3 gives "3 " plus the hour word, and 0 or less gives the
     * undefined text.
     */
    private String getTextoAgendamento(int tempo)
    {
        if( tempo > 0)
        {
            return tempo + " " + getResources().getString(R.string.hora);
        }

        return getResources().getString(R.string.indefinido);
    }

    /**
     * View.findViewById returns the view itself when it carries the id, so this works when the
     * clicked view is the switch.
     */
    public void configDefineVibracao(View v)
    {
        Switch sw = (Switch) v.findViewById(R.id.swVibrarId);
        Util.gravaPreferencias(getApplicationContext(), Util.PARAMETRO_VIBRAR_AO_EXECUTAR, sw.isChecked());
    }


    /**
     * Binds the list from a manual close to cards with icon, name and APK size. It keeps the list
     * reference it was given rather than copying it.
     */
    public class ListaAppsAdapter extends RecyclerView.Adapter<ListaAppsAdapter.ListaAppsViewHolder>
    {
        private List<Aplicativo> listListaAppsList;
        Context context;

        public ListaAppsAdapter(List<Aplicativo> listListaAppsList, Context context) {
            this.listListaAppsList = listListaAppsList;
            this.context = context;

        }

        @Override
        public ListaAppsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
        {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lista_apps_card, viewGroup, false);
            return new ListaAppsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ListaAppsViewHolder holder, int i)
        {
            holder.txtVwIcon.setImageDrawable( listListaAppsList.get(i).getIconApp() );
            holder.txtVwNomeApp.setText(listListaAppsList.get(i).getNomeApp());
            // This is an inner class, so getResources comes from the enclosing activity. The size
            // is the MB value from getApplicationSize.
            holder.txtVwTamanhoApp.setText(getResources().getString(R.string.app_size) + ": " + listListaAppsList.get(i).getTamanho() + " MB");
        }

        @Override
        public int getItemCount() {
            return listListaAppsList.size();
        }

        /**
         * Holds each card's three view lookups so binding does not search the layout again.
         */
        public class ListaAppsViewHolder extends RecyclerView.ViewHolder
        {
            MaterialTextView txtVwNomeApp;
            ImageView txtVwIcon;
            MaterialTextView txtVwTamanhoApp;

            public ListaAppsViewHolder(View v)
            {
                super(v);
                this.txtVwNomeApp = (MaterialTextView) v.findViewById(R.id.txtVwNomeApp);
                this.txtVwIcon = (ImageView) v.findViewById(R.id.txtVwIcon);
                this.txtVwTamanhoApp = (MaterialTextView) v.findViewById(R.id.txtVwTamanhoApp);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * Each external intent has its own try block. If no app can handle it, startActivity throws,
     * the user gets a toast and the menu item still counts as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch( item.getItemId() )
        {
            case R.id.menu_nosso_facebook:
                try
                {
                    Intent abrirPagina = new Intent(Intent.ACTION_VIEW);
                    abrirPagina.setData(Uri.parse("https://m.facebook.com/pages/exampleapp"));

                    startActivity(abrirPagina);
                }
                catch(Exception e)
                {
                    Log.e(TAG, "", e);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_unhandled_exception), Toast.LENGTH_LONG).show();
                }

                return true;

            case R.id.menu_outras_aplicacoes:
                try
                {
                    Intent abrirPagina = new Intent(Intent.ACTION_VIEW);
                    abrirPagina.setData(Uri.parse("market://search?q=pub:Example+Publisher"));

                    startActivity(abrirPagina);
                }
                catch(Exception e)
                {
                    Log.e(TAG, "", e);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_unhandled_exception), Toast.LENGTH_LONG).show();
                }

                return true;

            case R.id.menu_contato:
                try
                {

                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    // The version name goes into the mail subject together with the app name and
                    // SDK level.
                    String version = pInfo != null ? pInfo.versionName : "";

                    // Uri.encode escapes the subject so spaces and symbols survive inside the
                    // mailto query.
                    String uriText = "mailto:contact@mail.example?subject="+Uri.encode("Contato do usu\u00c3\u00a1rio - "+getResources().getString(R.string.app_name)+" -  - Android:"+Build.VERSION.SDK_INT+" - App:"+version);

                    Uri uri = Uri.parse(uriText);

                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                    sendIntent.setData(uri);
                    // A chooser lets the user pick which mail app sends the message.
                    startActivity(Intent.createChooser(sendIntent, "Send email"));
                }
                catch(Exception e)
                {
                    Log.e(TAG, "", e);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_unhandled_exception), Toast.LENGTH_LONG).show();
                }

                return true;

            default:
                // Any other item is left to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.finish();
        super.onDestroy();
    }
}
