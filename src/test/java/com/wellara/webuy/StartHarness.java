/*
 * Runs as a JUnit test or through main. It starts the test back end and a long-connection server,
 * gives Robolectric's device an accelerometer, SIM, memory and storage, builds MainActivity
 * through Dart, then executes a script line by line. Before each line runs, every ${name} in it is
 * replaced from JSON printed earlier. All output goes through print, which writes to stdout and
 * keeps the line for those substitutions. After every command the harness runs services the app
 * started and prints activities it asked to start, so a later start line can play them.
 */
package com.wellara.webuy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;

import server.ApiServer;
import server.ConnConfigEndpoint;
import server.conn.ConnServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start harness (README): starts the app under Robolectric, MainApplication then MainActivity,
 * and plays the Dart side from the script named by -Dharness.script, printing every reply, event and
 * platform-to-Dart call. An example, not a test: `bash run.sh FILE` runs it.
 */
@RunWith(AppTestRunner.class)
public class StartHarness {

    /**
     * Matches ${name}; group 1 is the name, up to the first closing brace.
     */
    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)}");

    /**
     * Every printed line in order; substitute searches it from the end.
     */
    private final List<String> printed = new ArrayList<>();

    public static void main(String[] args) {
        // Exits with 0 only if the test passed; each failure is printed with its stack trace
        // first.
        Result result = JUnitCore.runClasses(StartHarness.class);
        result.getFailures().forEach(f -> System.out.println("harness failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Prints a line (JSON's optional "\\/" escape left out, so URLs read as they are). */
    private void print(String line) {
        line = line.replace("\\/", "/");
        printed.add(line);
        System.out.println(line);
    }

    @Test
    public void play() throws Exception {
        // The stand-in back end; its host reaches the app through Dart's "build" call.
        ApiServer backend = ApiServer.start();
        // Lines the back end sends outside HTTP are printed among the replies.
        backend.setOutbox(this::print);
        // Printed as JSON so a script can use ${host}.
        print("backend " + new JSONObject().put("host", backend.url("")));
        // The stand-in long-connection server; the back end's connection config names its address.
        ConnServer conn = ConnServer.fromSettings().start();
        // The back end's connection config will name this server's address.
        ConnConfigEndpoint.setAddress(conn.getAddress());
        // Printed as JSON so a script can use ${address}.
        print("conn " + new JSONObject().put("address", conn.getAddress()));
        // Both device setups run before Dart builds MainActivity.
        addAccelerometer();
        givePhone();
        Dart dart = new Dart(this::print);
        print("started " + dart.activity.getClass().getName());
        // The script path comes only from the harness.script property; each line is read once, in
        // order.
        for (String raw : Files.readAllLines(Paths.get(System.getProperty("harness.script")))) {
            // Substitution runs before the blank and comment check, so a commented line is
            // resolved and then skipped.
            String line = substitute(raw.trim());
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // At most four parts: command, two words, and the rest kept whole; "call ch m {\"a\":
            // 1}" gives parts[3] = {"a": 1}.
            String[] parts = line.split("\\s+", 4);
            switch (parts[0]) {
                case "call":
                    // Without a fourth part the call carries null arguments.
                    dart.call(parts[1], parts[2], parts.length > 3 ? Dart.fromJson(parts[3]) : null);
                    break;
                case "send":
                    // Splitting in three keeps everything after the channel, spaces included, as
                    // the message text.
                    dart.send(parts[1], line.split("\\s+", 3)[2]);
                    break;
                case "listen":
                    dart.listen(parts[1]);
                    break;
                case "publish":
                    conn.publish(parts[1], new JSONObject(line.split("\\s+", 3)[2]));
                    print("published " + parts[1]);
                    break;
                case "push":
                    String items = line.split("\\s+", 3)[2];
                    // Accepts one object or an array; a single object is wrapped into a
                    // one-element array.
                    conn.push(Long.parseLong(parts[1]), items.startsWith("[") ? new JSONArray(items)
                            : new JSONArray().put(new JSONObject(items)), true);
                    print("pushed " + parts[1]);
                    break;
                case "upgrade":
                    // Everything after the command is the upgrade's JSON.
                    offerUpgrade(new JSONObject(line.split("\\s+", 2)[1]));
                    print("upgrade-published");
                    break;
                case "wait":
                    Dart.waitFor(Long.parseLong(parts[1]));
                    break;
                case "shake":
                    // Without a length, 600 ms of samples are sent.
                    shake(parts.length > 1 ? Long.parseLong(parts[1]) : 600);
                    print("shaken");
                    // Idles the looper once so work the listeners posted runs.
                    Dart.waitFor(0);
                    break;
                case "start":
                    String[] start = line.split("\\s+", 3);
                    // Takes a component name and optional extras JSON; without extras an empty
                    // object is used.
                    start(start[1], start.length > 2 ? new JSONObject(start[2]) : new JSONObject());
                    break;
                default:
                    // Unknown commands are printed, not fatal, and the script goes on.
                    print("unknown command: " + line);
            }
            // Runs after every line, unknown commands included.
            runStartedServices();
            printStartedActivities();
        }
    }

    /** Android runs the services that the app started (Robolectric only records them). */
    private static void runStartedServices() throws Exception {
        Intent intent;
        // Drains every recorded start; intents without a component are skipped.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() != null) {
                Class<?> cls = Class.forName(intent.getComponent().getClassName());
                // Creates the service and delivers one start command with flags 0 and start id 1,
                // as Android would.
                Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1);
                // Lets each service's main-thread work run before the next one starts.
                Dart.waitFor(0);
            }
        }
    }

    /**
     * Activities the app asked Android to start (WeChat's answer, for one): printed as
     * `app-start {"component":...,"extras":{...}}`; a `start` line plays them.
     */
    private void printStartedActivities() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            JSONObject extras = new JSONObject();
            Bundle bundle = intent.getExtras();
            // An intent without extras prints an empty extras object.
            for (String key : bundle == null ? Collections.<String>emptySet() : bundle.keySet()) {
                extras.put(key, JSONObject.wrap(bundle.get(key)));
            }
            // The printed class name and extras fit a later start line.
            print("app-start " + new JSONObject().put("component", intent.getComponent().getClassName())
                    .put("extras", extras));
        }
    }

    /** ${name}: the value of name in the latest printed JSON object that holds that key. */
    private String substitute(String line) {
        Matcher m = VARIABLE.matcher(line);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Object value = null;
            for (int i = printed.size() - 1; i >= 0 && value == null; i--) {
                String p = printed.get(i);
                for (int at = p.indexOf('{'); at >= 0 && value == null; at = p.indexOf('{', at + 1)) {
                    try {
                        value = find(new JSONObject(p.substring(at)), m.group(1));
                    } catch (Exception ignored) {
                        // not a JSON object from here
                    }
                }
            }
            // If nothing matches, value stays null and the text null is inserted; quoteReplacement
            // keeps $ and \ in values literal.
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(value)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * The key at this level wins; otherwise nested objects are searched depth-first in key order,
     * and arrays are not searched.
     */
    private static Object find(JSONObject o, String key) {
        if (o.has(key)) {
            return o.opt(key);
        }
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            Object v = o.opt(it.next());
            Object found = v instanceof JSONObject ? find((JSONObject) v, key) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Starts an activity, service or receiver of the manifest with those extras, as Android would. */
    private void start(String name, JSONObject extras) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A leading dot gets the package prefixed, so ".Foo" becomes the package name followed by
        // ".Foo".
        String className = name.startsWith(".") ? context.getPackageName() + name : name;
        ComponentName component = new ComponentName(context.getPackageName(), className);
        Intent intent = new Intent().setComponent(component);
        for (Iterator<String> it = extras.keys(); it.hasNext(); ) {
            String key = it.next();
            Object v = extras.get(key);
            // Integers, longs, doubles and booleans keep their type; strings, objects and arrays
            // are put as their text.
            if (v instanceof Integer) {
                intent.putExtra(key, (Integer) v);
            } else if (v instanceof Long) {
                intent.putExtra(key, (Long) v);
            } else if (v instanceof Double) {
                intent.putExtra(key, (Double) v);
            } else if (v instanceof Boolean) {
                intent.putExtra(key, (Boolean) v);
            } else {
                intent.putExtra(key, v.toString());
            }
        }
        PackageManager pm = context.getPackageManager();
        // The class is loaded before the manifest checks, so a name with no class throws
        // ClassNotFoundException instead of printing the not-in-manifest line.
        Class<?> cls = Class.forName(className);
        // Tries activity, then service, then receiver; the first that the package manager knows
        // decides how it is started.
        if (has(() -> pm.getActivityInfo(component, 0))) {
            // setup() drives the activity through creation to resumed.
            Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup();
        } else if (has(() -> pm.getServiceInfo(component, 0))) {
            Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1);
        } else if (has(() -> pm.getReceiverInfo(component, 0))) {
            ((BroadcastReceiver) cls.getDeclaredConstructor().newInstance()).onReceive(context, intent);
        } else {
            // Nothing is started, and no "started" line is printed.
            print("start: not in the manifest: " + className);
            return;
        }
        print("started " + className);
        // Lets the started component's main-thread work run once.
        Dart.waitFor(0);
    }

    /** The device's accelerometer: Robolectric's sensor manager has none until one is added. */
    public static void addAccelerometer() {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Adds the sensor only when none exists, so repeated calls keep a single accelerometer.
        if (sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        }
    }

    /** What a phone has and Robolectric's device lacks: a ready SIM with a number, memory and storage. */
    private static void givePhone() {
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM is reported as ready, with an operator name and a line number.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperatorName("China Mobile");
        shadowOf(telephony).setLine1Number("13812345678");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4 << 30 is 4 GiB in total; 3 << 29 is 1.5 GiB available.
        memory.totalMem = 4L << 30;
        memory.availMem = 3L << 29;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // 32 GiB in 4096-byte blocks, 12 GiB of them free to apps
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8 << 20, 3 << 20, 3 << 20);
    }

    /** The upgrade service publishes an upgrade (UpgradeInfo's fields): later checks offer it. */
    private static void offerUpgrade(JSONObject json) {
        UpgradeInfo info = new UpgradeInfo();
        // Missing string fields become null and missing numbers 0.
        info.title = json.optString("title", null);
        info.newFeature = json.optString("newFeature", null);
        info.versionCode = json.optInt("versionCode");
        info.versionName = json.optString("versionName", null);
        info.apkUrl = json.optString("apkUrl", null);
        info.fileSize = json.optLong("fileSize");
        info.upgradeType = json.optInt("upgradeType");
        Beta.offerUpgrade(info);
    }

    /**
     * Static so timestamps keep rising across shakes; each sample adds 10 ms in nanoseconds.
     */
    private static long sensorClock = 1_000_000_000L;

    /** Feeds the accelerometer's listeners ms of samples, one each 10 ms, of about 2 g as a shake gives. */
    public static void shake(long ms) {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // One sample at each of t = 0, 10, … ms, so 600 gives 61 samples.
        for (long t = 0; t <= ms; t += 10) {
            // x flips between +18 and -18 each sample; with y 2 and z 9.8 the magnitude is about
            // 20.6 m/s², about 2 g.
            float x = (t / 10) % 2 == 0 ? 18f : -18f;
            sensorClock += 10_000_000L;
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensor).setValues(new float[]{x, 2f, 9.8f}).setTimestamp(sensorClock).build());
        }
    }

    /**
     * Lets has() take package-manager lookups that throw NameNotFoundException.
     */
    private interface Lookup {
        Object get() throws PackageManager.NameNotFoundException;
    }

    /**
     * True when the lookup returns a result; NameNotFoundException counts as absent.
     */
    private static boolean has(Lookup lookup) {
        try {
            return lookup.get() != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
