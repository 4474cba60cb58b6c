/*
 * Shows the settings screen of a process cleaner and runs the cleanup on demand. Checkbox and seek
 * bar handlers write their values straight to the default shared preferences through the
 * gravaParametro helpers, and other methods read them back through the retornaParam helpers, so
 * preferences are the state shared between screen, cleanup and scheduler. A cleanup request shows
 * a progress dialog, kills processes on a worker thread, then posts to a handler that shows a
 * report, reschedules the repeating alarm and refreshes the next-run text. Every call to
 * agendarExecucao is preceded by cancelarAgendamento, so a new interval replaces the old alarm
 * instead of adding one.
 */
package br.com.velvivik.closeall.donate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Tela do aplicativo de limpeza da fila de processos.
 */
public class CloseAppTela extends Activity implements SeekBar.OnSeekBarChangeListener {

	/**
	 * Keys into the default shared preferences; until first written, the boolean ones read as true
	 * and HORAS_EXEC_AUTO as 1, because of the defaults in the retornaParam helpers.
	 */
	public static final String AVISAR_USUARIO = "usuarioNaoEstaSabendo";
	public static final String HORAS_EXEC_AUTO = "numHorasExecAuto";
	public static final String LIMPA_CACHE = "limparCache";
	public static final String EXEC_AUTO = "executaAutomatico";
	public static final String LIMPA_FILA = "limparFila";
	public static final String PROX_EXECUCAO = "proximaExecucucao";
	public static final String VIBRAR_EXECUCAO = "vibraExecu";
	public static final String TAG = "CLOSEALL";
	/**
	 * Upper bound on how many running tasks and services limpaFilaTask and limpaServicos ask the
	 * system for.
	 */
	public static final Integer NUMERO_PROCESSOS = 5;

