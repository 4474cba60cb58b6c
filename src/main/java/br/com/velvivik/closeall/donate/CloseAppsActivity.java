/*
 * Runs a one-shot cleanup each time the activity is created: onCreate calls closeApplications,
 * which clears app caches through a reflected PackageManager call, cancels and re-creates a
 * repeating alarm that relaunches this same activity, then closes other running processes and
 * shows a toast comparing available memory before and after. All behaviour is driven by default
 * shared preferences read through retornaParamBoolean and retornaParamInteiro, keyed by the string
 * constants below. limpaFila stores the memory readings in memoriaAntes and memoriaDepois and
 * builds mensagemFeedback, which createDialogShowAppClosed then displays. The activity finishes
 * right after the routine, so it never stays on screen.
 */
package br.com.velvivik.closeall.donate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Process;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * @description - Classe principal que chama a rotina para fechar as aplicacoes
 *              que estao em execucao do celular.
 * 
 */
@SuppressLint("NewApi")
public class CloseAppsActivity extends Activity {

	/**
	 * Upper bound on how many running tasks and services limpaFilaTask and limpaServicos ask the
	 * ActivityManager for.
	 */
	public static final Integer NUMERO_PROCESSOS = 5;
	public static final String TAG = "CLOSEALL";
	// memoria disponivel
	public Double memoriaAntes;
	public Double memoriaDepois;
	/**
	 * Keys into the default shared preferences; PROX_EXECUCAO is written as text, the others are
	 * only read here.
	 */
	public static final String EXEC_AUTO = "executaAutomatico";
	public static final String HORAS_EXEC_AUTO = "numHorasExecAuto";
	public static final String AVISAR_USUARIO = "usuarioNaoEstaSabendo";
	public static final String PROX_EXECUCAO = "proximaExecucucao";
	public static final String LIMPA_CACHE = "limparCache";
	public static final String LIMPA_FILA = "limparFila";
	public static final String VIBRAR_EXECUCAO = "vibraExecu";

	// mensagem de feedback
	public StringBuffer mensagemFeedback;

