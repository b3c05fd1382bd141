package com.quanomex.Quanomex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Starts the app from its launcher under Robolectric, against the replacement server, and prints what the front
 * screen shows. With -Dphone=... -Dpassword=... (and -Drole=guider) it logs in from the login screen and prints
 * the screen that follows. Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(AppRunner.class)
public class AppStart {

    @Test
    public void start() {
        Activity launcher = Screens.launch();
        Activity front = launcher;
        if (launcher.isFinishing()) {
            front = Screens.next(launcher);
        }
        print(front);
        String phone = System.getProperty("phone");
        if (phone != null) {
            if ("guider".equals(System.getProperty("role"))) {
                front.findViewById(R.id.login_role_guider).performClick();
            }
            ((EditText) front.findViewById(R.id.login_account)).setText(phone);
            ((EditText) front.findViewById(R.id.login_password)).setText(System.getProperty("password", ""));
            front.findViewById(R.id.login_submit).performClick();
            Activity from = front;
            Screens.await(() -> from.isFinishing() || shadowOf(from).peekNextStartedActivity() != null
                    || org.robolectric.shadows.ShadowToast.getLatestToast() != null);
            if (shadowOf(from).peekNextStartedActivity() != null) {
                print(Screens.next(from));
            } else {
                System.out.println("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + ": " + text.getText()
                    + (text.getText().length() == 0 && text.getHint() != null ? "(" + text.getHint() + ")" : ""));
        } else if (view instanceof ImageView && view.isClickable()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + " (button)");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