	private SeekBar barraHoras;
	private CheckBox chkExecutaAutomaticamente;
	private CheckBox chkLimpaCache;
	private CheckBox chkLimpaFilaProcesso;
	private TextView txtProximaExecucao;
	private CheckBox chkVibrarCadaExecucao;


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.taskcloseall);
		
		barraHoras = (SeekBar) findViewById(R.id.seekHoras);
		// Progress 0..11 maps to 1..12 hours: the stored hour count minus one sets the position,
		// and onStopTrackingTouch stores progress plus one, so 3 stored hours puts the thumb at 2
		// and the default 1 puts it at 0.
		barraHoras.setMax(11);
		barraHoras.setProgress(this.retornaParamInteiro(HORAS_EXEC_AUTO) - 1);
		barraHoras.setOnSeekBarChangeListener(this);
		
		txtProximaExecucao = (TextView) findViewById(R.id.txtProximaExecucao);				
		// Restores the caption saved by atualizaProximaExecucao; before any schedule has been
		// saved, the string default "1" is shown.
		txtProximaExecucao.setText(this.retornaParamString(PROX_EXECUCAO));

		chkLimpaCache = (CheckBox) findViewById(R.id.chkLimpaCache);
		chkLimpaCache.setChecked(retornaParamBoolean(LIMPA_CACHE));
		chkLimpaCache.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gravaParametroBoolean(LIMPA_CACHE, ((CheckBox)v).isChecked());
			}
		});

		chkLimpaFilaProcesso = (CheckBox) findViewById(R.id.chkLimpaTodosProcessos);
		chkLimpaFilaProcesso.setChecked(retornaParamBoolean(LIMPA_FILA));
		chkLimpaFilaProcesso.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gravaParametroBoolean(LIMPA_FILA, ((CheckBox)v).isChecked());
			}
		});
		
		chkExecutaAutomaticamente = (CheckBox) findViewById(R.id.chkExecutaAutomaticamente);
		// Label embeds the current interval between the two captions; onProgressChanged rewrites
		// it with progress plus one while the thumb is dragged.
		chkExecutaAutomaticamente.setText(getResources().getText(R.string.captionExecutaAutomaticamente).toString() + " " 
				 + retornaParamInteiro(HORAS_EXEC_AUTO) + " "  
				 + getResources().getText(R.string.captionNumHoras).toString());       
		chkExecutaAutomaticamente.setChecked(retornaParamBoolean(EXEC_AUTO));
		chkExecutaAutomaticamente.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gravaParametroBoolean(EXEC_AUTO, ((CheckBox)v).isChecked());

				// Unchecking cancels the alarm and shows a toast; checking cancels silently first,
				// so the schedule that follows replaces any leftover alarm rather than keeping an
				// old interval.
				if (!((CheckBox)v).isChecked()) {
					cancelarAgendamento(true); 
				} else {
					cancelarAgendamento(false); 
					agendarExecucao(retornaParamInteiro(HORAS_EXEC_AUTO));
				}
			}
		});

		chkVibrarCadaExecucao = (CheckBox) findViewById(R.id.chkVibrarCadaExecucao);
		chkVibrarCadaExecucao.setChecked(retornaParamBoolean(VIBRAR_EXECUCAO));
		chkVibrarCadaExecucao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gravaParametroBoolean(VIBRAR_EXECUCAO, ((CheckBox)v).isChecked());
			}
		});


		// Defaults to true, so the widget tip appears on every launch until the negative button
		// stores false; the positive button only closes the dialog.
		Boolean usuarioNaoEstaSabendo = retornaParamBoolean(AVISAR_USUARIO);
		if (usuarioNaoEstaSabendo) {
			new AlertDialog.Builder(this)
			.setIcon(R.drawable.icon)
			.setTitle(getResources().getString(R.string.use_como_widget))
			.setMessage(getResources().getString(R.string.widget_conselho))
			.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.setNegativeButton(getResources().getString(R.string.doesntAskAgain), 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					gravaParametroBoolean(AVISAR_USUARIO, false);
				}
			})  
			.create()
			.show();    	  
		}
	}
	
	/**
	 * Every boolean setting reads as true when it was never saved.
	 */
	public Boolean retornaParamBoolean(String nomeParam) {
		Boolean paramRetorno = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(nomeParam, true);
		return paramRetorno;
	}
	
	/**
	 * commit writes synchronously, so a read right after it, as in onStopTrackingTouch, sees the
	 * new value.
	 */
	public void gravaParametroBoolean(String nomeParam, Boolean valParam) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());        
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(nomeParam, valParam);
		editor.commit();  	
	}

	public void gravaParametroString(String nomeParam, String valParam) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());        
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(nomeParam, valParam);
		editor.commit();  	
	}
	
	/**
	 * Default 1 matches the lowest interval on the seek bar.
	 */
	public Integer retornaParamInteiro(String nomeParam) {
		Integer paramRetorno = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt(nomeParam, 1);
		return paramRetorno;
	}
	
	public String retornaParamString(String nomeParam) {
		String paramRetorno = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(nomeParam, "1");
		return paramRetorno;
	}

	public void gravaParametroInteiro(String nomeParam, Integer valParam) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());        
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(nomeParam, valParam);
		editor.commit();
	}

	/**
	 * Set by closeApplicationsListener on each click; the handler closes this dialog after the
	 * worker thread reports back.
	 */
	protected ProgressDialog dialog;
	protected Handler handler;

	/**
	 * The Handler is built here on the UI thread, so handleMessage runs there and may touch views,
	 * while the worker thread does the slow kill work. The thread catches its own exceptions and
	 * sends message 0 after its try block, so the progress dialog still gets dismissed when
	 * cleanup fails.
	 */
	@SuppressLint("HandlerLeak")
	public void closeApplicationsListener(View v) {

		dialog = ProgressDialog.show(this, getResources().getString(R.string.app_name),
				getResources().getString(R.string.aguardar));  
		handler = new Handler() {                        
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					// Order matters: the report reads mensagemFeedback built by limpaFila, and the
					// alarm is reset so the next automatic run counts from this manual one.
					createDialogShowAppClosed();
					cancelarAgendamento(false);
					agendarExecucao(retornaParamInteiro(HORAS_EXEC_AUTO));
					// Runs even when automatic execution is off, so the next-run text is refreshed
					// whether or not agendarExecucao set an alarm.
					atualizaProximaExecucao();
					dialog.dismiss();
				} catch (Exception e) {
					Log.e("", "", e);
					Toast.makeText(getApplicationContext(), getString(R.string.msg_unhandled_exception), Toast.LENGTH_SHORT).show();
				}
			}
		};

		new Thread() {
			public void run() {
				super.run();
				try {
					limpaFila();
					// Cache clearing finds freeStorageAndNotify by reflection on the
					// PackageManager's runtime class and calls the first method of that name with
					// the largest long as requested free space and a null second argument; a
					// failed call is only logged, and the loop stops after the first match either
					// way.
					if (retornaParamBoolean(LIMPA_CACHE)) {
						Long desiredFreeStorage = Long.MAX_VALUE;
						PackageManager pm = getPackageManager();	    	
						Method[] methods = pm.getClass().getDeclaredMethods();
						for (Method m : methods) {	    		
							if (m.getName().equals("freeStorageAndNotify")) {	    				
								try {
									m.invoke(pm, desiredFreeStorage, null);
								} catch (Exception e) {
									Log.e(TAG, "", e);
								}
								break;
							}	    			
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "Cache cleaner", e);
				}
				handler.sendEmptyMessage(0);
			};
		}.start();	    	
	} 

	public void createDialogShowAppClosed(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);

		// The text sits in a ScrollView so a long list of closed apps can scroll inside the
		// dialog.
		LinearLayout layout = new LinearLayout(this);
		ScrollView scrollView = new ScrollView(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView textView = new TextView(this);
		textView.setText(mensagemFeedback);
		textView.setTextSize(12);

		scrollView.addView(textView);

		layout.addView(scrollView);
		builder.setView(layout);

		builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		// This button ends the whole activity, not just the dialog.
		builder.setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});
		builder.show();
	}

	/**
	 * Filled by limpaFila on the worker thread and read by createDialogShowAppClosed; memory
	 * values are megabytes from getMemoryAvaiable.
	 */
	public StringBuffer mensagemFeedback;
	public Double memoriaAntes;
	public Double memoriaDepois;

	/**
	 * Asks for at most NUMERO_PROCESSOS running tasks and kills the background processes of the
	 * package behind each task's base activity.
	 */
	private void limpaFilaTask() {
		ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> procInfos = activityManager.getRunningTasks(NUMERO_PROCESSOS);
		if (procInfos.isEmpty()){ 
			Toast.makeText(getApplicationContext(), 
				getResources().getString(R.string.noOpenedApplications),
				Toast.LENGTH_LONG)
				.show();
		}
	    for (int i = 0; i<procInfos.size(); i++) {
	          ActivityManager.RunningTaskInfo info = procInfos.get(i);
	          activityManager.killBackgroundProcesses(info.baseActivity.getPackageName());
	    }
	}

	/**
	 * Same pattern as limpaFilaTask, applied to the packages of up to NUMERO_PROCESSOS running
	 * services.
	 */
	private void limpaServicos() {
		ActivityManager manager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(NUMERO_PROCESSOS)) {
	    	manager.killBackgroundProcesses(service.service.getPackageName());
	    }
	}

	/**
	 * Measures free memory, kills processes, measures again, then writes the report and the list
	 * of closed app labels into mensagemFeedback.
	 */
	private void limpaFila() {

		memoriaAntes = getMemoryAvaiable();

		StringBuffer sbFechou = new StringBuffer();
		ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfos = getApplicationsOpened();
		CharSequence c;

		if (procInfos.isEmpty()){ 
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.noOpenedApplications), Toast.LENGTH_SHORT).show();
		}

		// With LIMPA_FILA on, every listed process except this app's own is killed whatever its
		// importance, and the task and service sweeps repeat on each loop pass; with it off, only
		// the three importance levels tested below are killed.
		boolean limpaFila = retornaParamBoolean(LIMPA_FILA);
		PackageManager pm = this.getPackageManager();

		for (int i = 0; i<procInfos.size(); i++) {
			try {
				ActivityManager.RunningAppProcessInfo info = procInfos.get(i);
				Log.d(TAG, info.processName + ":" + info.importance);
				// Skips this app's own process so the cleanup does not kill itself.
				if (info.processName.equals("br.com.velvivik.closeall.donate")){
					continue;
				}

				if (limpaFila){
					limpaFilaTask();

					limpaServicos();

					// The label is looked up before any kill; a process name that is not an
					// installed package name throws NameNotFoundException, which the catch
					// swallows, so that process is left running and left out of the list.
					c = pm.getApplicationLabel(pm.getApplicationInfo(info.processName ,PackageManager.GET_META_DATA));
					// Three kill paths are tried in turn on the same process: by pid, by signal,
					// and through the activity manager by package name.
					android.os.Process.killProcess(info.pid);
					android.os.Process.sendSignal(info.pid, android.os.Process.SIGNAL_KILL);
					activityManager.killBackgroundProcesses(info.processName);
					sbFechou.append(c + "\n");
				} else {
					// 130: importancia "perceptivel" das versoes antigas do Android
					if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND ||
							info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY ||
							info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE_PRE_26) {
						c =  pm.getApplicationLabel(pm.getApplicationInfo(info.processName ,PackageManager.GET_META_DATA));
						android.os.Process.killProcess(info.pid);
						android.os.Process.sendSignal(info.pid, android.os.Process.SIGNAL_KILL);
						activityManager.killBackgroundProcesses(info.processName);

						sbFechou.append(c + "\n");
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				//Application not found
			}
		}
		mensagemFeedback = new StringBuffer();

		memoriaDepois = getMemoryAvaiable(); 

		// Released is after minus before, e.g. 512.0 MB before and 640.0 MB after reports 128.0
		// MB; the figure is negative if available memory fell in between.
		mensagemFeedback.append(getResources().getString(R.string.avaiable_ram_before) + memoriaAntes + " MB ");  
		mensagemFeedback.append("\n" + getResources().getString(R.string.avaiable_ram_after) + memoriaDepois + " MB ");  
		mensagemFeedback.append("\n" + getResources().getString(R.string.released) + " " +  
				(memoriaDepois - memoriaAntes) + " MB\n\n"); 

		mensagemFeedback.append(getString(R.string.allApplicationsWasClosed) + "\n" + sbFechou.toString());
	}

	/**
	 * Reports the low-memory threshold in megabytes; the long division by 1048576 happens before
	 * widening to double and drops the fraction, e.g. 1,610,612,736 bytes becomes 1536.0.
	 */
	protected double getMemoryUsage() {
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(memInfo);
		double limite = memInfo.threshold / 1048576L;
		return rounded(limite, 1);
	}

	/**
	 * Same derivation as getMemoryUsage but for available memory, so the result is whole megabytes
	 * ending in .0.
	 */
	protected double getMemoryAvaiable() {
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(memInfo);
		double aval = memInfo.availMem / 1048576L;
		return rounded(aval, 1);
	}

	private List<ActivityManager.RunningAppProcessInfo> getApplicationsOpened() {
		ActivityManager actvityManager = (ActivityManager) this.getSystemService( ACTIVITY_SERVICE );
		List<ActivityManager.RunningAppProcessInfo>  procInfos = actvityManager.getRunningAppProcesses();
		return procInfos;
	}

	/**
	 * Goes through Double.toString so the BigDecimal holds the printed decimal rather than the
	 * binary expansion, then rounds half up to x places: 2.25 with x of 1 gives 2.3.
	 */
	private static double rounded(double a, int x) {
		BigDecimal b = new BigDecimal(Double.toString(a));
		b = b.setScale(x, BigDecimal.ROUND_HALF_UP);
		return b.doubleValue();
	} 

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The third argument sets the display order of the three entries.
		menu.add(0, R.id.menu_nosso_facebook, 1, getString(R.string.nosso_facebook));
		menu.add(0, R.id.menu_outras_aplicacoes, 2, getString(R.string.outras_aplicacoes));
		menu.add(0, R.id.menu_contato, 3, getString(R.string.contato));
		return(true);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		Intent it;
		boolean bRetorno = true;
		switch(item.getItemId()) {

			case R.id.menu_outras_aplicacoes:
				try {
					it = new Intent(android.content.Intent.ACTION_VIEW);
					it.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
					startActivity(it);
				} catch (Exception e) {
					Log.e(TAG, "", e);
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_unhandled_exception), Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.menu_nosso_facebook:
				try {
					it = new Intent(android.content.Intent.ACTION_VIEW);    
					it.setData(Uri.parse("https://www.facebook.com/examplepage"));
					startActivity(it);
				} catch (Exception e) {
					Log.e(TAG, "", e);
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_unhandled_exception), Toast.LENGTH_SHORT).show();
				}
				break;


			case R.id.menu_contato:
				try {
					// ACTION_SENDTO with a mailto URI targets apps that handle mail and prefills
					// the subject.
					it = new Intent(Intent.ACTION_SENDTO);
					it.setData(Uri.parse("mailto:contact@mail.example"));
					it.putExtra(Intent.EXTRA_SUBJECT, "Contato do usuário (Close All) - " + getResources().getString(R.string.app_name));
					startActivity(it);  
				} catch (Exception e) {
					Log.e(TAG, "", e);
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_unhandled_exception), Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				bRetorno = false;
				break;
		}
		return(bRetorno);
	}

	/**
	 * Does nothing unless EXEC_AUTO is on, so callers may invoke it after cancelling without
	 * checking the setting themselves.
	 */
	public void agendarExecucao(int delay) {
		Boolean execAutomaticamente;
		Context c = getApplicationContext();

		execAutomaticamente = retornaParamBoolean(EXEC_AUTO);

		//criamos um intent que chamará nossa activity
		if (execAutomaticamente) {
			// Request code 0 and this same component intent are rebuilt by cancelarAgendamento,
			// which is what lets the later cancel match this alarm.
			Intent intent = new Intent(c, CloseAppsActivity.class);
			PendingIntent pending = PendingIntent.getActivity(c, 0, intent, 0);

			// RTC is wall-clock time that does not wake a sleeping device, and inexact repeating
			// lets the system batch triggers; with delay 3 the first trigger and period are 3 ×
			// 3,600,000 = 10,800,000 ms, the int times long product being computed in long.
			AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
			// The first trigger is now plus delay hours, and it repeats every delay hours.
			manager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + delay * AlarmManager.INTERVAL_HOUR, 
					delay * AlarmManager.INTERVAL_HOUR, pending);

			
			atualizaProximaExecucao();

			// The vibration fires when the alarm is scheduled here, not when CloseAppsActivity
			// runs.
			if (retornaParamBoolean(VIBRAR_EXECUCAO)) {
				Vibrator vibrator = (Vibrator)c.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(100);
			}
		}
	}

	/**
	 * The shown time is now plus the stored hour count, not read back from the alarm, so it only
	 * approximates the inexact trigger; the text is saved so onCreate can restore it, and the date
	 * uses the default locale.
	 */
	private void atualizaProximaExecucao() throws Resources.NotFoundException {
		Date dataAtual = new Date(System.currentTimeMillis() + retornaParamInteiro(HORAS_EXEC_AUTO) * AlarmManager.INTERVAL_HOUR);
		gravaParametroString(PROX_EXECUCAO, getResources().getString(R.string.captionProximaExecucao) + " " + 
		        		new SimpleDateFormat("dd MMMM yyyy, HH:mm").format(dataAtual));

		txtProximaExecucao = (TextView) findViewById(R.id.txtProximaExecucao);				
		txtProximaExecucao.setText(this.retornaParamString(PROX_EXECUCAO));
	}
	
	/**
	 * Rebuilds an intent equal to the scheduled one so the alarm manager finds it;
	 * FLAG_CANCEL_CURRENT also cancels the old PendingIntent before this new one is passed to
	 * cancel.
	 */
	public void cancelarAgendamento(Boolean bAvisar) {
		Context c = getApplicationContext();

		//recupera o intent que dispara a mesma activity.
		Intent intent = new Intent(c, CloseAppsActivity.class);
		PendingIntent pending = PendingIntent.getActivity(c, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
		manager.cancel(pending);
		if (bAvisar) {
			Toast.makeText(getApplicationContext(), getString(R.string.msgAvisarCancelaAgendamento), Toast.LENGTH_SHORT).show();
		}
	}


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		chkExecutaAutomaticamente.setText(getResources().getText(R.string.captionExecutaAutomaticamente).toString() + " " 
				+ (progress + 1) + " "  
				+ getResources().getText(R.string.captionNumHoras).toString()); 
	}


	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Secondary progress marks where the thumb was before the drag started.
		barraHoras.setSecondaryProgress(barraHoras.getProgress());
	}


	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Cancel, save, then reschedule by reading the saved value back; if automatic execution is
		// off, agendarExecucao returns without setting an alarm, so the net effect is the cancel
		// plus the stored interval.
		cancelarAgendamento(false);
		gravaParametroInteiro(HORAS_EXEC_AUTO, seekBar.getProgress() + 1);
		agendarExecucao(retornaParamInteiro(HORAS_EXEC_AUTO));
	}
}