	@Override
	@SuppressLint("WrongViewCast")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Any Throwable from the routine is logged and turned into a toast, so the activity still
		// reaches setResult and finish below.
		try {
			closeApplications();
		} catch (Throwable e) {

			Log.e("", "", e);

			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.msg_unhandled_exception),
					Toast.LENGTH_LONG).show();
		}
		// Finishing here means each alarm-triggered launch runs the routine once and leaves no
		// screen behind.
		setResult(Activity.RESULT_OK);
		super.finish();
		super.onBackPressed();
	}

	/**
	 * Order matters: the old alarm is cancelled before a new one is scheduled, so each launch
	 * leaves a single repeating alarm timed from now, and process closing runs last so its memory
	 * readings come after the cache clearing.
	 */
	public void closeApplications() {
		// limpando o cache
		limpaCache();

		// cancelando o agendamento caso ja havia alguma coisa agendada
		cancelarAgendamento(false);

		// agendando a execucao
		agendarExecucao(retornaParamInteiro(HORAS_EXEC_AUTO));

		// limpando as aplicações que estão abertas na fila

		limpaFila();

	}

	public void postaAlertaNotificationArea() {

	}

	public void limpaCache() {
		if (retornaParamBoolean(LIMPA_CACHE)) {
			Long desiredFreeStorage = Long.MAX_VALUE; // requesting max so
														// that every
														// application cache
														// will be deleted.
			PackageManager pm = getPackageManager();
			// freeStorageAndNotify is found by name among the PackageManager implementation's
			// declared methods and invoked with a null observer; only the first match is tried,
			// and the method returns right after, whether the call succeeded or its exception was
			// logged.
			Method[] methods = pm.getClass()
					.getDeclaredMethods();
			for (Method m : methods) {
				if (m.getName().equals("freeStorageAndNotify")) {
					try {
						m.invoke(pm, desiredFreeStorage, null);
					} catch (Exception e) {
						Log.e(TAG, "", e);
					}
					return;
				}
			}
		}
	}

	public void createDialogShowAppClosed() {
		// After limpaFila the buffer always holds the memory lines, so the long toast is the one
		// shown; the short no-applications toast needs an empty buffer.
		if ((mensagemFeedback != null) && mensagemFeedback.length() == 0) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.noOpenedApplications),
					Toast.LENGTH_SHORT).show();

		} else {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(R.string.app_name) + " "
							+ getResources().getString(R.string.foi_executado)
							+ "\n" + mensagemFeedback, Toast.LENGTH_LONG)
					.show();
		}
	}

	public Integer retornaParamInteiro(String nomeParam) {
		// Unset integer keys default to 1, so the alarm interval is one hour until another value
		// is stored.
		Integer paramRetorno = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getInt(nomeParam, 1);
		return paramRetorno;
	}

	public Boolean retornaParamBoolean(String nomeParam) {
		// Unset boolean keys default to true, so cache clearing, full queue clearing, automatic
		// runs and vibration are all on by default.
		Boolean paramRetorno = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getBoolean(nomeParam, true);
		return paramRetorno;
	}

	public void agendarExecucao(int delay) {
		Boolean execAutomaticamente = retornaParamBoolean(EXEC_AUTO);

		Context c = getApplicationContext();
		if (execAutomaticamente) {
			Intent intent = new Intent(c, CloseAppsActivity.class);
			// The PendingIntent relaunches this activity, so each alarm reruns the whole routine
			// from onCreate, including this rescheduling.
			PendingIntent pending = PendingIntent.getActivity(c, 0, intent, 0);
			AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);

			// Delay is in hours, for the first run and between runs. For example, 2 hours adds
			// 7,200,000 ms. RTC alarms do not wake a sleeping device.
			manager.setInexactRepeating(AlarmManager.RTC, System
					.currentTimeMillis()
					+ (delay * AlarmManager.INTERVAL_HOUR), (delay * AlarmManager.INTERVAL_HOUR), pending);
			// The next-run text repeats the first trigger time, formatted as day, full month name,
			// year and 24-hour time, prefixed by the caption string.
			Date dataAtual = new Date(System.currentTimeMillis()
					+ (delay * AlarmManager.INTERVAL_HOUR));
			gravaParametroString(PROX_EXECUCAO, getResources().getString(
					R.string.captionProximaExecucao)
					+ " "
					+ (new SimpleDateFormat("dd MMMM yyyy, HH:mm")
							.format(dataAtual)));

			// A 100 ms vibration signals that a new run was scheduled.
			if (retornaParamBoolean(VIBRAR_EXECUCAO)) {
				Vibrator vibrator = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(100L);
			}

		}

	}

	public void gravaParametroString(String nomeParam, String valParam) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(nomeParam, valParam);
		// commit writes synchronously, so the value is stored before the method returns.
		editor.commit();
	}

	public void cancelarAgendamento(Boolean bAvisar) {
		Context c = getApplicationContext();
		Intent intent = new Intent(c, CloseAppsActivity.class);
		// Built with the same target class and request code 0 as in agendarExecucao so it matches
		// the scheduled alarm; FLAG_CANCEL_CURRENT also cancels the existing PendingIntent itself.
		PendingIntent pending = PendingIntent.getActivity(c, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
		manager.cancel(pending);
		if (bAvisar) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.msgAvisarCancelaAgendamento),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Metodo responsavel por obter a memoria atual disponivel
	 */
	protected double getMemoryAvaiable() {
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(memInfo);
		// availMem / 1048576L is integer division, so the value is whole megabytes before
		// rounding; e.g. 1,610,612,736 bytes gives 1536, then 1536.0.
		return rounded(((memInfo.availMem) / 1048576L), 1);
	}

	private static double rounded(double d, int decimalPlace) {
		// Going through Double.toString keeps the decimal digits as printed, so HALF_UP to one
		// place turns 2.25 into 2.3.
		BigDecimal bd = new BigDecimal(Double.toString(d));
		bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}

	/**
	 * Metodo responsavel por obter as aplicacoes abertas no momento
	 */
	private List<ActivityManager.RunningAppProcessInfo> getApplicationsOpened() {
		ActivityManager actvityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfos = actvityManager
				.getRunningAppProcesses();
		return procInfos;
	}

	/**
	 * Limpa TasK
	 */
	private void limpaFilaTask() {
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> procInfos = activityManager
				.getRunningTasks(NUMERO_PROCESSOS);
		// An empty task list only shows a toast; the loop then does nothing.
		if (procInfos.isEmpty()) {

			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.noOpenedApplications),
					Toast.LENGTH_LONG).show();

		}
		for (int i = 0; i < procInfos.size(); i++) {
			ActivityManager.RunningTaskInfo runningTaskInfo = procInfos.get(i);
			// The base activity's package of each returned task, at most NUMERO_PROCESSOS of them,
			// is asked to kill its background processes.
			activityManager.killBackgroundProcesses(runningTaskInfo.baseActivity
					.getPackageName());
		}
	}

	/**
	 * Limpa servicos
	 */
	private void limpaServicos() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = manager
				.getRunningServices(NUMERO_PROCESSOS);
		for (ActivityManager.RunningServiceInfo service : services) {
			// Likewise for the packages of at most NUMERO_PROCESSOS running services.
			manager.killBackgroundProcesses(service.service.getPackageName());
		}
	}

	private void limpaFila() {
		// Memory is read before anything is closed so the feedback can show the difference.
		memoriaAntes = getMemoryAvaiable();
		StringBuffer sbFechou = new StringBuffer();
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfos = getApplicationsOpened();

		if (procInfos.isEmpty()) {

			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.noOpenedApplications),
					Toast.LENGTH_SHORT).show();

		}
		// When LIMPA_FILA is on, every other process is closed whatever its importance; when off,
		// only background, empty and perceptible ones are.
		boolean limpaFila = retornaParamBoolean(LIMPA_FILA);
		PackageManager pm = getPackageManager();

		for (int i = 0; i < procInfos.size(); i++) {
			try {
				RunningAppProcessInfo info = procInfos.get(i);
				Log.d(TAG, info.processName + ":" + info.importance);
				// Skips this app's own process so the routine does not close itself mid-run.
				if (!info.processName.equals("br.com.velvivik.closeall.donate")) {
					if (limpaFila) {
						// These two calls run again for each process that reaches this branch, not
						// once per run.
						limpaFilaTask();
						limpaServicos();
						// Looking up the label by process name throws NameNotFoundException when
						// the name is not an installed package, e.g. a process name with a ':'
						// suffix; the catch below then skips that process before anything is
						// killed.
						String appName = pm
								.getApplicationLabel(
										pm.getApplicationInfo(
												info.processName, PackageManager.GET_META_DATA))
								.toString();
						// fechando o processo
						Process.killProcess(info.pid);
						// The process is targeted three ways: killProcess, an explicit
						// SIGNAL_KILL, and killBackgroundProcesses by name.
						Process.sendSignal(info.pid, Process.SIGNAL_KILL);
						activityManager
								.killBackgroundProcesses(info.processName);

						sbFechou.append(appName + "\n");
					} else {
						// fechando apenas processos em segundo plano, vazios ou perceptiveis
						if ((info.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND)
								|| (info.importance == RunningAppProcessInfo.IMPORTANCE_EMPTY)
								|| (info.importance == RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE)) {
							String appName = pm
									.getApplicationLabel(
											pm.getApplicationInfo(
													info.processName,
													PackageManager.GET_META_DATA))
									.toString();
							// fechando o processo
							Process.killProcess(info.pid);
							Process.sendSignal(info.pid, Process.SIGNAL_KILL);
							activityManager
									.killBackgroundProcesses(info.processName);

							sbFechou.append(appName + "\n");
						}
					}
				}
			} catch (NameNotFoundException e) {

			}
		}

		mensagemFeedback = new StringBuffer();
		// Released memory is after minus before; e.g. 1536.0 before and 1612.0 after reports 76.0
		// MB.
		memoriaDepois = getMemoryAvaiable();
		mensagemFeedback.append(getResources().getString(
				R.string.avaiable_ram_before)
				+ memoriaAntes + " MB ");
		mensagemFeedback.append("\n"
				+ getResources().getString(R.string.avaiable_ram_after)
				+ memoriaDepois + " MB ");
		mensagemFeedback.append("\n"
				+ getResources().getString(R.string.released) + " "
				+ (memoriaDepois - memoriaAntes) + " MB ");
		// The toast shows the app name, the run caption and these three memory lines.
		createDialogShowAppClosed();
	}
}
