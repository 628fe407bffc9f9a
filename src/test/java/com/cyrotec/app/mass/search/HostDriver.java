/*
 * Drives plug-in activities the way the host app would, keeping its own back stack. screens and
 * startedBy are pushed and popped together, so the intent that started each screen sits at the
 * same depth and can be passed to receiveResult when that screen finishes. Every action ends in
 * settle. settle idles the main looper in 200 ms steps, and after each step it opens started
 * activities of the app's own package, records other started intents as host pages, and unwinds
 * finished screens. The bottom screen's result goes to resultCode and result.
 */
package com.cyrotec.app.mass.search;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrotec.app.mass.pluginConnector.StandInServer;
import com.cyrotec.app.mass.search.manager.SearchHistoryManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host app under Robolectric: opens the plug-in's screens by their intents, types and
 * taps as a person would, runs the main looper, opens the plug-in screens that a screen starts,
 * hands results back down the stack, and records the host pages and the result the plug-in gives.
 */
public class HostDriver {
    /**
     * The head of the deque is the top screen, and push and peek work there.
     */
    private final Deque<Activity> screens = new ArrayDeque<>();
    /**
     * Mirrors screens entry for entry: each element is the intent that started the screen at the
     * same depth.
     */
    private final Deque<Intent> startedBy = new ArrayDeque<>();
    /** Host pages the plug-in opened, in order. */
    public final List<Intent> hostPages = new ArrayList<>();
    /** What the first screen handed back to the host when it finished; null while it is open. */
    public Integer resultCode;
    /**
     * Can stay null even when resultCode is set, if the screen set only a code.
     */
    public Intent result;

    /** Starts the stand-in server on a free port and points the API setting at it. */
    public static StandInServer startServer() throws Exception {
        // Port 0 asks for a free port. baseUrl is read after start, so the property carries the
        // port actually chosen.
        StandInServer server = StandInServer.start(0);
        System.setProperty("ymt.api.base", server.baseUrl());
        return server;
    }

    /**
     * The plug-in's singletons keep the application they were made with; Robolectric makes a new
     * one for each test, so each test starts them again.
     */
    public static void resetPluginSingletons() throws Exception {
        // The constructor is fetched by reflection and made accessible, so this works whatever its
        // visibility. A fresh SearchPrefrences replaces the one bound to the previous test's
        // application.
        Constructor<SearchPrefrences> constructor = SearchPrefrences.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        setStatic(SearchPrefrences.class, "instance", constructor.newInstance());
        setStatic(SearchHistoryManager.class, "instance", null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is missing, which fails setup
        // instead of leaving the old singleton in place. A null target makes set write the static
        // field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public Activity open(Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible before
        // it is pushed. The intent must be explicit, because the class is loaded from its
        // component name.
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        screens.push(activity);
        startedBy.push(intent);
        // Settling can open further screens or finish this one, so the returned activity may no
        // longer be on top.
        settle();
        return activity;
    }

    public Activity top() {
        return screens.peek();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Types into the first search field the top screen shows. */
    public void type(String text) {
        ((EditText) find(top().getWindow().getDecorView(), EditText.class, null)).setText(text);
        // setText fires the field's TextWatchers, and settling then runs whatever they posted to
        // the main looper.
        settle();
    }

    /** Taps the shown view with this text: its own click, or its row's click in a list. */
    public boolean tap(String text) {
        // Only visible views are searched, depth first, and the text must match exactly, so "苹果"
        // never matches "苹果梨".
        View view = screens.isEmpty() ? null : find(top().getWindow().getDecorView(), TextView.class, text);
        if (view == null) {
            return false;
        }
        View row = view;
        // Climbs to the nearest ancestor that has its own click listener, but stops below an
        // AdapterView so that a list row is clicked rather than the list.
        while (!row.hasOnClickListeners() && row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        // A row inside an AdapterView goes through performItemClick with its position and id,
        // which is what the list's OnItemClickListener gets. Everything else, including a text
        // with no clickable ancestor, gets performClick.
        if (!row.hasOnClickListeners() && row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            row.performClick();
        }
        settle();
        return true;
    }

    /** Runs the main looper (and the work the plug-in started off it) for a while. */
    public void settle() {
        // A condition that is never true runs all 25 rounds: 25 × 200 ms = 5 s of looper time,
        // plus 25 × 20 ms = 0.5 s of real sleep.
        until(() -> false, 25);
    }

    /** Runs the main looper until the condition holds, for about five seconds at most. */
    public boolean until(BooleanSupplier condition) {
        // 250 rounds give about 50 s of looper time and 5 s of real sleep, and the loop returns as
        // soon as the condition holds.
        return until(condition, 250);
    }

    private boolean until(BooleanSupplier condition, int rounds) {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // getNextStartedActivity hands over one intent per round, so a burst of starts takes
            // several rounds to drain.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                // Intents for the app's own package are plug-in screens and are opened on this
                // stack. Implicit intents and other packages become host pages.
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    open(next);
                } else {
                    hostPages.add(next);
                }
            }
            // Pops every finished screen from the top down in one round. A finished screen that
            // lies under a live one waits until it reaches the top.
            while (!screens.isEmpty() && screens.peek().isFinishing()) {
                returnFrom(screens.pop(), startedBy.pop());
            }
            // The condition is checked after launching and unwinding, so it can look at the new
            // top screen or at the result.
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The real sleep gives work running off the main looper time to post back.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    private void returnFrom(Activity finished, Intent intent) {
        // A screen that finished without setResult gives RESULT_CANCELED here, as the
        // level-one-hall test expects.
        int code = shadowOf(finished).getResultCode();
        Intent data = shadowOf(finished).getResultIntent();
        // An empty stack means the bottom screen finished, so its result is what the host
        // receives.
        if (screens.isEmpty()) {
            resultCode = code;
            result = data;
        } else {
            // Robolectric finds the request code the screen below used from the intent that
            // started the finished screen, and delivers the result to that screen's
            // onActivityResult.
            shadowOf(screens.peek()).receiveResult(intent, code, data);
        }
    }

    /** The i-th host page's path and query, decoded, e.g. "/supply_hall?keyword=梨". */
    public String page(int i) {
        Uri uri = hostPages.get(i).getData();
        // Path and query are joined while still encoded and then decoded once, so both come out
        // readable, with scheme and host dropped.
        return Uri.decode(uri.getEncodedPath() + "?" + uri.getEncodedQuery());
    }

    /** The texts the top screen shows, in layout order. */
    public List<String> shownTexts() {
        return screens.isEmpty() ? new ArrayList<>() : shownTexts(top().getWindow().getDecorView(), new ArrayList<>());
    }

    /**
     * Depth-first and pre-order: an INVISIBLE or GONE view hides its whole subtree, and the first
     * match in child order wins. A non-null text is cast to TextView, so it only suits TextView
     * types.
     */
    public static <T extends View> T find(View view, Class<T> type, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> shownTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are skipped and line breaks become spaces, so each shown text is one entry.
        // EditText extends TextView, so typed text is listed too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }
}
