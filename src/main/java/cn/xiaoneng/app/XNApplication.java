/*
 * Sets up process-wide state when the app starts. It publishes this object as instance and in
 * GlobalParams, fills machineId, reads the package version and picks a label from versionName or
 * the xn_version string. It then names the preference store after the app_appKey string, writes
 * the machine id and label there and starts MyService. A static helper stops the soft keyboard
 * from opening for an EditText, and the current activity is tracked through a getter and setter.
 */
package cn.xiaoneng.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.InputType;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import cn.xiaoneng.R;
import cn.xiaoneng.services.MyService;
import cn.xiaoneng.util2.GlobalParams;
import cn.xiaoneng.util2.MyUtil;
import cn.xiaoneng.util2.PrefsStore;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class XNApplication extends Application {
    /**
     * Assigned in onCreate; initMachineId passes it to MyUtil.getClientId, so it must be set
     * before that call.
     */
    public static XNApplication instance = null;
    public static String versionLabel = null;
    public static String versionName = null;
    public static int versionCode = 0;
    /**
     * Computed once per process: it is kept while non-blank and fetched again otherwise.
     */
    private static String machineId = null;

    private Activity currentActivity = null;

    /**
     * Keeps the window's keyboard hidden, then calls the EditText method by reflection with
     * showSoft. Below API 14, or when the method is not found, the field gets TYPE_NULL instead,
     * and other reflection failures are only printed.
     */
    public static void setSoftInputOnFocus(Activity act, EditText v, boolean showSoft) {
        Window wind = act.getWindow();
        wind.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The hidden EditText method has a different name depending on the API level
        String method;
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            method = "setShowSoftInputOnFocus";
        } else if (android.os.Build.VERSION.SDK_INT >= 14) {
            method = "setSoftInputShownOnFocus";
        } else {
            method = null;
        }
        if (method == null) {
            v.setInputType(InputType.TYPE_NULL);
        } else {
            try {
                Method setShowSoftInputOnFocus = EditText.class.getMethod(method, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(v, showSoft);
            } catch (NoSuchMethodException e) {
                v.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getMachineId() {
        return machineId;
    }

    private void initMachineId() {
        if (machineId == null || machineId.trim().length() == 0) {
            machineId = MyUtil.getClientId(instance, null, 1);
        }

    }

    /**
     * On NameNotFoundException versionName stays null and versionCode unchanged, so onCreate falls
     * back to the xn_version string.
     */
    private void loadVersionInfo() {
        try {
            String pkName = this.getPackageName();
            PackageInfo pi = this.getPackageManager().getPackageInfo(pkName, PackageManager.GET_CONFIGURATIONS);
            this.versionName = pi.versionName;
            this.versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    public Activity getCurrentActivity() {
        return this.currentActivity;
    }

    /**
     * Stored as given; getCurrentActivity returns null until a caller sets it.
     */
    public void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }

    public void onCreate() {
        super.onCreate();
        instance = this;
        GlobalParams.application = this.instance;
        this.initMachineId();
        this.loadVersionInfo();
        if (versionName != null) {
            this.versionLabel = versionName;
        } else {
            this.versionLabel = this.getResources().getString(R.string.xn_version);
        }

        GlobalParams.systemUrlStoreName = "systemurl";
        GlobalParams.storeName = this.getResources().getString(R.string.app_appKey);
        // Preferences are keyed by storeName, so storeName must be assigned first. Machine id and
        // version label are rewritten on every launch.
        PrefsStore prefs = new PrefsStore(this.getApplicationContext(), GlobalParams.storeName);
        prefs.put("machineid", this.getMachineId());
        prefs.put("version", this.versionLabel);
        // The service starts only after the preferences are written.
        Intent intent = new Intent(this, MyService.class);
        this.startService(intent);
    }
}
