/*
 * Application base that makes itself the default handler for uncaught exceptions and runs shared
 * startup in a fixed order. On a crash it logs the error and shows a Toast from a helper thread.
 * It then finishes every activity and service it reaches by reflection. Unless the last crash
 * restart was recent, it schedules the launch activity through AlarmManager before killing the
 * process. The restart time is kept in default SharedPreferences, so the next process can judge
 * whether a new crash came too soon.
 */
package com.zennotec.android.commons.context;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.zennotec.android.commons.log.LogUtils;
import com.zennotec.android.commons.log.TraceLogUtils;
import com.zennotec.android.commons.utils.PropertiesUtils;
import com.zennotec.android.commons.utils.SharedPreferenceUtils;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 应用程序级基类
 */
public abstract class BaseApplication extends Application implements Thread.UncaughtExceptionHandler {
  private static final int DEFAULT_MIN_RESTART_INTERVAL_MILLIS = 30 * 1000;
  private static Context applicationContext;
  /**
   * The handler installed before this one, used as the fallback when crash cleanup itself fails.
   */
  protected Thread.UncaughtExceptionHandler systemDefaultUncaughtExceptionHandler;
  /** 程序崩溃时，显示给用户的内容提示 */
  protected String crashHintText = "未知系统错误，软件将自动重启，我们将尽快解决此问题！";
  /** 程序崩溃时，可接受的重启的最小间隔时间 */
  protected int minRestartIntervalMillis = DEFAULT_MIN_RESTART_INTERVAL_MILLIS;
  protected static final String PREF_KEY_UNCAUGHT_RESTART_TIMEMILLIS = "uncaughtException.restart.timeMillis";
  /**
   * Set in onCreate and null before then, so the static helpers that use it fail if they are
   * called earlier.
   */
  protected static BaseApplication INSTANCE;
  /**
   * Null until first asked. Caching keeps the decision fixed for the whole crash, even after
   * restartApp writes a new time.
   */
  private Boolean restartTooSoon;

  @Override
  public void onCreate() {
    super.onCreate();
    INSTANCE = this;
    applicationContext = getApplicationContext();
    // 初始化未捕捉异常处理器
    systemDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(this);
    // 依次进行公共初始化
    SharedPreferenceUtils.init(applicationContext);
    ApplicationInitRegister.INSTANCE.init(applicationContext);
    PropertiesUtils.init(applicationContext);
    LogUtils.init(applicationContext);
    TraceLogUtils.onApplicationCreate(this);
  }

  public static final BaseApplication getApplication() {
    return INSTANCE;
  }

  /**
   * 获取当前应用程序启动Activity的类名
   * 
   * @return 启动Activity的类名
   */
  protected String getMainActivityClassName() {
    String packageName = getPackageName();
    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
    // If the package has no launch intent, this line throws, and destroyOnUncauthException's catch
    // takes the fallback path.
    return launchIntent.getComponent().getClassName();
  }

  public static Context getStaticApplicationContext() {
    return applicationContext;
  }

  /**
   * 程序未捕获异常中断掉后，找到Activity上下文，并重启它，尽力优雅的解决未捕获异常导致程序崩溃的问题
   */
  @Override
  public void uncaughtException(Thread t, Throwable e) {
    LogUtils.wtf(getClass().getSimpleName(), e.getMessage(), e);
    // The decision is first computed and cached here, so the message shown and the later restart
    // choice agree.
    if (!isRestartTooSoon()) {
      // The sleep inside showMessage holds this thread long enough for the Toast to appear before
      // cleanup kills the process.
      showMessage(crashHintText, 2500);
    } else {
      showMessage("未知系统错误，程序将自动关闭", 1500);
    }
    destroyOnUncauthException(t, e);
  }

  /**
   * 显示未处理异常报警信息
   * 
   * @param text 提示内容
   * @param waitTime 显示后等待的毫秒数
   */
  private void showMessage(final String text, int waitTime) {
    // The crashing thread may have no Looper, so a fresh thread prepares one to show the Toast.
    // loop() does not return, so the thread lasts until the process ends.
    new Thread() {
      @Override
      public void run() {
        Looper.prepare();
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
        Looper.loop();
      }
    }.start();
    try {
      // Blocks the caller for waitTime milliseconds, for example 2500 for the restart hint, so the
      // Toast is visible before the activities are finished.
      Thread.sleep(waitTime);
    } catch (InterruptedException e) {
      // do nothing
    }
  }

  /**
   * 当未捕获异常发生后，需要进行Android应用结束或重启时的处理
   * 
   * @param t
   * @param e
   */
  protected void destroyOnUncauthException(Thread t, Throwable e) {
    // Any failure here, such as a missing reflected field or launch intent, drops to the catch.
    // The catch passes the original exception to the saved handler, or kills the process if there
    // is none.
    try {
      finishAllActivities();
      finishAllServices();
      // Reads the value cached during uncaughtException, so it matches the message already shown.
      if (!isRestartTooSoon()) {
        restartApp();
      }
      // Killing the process ends it, and the alarm set by restartApp starts the launch activity
      // about one second later.
      android.os.Process.killProcess(android.os.Process.myPid());
    } catch (Throwable e1) {
      if (systemDefaultUncaughtExceptionHandler != null) {
        systemDefaultUncaughtExceptionHandler.uncaughtException(t, e);
      } else { // 结束进程
        android.os.Process.killProcess(android.os.Process.myPid());
      }
    }
  }

