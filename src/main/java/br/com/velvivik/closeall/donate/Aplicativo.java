/*
 * Carries one closed app to the grid: the constructor stores all four values and, with no setters,
 * they never change afterward.
 */
package br.com.velvivik.closeall.donate;

import android.graphics.drawable.Drawable;

/**
 * A closed app as MainActivity's grid shows it: its name, its icon and its APK size in MB.
 */
public class Aplicativo
{
    private String nomeApp;
    private Drawable iconApp;
    private int memoria;
    /**
     * Size in megabytes; a 2 MB APK appears in the grid as 2.0 MB.
     */
    private double tamanho;

    public Aplicativo(String nomeApp, Drawable iconApp, int memoria, double tamanho)
    {
        this.nomeApp = nomeApp;
        this.iconApp = iconApp;
        this.memoria = memoria;
        this.tamanho = tamanho;
    }

    public String getNomeApp() {
        return nomeApp;
    }

    public Drawable getIconApp() {
        return iconApp;
    }

    public double getTamanho() {
        return tamanho;
    }
}
