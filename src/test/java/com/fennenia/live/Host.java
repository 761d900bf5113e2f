package com.fennenia.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import com.fennenia.live.utils.BuyAlertDialog;
import com.fennenia.live.utils.Singleton;

import standin.StandInServer;

/**
 * The host's part that Robolectric leaves to its caller, shared by the tests and the start: the
 * stand-in servers, the permissions, MediaPlayer's media info, the services that the app starts
 * and binds, GPS fixes, and time.
 */
public final class Host {
    /**
     * One controller per service class. A class is present from its creation until followServices
     * destroys it.
     */
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /** The services that the app asked to stop while a screen still binds them. */
    private static final Set<Class<?>> stopping = new HashSet<>();
    private static final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();
    /** Each screen that another one opened, and the one it returns to. */
    private static final Map<Activity, Activity> openers = new HashMap<>();
    /** The names of the raw clips that MediaPlayer was given to play, oldest first. */
    public static final List<String> played = new CopyOnWriteArrayList<>();

    /** Something that a test waits for; it may fail on the way. */
    public interface Condition {
        boolean holds() throws Exception;
    }

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The stand-in servers that prepare started. */
    public static StandInServer servers;

    /** Starts the stand-in servers and readies the device; returns the servers. */
    public static StandInServer prepare() throws Exception {
        // All the static state below outlives a test, so it is reset here before each one.
        servers = StandInServer.start();
        Application app = app();
        // Every permission the manifest requests is granted, so the app's permission checks pass.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        played.clear();
        // Each clip reports 500 ms of media and no preparation delay. Its raw resource name is
        // recorded as it is set.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(clipName(ReflectionHelpers.getField(source, "dataSource")));
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        services.clear();
        stopping.clear();
        screens.clear();
        openers.clear();
        // As on a device, unbinding does not call onServiceDisconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // Both bound services get a binder that creates the service on the first bind that reaches
        // it.
        for (Class<? extends Service> bound : List.of(ScoutCountService.class, GetLiveDataServie.class)) {
            // A bind reaches the service that the host creates for it, as BIND_AUTO_CREATE does.
            Binder binder = new Binder() {
                @Override
                public IInterface queryLocalInterface(String descriptor) {
                    return service(bound).onBind(new Intent()).queryLocalInterface(descriptor);
                }
            };
            ComponentName name = new ComponentName(app, bound);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, bound), name, binder);
            // The bind lookup matches the whole intent, so the same intent with a package set is
            // registered too.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(app, bound).setPackage("com.android.vending"), name, binder);
        }
        return servers;
    }

    /** The name of the raw resource that MediaPlayer was given (android.resource://package/id). */
    private static String clipName(String source) {
        // Only the trailing number of the source is read, as in .../42 giving the entry name of
        // resource 42. A source without one throws NumberFormatException.
        return app().getResources().getResourceEntryName(Integer.parseInt(source.substring(source.lastIndexOf('/') + 1)));
    }

    /**
     * A registered device's road view (device id 7), after what the splash screen does before it
     * (the band SDK's objects, with no vibration pending), once the licence reply has shown its buy
     * dialog.
     */
    public static RoadViewActivity openRoadView() throws Exception {
        prepare();
        // The device id is stored before the screen starts, since it is what marks the device as
        // registered.
        app().getSharedPreferences("PREF_REGISTRATION", 0).edit().putInt("device_id", 7).commit();
        Singleton.getInstance().connection(app());
        Singleton.getInstance().onDismissBackground();
        RoadViewActivity road = launch(RoadViewActivity.class, new Intent(app(), RoadViewActivity.class));
        await(() -> ShadowDialog.getLatestDialog() instanceof BuyAlertDialog);
        return road;
    }

    /** The same road view once the free version is chosen in its buy dialog. */
    public static RoadViewActivity openFreeRoadView() throws Exception {
        RoadViewActivity road = openRoadView();
        Dialog buy = ShadowDialog.getLatestDialog();
        buy.findViewById(R.id.free_button).performClick();
        buy.findViewById(R.id.free_continue).performClick();
        await(() -> !buy.isShowing());
        // Cleared so that a test sees only the clips played after the free choice.
        played.clear();
        return road;
    }

    /** Creates, starts and resumes a screen. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.put(controller.get(), controller);
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> controller(T screen) {
        return (ActivityController<T>) screens.get(screen);
    }

    /**
     * Waits for the next screen of the app that is started, opens it over the current one (which
     * pauses, then stops, and is destroyed if it finished) and returns it.
     */
    @SuppressWarnings("unchecked")
    public static Activity next(Activity current) throws Exception {
        // An array, so the condition lambda can hand the intent out. Intents without a component
        // are not the app's screens and are passed over.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null
                && started[0].getComponent() != null);
        ActivityController<? extends Activity> previous = screens.get(current);
        if (previous != null) {
            // As on a device, the old screen pauses and its service requests run before the new
            // one starts. It stops only after the new screen is up.
            previous.pause();
            followServices();
        }
        Activity next = launch((Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName()), started[0]);
        openers.put(next, current);
        if (previous != null) {
            previous.stop();
            if (current.isFinishing()) {
                previous.destroy();
                screens.remove(current);
            }
        }
        return next;
    }

    /**
     * Once a screen has finished, returns to the one that opened it, handing it the result, and
     * returns that screen.
     */
    public static Activity back(Activity finished) throws Exception {
        await(finished::isFinishing);
        Activity opener = openers.remove(finished);
        ActivityController<? extends Activity> controller = screens.remove(finished);
        controller.pause();
        followServices();
        shadowOf(opener).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // The opener comes back before the finished screen stops and is destroyed, the order a
        // device uses.
        screens.get(opener).restart().start().resume();
        controller.stop().destroy();
        settle();
        return opener;
    }

    /** Recreates a screen, as a rotation does, with its saved state; returns the new instance. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T screen) throws Exception {
        ActivityController<T> controller = (ActivityController<T>) screens.remove(screen);
        Activity opener = openers.remove(screen);
        // The controller stays the same but get() now returns the new instance, so both maps are
        // keyed again.
        controller.recreate();
        T again = controller.get();
        screens.put(again, controller);
        openers.put(again, opener);
        settle();
        return again;
    }

    /** The running instance of a service, created when first needed. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type);
        if (controller == null) {
            // Registered before create(), which runs the main looper, so that a pending bind finds it.
            controller = Robolectric.buildService(type);
            services.put(type, controller);
            controller.create();
        }
        return (T) controller.get();
    }

    public static boolean isRunning(Class<? extends Service> type) {
        return services.containsKey(type);
    }

    /**
     * Follows the service requests as a device does: those queued now, their starts then their
     * stops, and then those that the services made on the way, in the same order, until none is
     * left. A stopped service that a screen still binds is destroyed when its last bind goes.
     */
    @SuppressWarnings("unchecked")
    public static void followServices() throws Exception {
        while (true) {
            List<Intent> starts = new ArrayList<>();
            List<Intent> stops = new ArrayList<>();
            Intent intent;
            // Everything queued so far is drained first, so one round sees its starts before its
            // stops.
            while ((intent = shadowOf(app()).getNextStartedService()) != null) {
                starts.add(intent);
            }
            while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
                stops.add(intent);
            }
            for (Intent start : starts) {
                if (start.getComponent() == null) {
                    continue; // not one of the app's services
                }
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(start.getComponent().getClassName());
                // A new start cancels a stop still waiting for an unbind.
                stopping.remove(type);
                // Each start is delivered with flags 0 and start id 1.
                service(type).onStartCommand(start, 0, 1);
            }
            for (Intent stop : stops) {
                stopping.add(Class.forName(stop.getComponent().getClassName()));
            }
            // bound() reads Robolectric internals, so it runs only when a stop is pending.
            Set<String> bound = stopping.isEmpty() ? Set.of() : bound();
            for (Iterator<Class<?>> it = stopping.iterator(); it.hasNext(); ) {
                Class<?> type = it.next();
                // A stopped service still bound stays in stopping and is destroyed by a later
                // call, once unbound. A stop for a service never created finds no controller.
                if (!bound.contains(type.getName())) {
                    it.remove();
                    ServiceController<? extends Service> controller = services.remove(type);
                    if (controller != null) {
                        controller.destroy();
                    }
                }
            }
            // Ends only when a round finds nothing queued, since a started service may queue more
            // requests.
            if (starts.isEmpty() && stops.isEmpty()) {
                return;
            }
        }
    }

    /** The class names of the services that a connection binds now. */
    private static Set<String> bound() {
        Map<ServiceConnection, Object> binds = ReflectionHelpers.getField(shadowOf(ShadowInstrumentation.getInstrumentation()),
                "serviceConnectionDataForServiceConnection");
        Set<String> names = new HashSet<>();
        for (ServiceConnection connection : shadowOf(app()).getBoundServiceConnections()) {
            Object data = binds.get(connection);
            // A connection with no recorded bind data is left out.
            ComponentName name = data == null ? null : ReflectionHelpers.getField(data, "componentNameForBindService");
            if (name != null) {
                names.add(name.getClassName());
            }
        }
        return names;
    }

    /** Runs the main looper until the app's background tasks have finished and posted their results. */
    public static void settle() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Capped at 30 s of wall time. On timeout it returns without failing.
        long end = System.currentTimeMillis() + 30000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            followServices();
            // Gives the pool's threads time to pick up queued work before the counts are read.
            Thread.sleep(5);
        } while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end);
        // One more pass delivers what the last task posted after the pool emptied.
        shadowOf(Looper.getMainLooper()).idle();
        followServices();
    }

    /**
     * Lets time pass on the main looper, a second at a time, letting the background tasks finish.
     * Returns true, so that a wait can let time pass while it checks.
     */
    public static boolean run(long millis) throws Exception {
        long end = SystemClock.uptimeMillis() + millis;
        do {
            // Steps of at most one second, never negative. For example, run(2500) idles 1000,
            // 1000, then 500 ms, settling after each.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(1000, Math.max(0, end - SystemClock.uptimeMillis()))));
            settle();
        } while (SystemClock.uptimeMillis() < end);
        return true;
    }

    /** Runs the main looper until the condition holds; background tasks post their results to it. */
    public static void await(Condition condition) throws Exception {
        // Capped at 20 s of wall time, then fails with "timed out". The condition is checked after
        // each idle, so it may itself let time pass.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            followServices();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    public static void tap(Activity screen, String label) throws Exception {
        tap(screen.getWindow().getDecorView(), label);
    }

    /** Taps the shown view labelled with the text, as a user does: its click listener or layout handler runs. */
    public static void tap(View root, String label) throws Exception {
        View view = find(root, label);
        if (view == null) {
            throw new AssertionError("nothing labelled " + label);
        }
        view.performClick();
        settle();
    }

    private static View find(View view, String label) {
        // A hidden view hides its whole subtree. The first match in child order wins.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            // A label inside a clickable row stands for the row.
            View target = view;
            // Climbs to the nearest clickable ancestor. If none is clickable, the topmost view
            // reached is returned.
            while (!target.isClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            return target;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A fix from the GPS and the network provider: speed in m/s, bearing in degrees. */
    public static void fix(double latitude, double longitude, float speed, float bearing) throws Exception {
        LocationManager manager = (LocationManager) app().getSystemService(Application.LOCATION_SERVICE);
        // The same fix goes to both providers, so a listener on either receives it. Each is
        // stamped with the current wall and elapsed times.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setSpeed(speed);
            location.setBearing(bearing);
            // A 5 m accuracy.
            location.setAccuracy(5);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(location);
        }
        settle();
    }
}