  /**
   * @return 获取用户上次崩溃后，程序是否不满足最小间隔重启时间，注：极端情况下，会影响正在启动过程中的程序崩溃重启。
   */
  private boolean isRestartTooSoon() {
    boolean tooSoon = false;
    if (restartTooSoon == null) {
      long curTime = System.currentTimeMillis();
      long lastRestartTimeMillis = getSharedPreferences().getLong(
          PREF_KEY_UNCAUGHT_RESTART_TIMEMILLIS, -1);
      // A value of -1 means no restart was ever recorded, so a first crash is never too soon.
      if (lastRestartTimeMillis != -1) {
        long interval = curTime - lastRestartTimeMillis;
        // A non-positive configured interval falls back to 30000 ms. For example, a last restart
        // at 10000 and a crash at 35000 give an interval of 25000, which is at most 30000, so the
        // app closes instead of restarting.
        int minInterval = minRestartIntervalMillis > 0 ? minRestartIntervalMillis
            : DEFAULT_MIN_RESTART_INTERVAL_MILLIS;
        if (interval <= minInterval) {
          tooSoon = true;
        }
      }
      restartTooSoon = tooSoon;
    } else {
      tooSoon = restartTooSoon;
    }
    return tooSoon;
  }

  /** 为实现崩溃最小间隔但是满足引发的异常无限重启 */
  private void setRestartTimeMillis() {
    // Recording the restart time lets a crash soon after a restart be detected, which stops
    // endless crash-restart loops.
    SharedPreferences pre = getSharedPreferences();
    pre.edit().putLong(PREF_KEY_UNCAUGHT_RESTART_TIMEMILLIS, System.currentTimeMillis()).commit();
  }

  /**
   * @return 获取默认的SharedPreferences，可用于用户上次崩溃参数记录等
   */
  protected SharedPreferences getSharedPreferences() {
    return PreferenceManager.getDefaultSharedPreferences(this);
  }

  /** 未捕获异常发生后，尝试重新启动程序 */
  protected void restartApp() {
    String mainActivityName = getMainActivityClassName();

    // With a blank class name, no alarm is set and no time is recorded.
    if (StringUtils.isNotBlank(mainActivityName)) {
      Intent intent = new Intent();
      intent.setClassName(getPackageName(), mainActivityName);
      PendingIntent restartIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
          Intent.FLAG_ACTIVITY_NEW_TASK);
      AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
      // A wall-clock alarm one second ahead gives the process time to be killed before the
      // activity starts.
      mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
      // The time is stored only when a restart is scheduled, so the interval counts from the last
      // restart, not from the last crash.
      setRestartTimeMillis();
    }
  }

  @SuppressWarnings("unchecked")
  public static void finishAllActivities() throws Throwable {
    // Reads private fields by name: the base context's mMainThread, its mActivities map, and each
    // record's activity field. If any name is absent, getDeclaredField throws and the caller's
    // catch handles it.
    Field mainThreadField = INSTANCE.getBaseContext().getClass().getDeclaredField("mMainThread");
    mainThreadField.setAccessible(true);
    Object mainThread = mainThreadField.get(INSTANCE.getBaseContext());
    Field activitiesMapField = mainThread.getClass().getDeclaredField("mActivities");
    activitiesMapField.setAccessible(true);
    Map<Object, Object> activitiesMap = (Map<Object, Object>) activitiesMapField.get(mainThread);
    if (activitiesMap != null && !activitiesMap.isEmpty()) {
      Collection<Object> activities = activitiesMap.values();
      for (Object object : activities) {
        Field activityField = object.getClass().getDeclaredField("activity");
        activityField.setAccessible(true);
        Activity activity = (Activity) activityField.get(object);
        activity.finish();
      }
    }
  }

  /**
   * 关闭所有的service，在app发生未捕获的异常时使用，防止某些service死缠烂打
   * 
   * @throws Throwable
   */
  @SuppressWarnings("unchecked")
  public static void finishAllServices() throws Throwable {
    // Same reflection path as finishAllActivities, but through mServices, and only values that are
    // Service instances are stopped.
    Field mainThreadField = INSTANCE.getBaseContext().getClass().getDeclaredField("mMainThread");
    mainThreadField.setAccessible(true);
    Object mainThread = mainThreadField.get(INSTANCE.getBaseContext());
    Field servicesMapField = mainThread.getClass().getDeclaredField("mServices");
    servicesMapField.setAccessible(true);
    Map<Object, Object> servicesMap = (Map<Object, Object>) servicesMapField.get(mainThread);
    if (servicesMap != null && !servicesMap.isEmpty()) {
      Collection<Object> services = servicesMap.values();
      // Collects simple class names separated by ';' into one log line, which is written only if
      // at least one service was stopped.
      StringBuilder logFinishedServices = new StringBuilder();
      for (Object serviceObj : services) {
        if (serviceObj instanceof Service) {
          Service service = (Service) serviceObj;
          logFinishedServices.append(service.getClass().getSimpleName()).append(";");

          service.stopSelf();
        }
      }
      if (!logFinishedServices.toString().isEmpty()) {
        LogUtils.i(
            INSTANCE.getClass().getSimpleName(),
            "系统崩溃时关闭了以下service" + logFinishedServices.toString());
      }
    }
  }

  public static final String getStringResouce(int resId) {
    // Uses the static context, so it only works after onCreate has run.
    return getStaticApplicationContext().getString(resId);
  }
}
