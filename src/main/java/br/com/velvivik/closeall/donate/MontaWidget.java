/*
 * App widget provider that makes each placed widget's button open CloseAppFromWidget. On every
 * update it builds the same RemoteViews for each widget id and sets a PendingIntent to that
 * activity as the button's click action. The other overrides only call the base class, logging any
 * exception and throwing it again.
 */
package br.com.velvivik.closeall.donate;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

public class MontaWidget extends AppWidgetProvider
{

    private static String TAG = "CLOSEALL" ;
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        try {

            for (int widgetId : appWidgetIds)
            {
                Intent intent = new Intent(context, CloseAppFromWidget.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                // Every widget id gets an equal intent with request code 0, so all of them share
                // one PendingIntent and behave the same way.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
                remoteViews.setOnClickPendingIntent(R.id.btnCloseAppWidget, pendingIntent);

                // Without this push, the button on that widget has no click action.
                appWidgetManager.updateAppWidget(widgetId, remoteViews);

            }
        }
        catch(Exception e)
        {
            Log.e(TAG, "", e);
            // The exception is logged and then thrown again, so the failure still reaches the
            // system.
            throw e;
        }
    }

    @Override
    public void onEnabled(Context context)
    {
        try {
            super.onEnabled(context);

        }
        catch(Exception e)
        {
            Log.e(TAG, "", e);
            throw e;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try {


            super.onReceive(context, intent);

        } catch (Exception e) {
            Log.e(TAG, "", e);
            throw e;
        }

    }

}
