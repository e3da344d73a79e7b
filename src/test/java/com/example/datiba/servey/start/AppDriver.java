package com.example.datiba.servey.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the phone's part, and no more. Robolectric creates the manifest's Application, the
 * stand-in servers of stubs/ run on free loopback ports and the app is pointed at them by its own
 * settings, then the app's launcher activity (or -Dactivity=<class> with -Dextras=k=v,...) starts. The
 * steps of -Dsteps run in order, separated by ';':
 *   tap:<view id name>   tap:text=<visible text>   touch:<view id name>   type:<view id name>=<text>
 *   tap:<list view id name>#<item position>   select:<spinner id name>=<item position>   photo:<file name>
 *   back   wait:<ms>   start:<activity class> (the phone's launcher starting it again, on top)
 *   sms:<view id name>=<phone> (types the code of the last SMS the survey stand-in sent to that phone)
 * (touch: a finger down and up on the view, for views that wait for touches rather than clicks;
 * a view id name may also be the number of a view whose id is set in code, as the screen text shows
 * it; photo: a picture taken with the phone, saved in its Pictures folder)
 * The phone's camera, gallery and crop apps answer the app's intents for them (outsideApp).
 * After each step the visible screen is printed as text and saved as target/screens/NN.png.
 * Run it with the README's start command (not part of the test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppDriver {

    /** Stand-in servers, started when they are in the build: class, and the static start method. */
    static final String[] STAND_INS = {"standin.survey.SurveyServerForApp", "standin.saga.SagaServerForApp"};

    /** The app's launcher; the CDN engine demo is the manifest's second one. */
    static final String LAUNCHER = "com.example.datiba.servey.LaunchActivity";

    private final Deque<Entry> stack = new ArrayDeque<>();
    private final File screens = new File(System.getProperty("screens", "target/screens"));
    private int shot;
    private String lastToast;

    static class Entry {
        ActivityController<? extends Activity> controller;
        Intent intent;
        int requestCode = -1;
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a phone whose shared storage (pictures, recordings) is mounted
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // a phone that binds the app's own services for real (created, their onBind's binder handed on)
        System.setProperty("robolectric.bindRealServices", "true");
        for (String standIn : STAND_INS) {
            try {
                Method start = Class.forName(standIn).getMethod("startForApp", Application.class);
                System.out.println("stand-in: " + start.invoke(null, app));
            } catch (ClassNotFoundException e) {
                System.out.println("stand-in not in the build yet: " + standIn);
            }
        }
        Phone.setUp();
        Intent first = new Intent().setClassName(app, System.getProperty("activity", LAUNCHER));
        for (String extra : System.getProperty("extras", "").split(",")) {
            if (extra.contains("=")) {
                first.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
            }
        }
        start(first, -1);
        show("start " + first.getComponent().getClassName());
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (!step.isEmpty()) {
                step(step);
                show(step);
            }
        }
        while (!stack.isEmpty()) {
            stack.pop().controller.pause().stop().destroy();
        }
    }

    private void step(String step) throws Exception {
        if (step.equals("back")) {
            top().onBackPressed();
        } else if (step.startsWith("wait:")) {
            idle(Long.parseLong(step.substring(5)));
            return;
        } else if (step.startsWith("tap:text=")) {
            View v = findByText(step.substring(9));
            tap(v);
        } else if (step.startsWith("start:")) {
            if (top() != null) {
                stack.peek().controller.pause().stop();
            }
            start(new Intent().setClassName(RuntimeEnvironment.getApplication(), step.substring(6)), -1);
        } else if (step.startsWith("touch:")) {
            View v = findById(step.substring(6));
            long now = android.os.SystemClock.uptimeMillis();
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        } else if (step.startsWith("photo:")) {
            File dir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            photo.eraseColor(0xFF4CAF50);
            try (FileOutputStream out = new FileOutputStream(new File(dir, step.substring(6)))) {
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } else if (step.startsWith("tap:") && step.contains("#")) {
            AdapterView<?> list = (AdapterView<?>) findById(step.substring(4, step.indexOf('#')));
            int pos = Integer.parseInt(step.substring(step.indexOf('#') + 1));
            list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
        } else if (step.startsWith("tap:")) {
            tap(findById(step.substring(4)));
        } else if (step.startsWith("sms:")) {
            String rest = step.substring(4);
            View v = findById(rest.substring(0, rest.indexOf('=')));
            ((TextView) v).setText(smsCode(rest.substring(rest.indexOf('=') + 1)));
        } else if (step.startsWith("select:")) {
            String rest = step.substring(7);
            ((AdapterView<?>) findById(rest.substring(0, rest.indexOf('=')))).setSelection(Integer.parseInt(rest.substring(rest.indexOf('=') + 1)));
        } else if (step.startsWith("type:")) {
            String rest = step.substring(5);
            View v = findById(rest.substring(0, rest.indexOf('=')));
            ((TextView) v).setText(rest.substring(rest.indexOf('=') + 1));
        } else {
            throw new IllegalArgumentException("unknown step: " + step);
        }
        idle(300);
    }

    /** The code of the last SMS sent to the phone: the survey stand-in keeps it in its data folder's db.json. */
    private static String smsCode(String phone) throws Exception {
        File db = new File(System.getProperty("survey.data", "target/survey-data"), "db.json");
        String text = new String(java.nio.file.Files.readAllBytes(db.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        return com.google.gson.JsonParser.parseString(text).getAsJsonObject().getAsJsonObject("sms")
                .getAsJsonObject(phone).get("code").getAsString();
    }

    private void tap(View v) {
        View target = v;
        while (target != null && !target.isClickable() && target.getParent() instanceof View) {
            if (target.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int pos = list.getPositionForView(target);
                list.performItemClick(target, pos, list.getItemIdAtPosition(pos));
                return;
            }
            target = (View) target.getParent();
        }
        (target != null && target.isClickable() ? target : v).performClick();
    }

    /** Lets time pass: the main looper runs what is due while background threads go on. */
    private void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            follow();
        }
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    /** Starts what the top activity started, and returns results of activities that finished. */
    private void follow() {
        Activity finished = null;
        for (boolean changed = true; changed; ) {
            changed = false;
            Activity top = top();
            if (top != null && top.isFinishing()) {
                finished = top;
                Entry done = stack.pop();
                ShadowActivity s = shadowOf(top);
                done.controller.pause().stop().destroy();
                if (!stack.isEmpty()) {
                    Entry below = stack.peek();
                    if (done.requestCode >= 0) {
                        shadowOf(below.controller.get()).receiveResult(done.intent, s.getResultCode(), s.getResultIntent());
                    }
                    below.controller.restart().resume();
                }
                changed = true;
                continue;
            }
            Intent next = null;
            int request = -1;
            // the list of starts is one for all activities: read it through the one that finished last
            // when none is left, so that the start is taken off both of its lists and runs once
            Activity source = top != null ? top : finished;
            if (source != null) {
                ShadowActivity.IntentForResult forResult = shadowOf(source).getNextStartedActivityForResult();
                if (forResult != null) {
                    next = forResult.intent;
                    request = forResult.requestCode;
                    // the same start is also on the application's list: take it off there too
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
            }
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null) {
                if (next.getComponent() == null) {
                    System.out.println("-- intent for another app: " + next);
                    Intent answer = request >= 0 && top != null ? outsideApp(next) : null;
                    if (answer != null) {
                        shadowOf(top).receiveResult(next, Activity.RESULT_OK, answer);
                    }
                } else {
                    if (top != null) {
                        stack.peek().controller.pause().stop();
                    }
                    start(next, request);
                }
                changed = true;
            }
        }
    }

    /**
     * The phone's camera, gallery and crop apps: the answer each hands back to the app, or null for
     * the intents of other apps (which get none). The camera writes its picture to the output that
     * the app named; the gallery hands back the newest picture of the Pictures folder; the crop
     * app hands back the middle square of its picture, scaled to outputX x outputY, as "data".
     */
    private static Intent outsideApp(Intent intent) {
        String action = String.valueOf(intent.getAction());
        File pictures = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        try {
            if (action.equals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE)) {
                android.net.Uri output = intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
                Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
                photo.eraseColor(0xFF2196F3);
                try (FileOutputStream out = new FileOutputStream(output.getPath())) {
                    photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                return new Intent();
            } else if (action.equals(Intent.ACTION_PICK) || action.equals(Intent.ACTION_GET_CONTENT)) {
                File newest = null;
                for (File f : pictures.listFiles() == null ? new File[0] : pictures.listFiles()) {
                    if (newest == null || f.lastModified() > newest.lastModified()) {
                        newest = f;
                    }
                }
                return newest == null ? null : new Intent().setData(android.net.Uri.fromFile(newest));
            } else if (action.equals("com.android.camera.action.CROP")) {
                Bitmap picture = android.graphics.BitmapFactory.decodeFile(intent.getData().getPath());
                int side = Math.min(picture.getWidth(), picture.getHeight());
                Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2, (picture.getHeight() - side) / 2, side, side);
                return new Intent().putExtra("data", Bitmap.createScaledBitmap(square,
                        intent.getIntExtra("outputX", side), intent.getIntExtra("outputY", side), true));
            }
        } catch (java.io.IOException e) {
            System.out.println("-- " + action + ": " + e);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) throws RuntimeException {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Entry e = new Entry();
            e.intent = intent;
            e.requestCode = requestCode;
            e.controller = Robolectric.buildActivity(cls, intent);
            stack.push(e);
            e.controller.setup();
        } catch (ClassNotFoundException ex) {
            System.out.println("-- activity not in the build: " + intent.getComponent().getClassName());
        }
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    private View findById(String name) {
        Application app = RuntimeEnvironment.getApplication();
        int id = name.matches("\\d+") ? Integer.parseInt(name)
                : app.getResources().getIdentifier(name, "id", app.getPackageName());
        for (View root : roots()) {
            View v = root.findViewById(id);
            if (v != null) {
                return v;
            }
        }
        throw new IllegalArgumentException("no view with id " + name + " on the screen");
    }

    private View findByText(String text) {
        for (View root : roots()) {
            View v = findByText(root, text);
            if (v != null) {
                return v;
            }
        }
        throw new IllegalArgumentException("no view with text " + text + " on the screen");
    }

    private View findByText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findByText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void show(String step) throws Exception {
        System.out.println("==== " + step + " -> " + (top() == null ? "(no screen)" : top().getClass().getName()));
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("  toast: " + toast);
            lastToast = toast;
        }
        List<View> roots = roots();
        for (View root : roots) {
            dump(root, "  ");
        }
        if (!roots.isEmpty()) {
            screens.mkdirs();
            View root = roots.get(0).getRootView();
            int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(screens, String.format("%02d.png", shot++));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  screenshot: " + png);
        }
    }

    private void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (v.getId() > 0) {
            try {
                id = v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                id = String.valueOf(v.getId());
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0
                || v instanceof EditText) {
            System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id)
                    + ": " + ((TextView) v).getText()
                    + (v instanceof EditText && ((TextView) v).getHint() != null ? " (hint: " + ((TextView) v).getHint() + ")" : ""));
        } else if (!id.isEmpty() && !(v instanceof ViewGroup)) {
            System.out.println(indent + v.getClass().getSimpleName() + " #" + id);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }
}
