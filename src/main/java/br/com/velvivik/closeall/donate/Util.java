/*
 * Gives the screens and the scheduled worker one settings store: typed getters read the default
 * SharedPreferences with fixed fallbacks, and the three overloaded writers commit each key before
 * returning, so a read straight after a write sees it. The cache cleaner walks every installed
 * app's cache folder and returns counts that the caller turns into its toast.
 */
package br.com.velvivik.closeall.donate;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;

/**
 * Settings of the main screen and the scheduled run, kept in the default SharedPreferences, and
 * helpers shared by MainActivity, AgendadorCloseAll and CloseAppFromWidget.
 */
public class Util
{
    public static final String PARAMETRO_VIBRAR_AO_EXECUTAR = "vibrarAoExecutar";
    /**
     * Scheduling interval in hours; 0 means no schedule, which the main screen shows as Undefined.
     */
    public static final String PARAMETRO_TEMPO_AGENDAMENTO = "tempoAgendamento";
    /**
     * Last run time as text in the sd format, or empty when no run was saved.
     */
    public static final String PARAMETRO_HORA_ULTIMA_EXECUCAO = "horaUltimaExecucao";
    /**
     * True once the user chose don't ask again; the warning opens on each launch while it reads
     * false.
     */
    public static final String PARAMETRO_EXIBIR_AVISO = "naoExibirAviso";

    // Format of the last-run time that the main screen shows.
    public static final SimpleDateFormat sd = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    // A boolean never saved reads false: vibration is opt-in and the warning shows.
    public static boolean retornaParamBoolean(Context context, String nomeParam)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(nomeParam, false);
    }

    // An interval never saved reads 0, no schedule.
    public static int retornaParamInteger(Context context, String nomeParam)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(nomeParam, 0);
    }

    public static String retornaParamString(Context context, String nomeParam)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(nomeParam, "");
    }

    public static void gravaPreferencias(Context context, String nomeParam, boolean valParam)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(nomeParam, valParam);
        // commit writes synchronously, unlike apply, so the value is stored before the method
        // returns.
        editor.commit();
    }

    public static void gravaPreferencias(Context context, String nomeParam, int valParam)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(nomeParam, valParam);
        editor.commit();
    }

    public static void gravaPreferencias(Context context, String nomeParam, String valParam)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(nomeParam, valParam);
        editor.commit();
    }

    public static double rounded(double d, int decimalPlace)
    {
        // Going through the decimal string keeps the value as printed: rounded(2.675, 2) gives
        // 2.68, where new BigDecimal(2.675) would hold 2.67499... and round to 2.67.
        BigDecimal bd = new BigDecimal(Double.toString(d));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Deletes the files in the cache folder of each installed app that may be deleted (on a
     * device, only this app's own) and returns {files deleted, bytes freed}.
     */
    public static Long[] limpaCache(PackageManager pm, Context context)
    {
        long contaExcluidos = 0;
        long bytesLiberados = 0;

        for (ApplicationInfo appInfo : pm.getInstalledApplications(0))
        {
            File[] arquivos = new File(appInfo.dataDir + "/cache").listFiles();
            // listFiles returns null for a missing or unreadable folder, and that app is skipped.
            if (arquivos == null)
                continue;

            for (File arquivo : arquivos)
            {
                // The size is read before the delete, after which length would be 0.
                long tamanho = arquivo.length();
                // Only direct entries are tried; a folder that still holds files fails to delete
                // and adds nothing.
                if (arquivo.delete())
                {
                    contaExcluidos++;
                    bytesLiberados += tamanho;
                }
            }
        }

        return new Long[] { contaExcluidos, bytesLiberados };
    }
}
