/*
 * The start: runs the app in its host here, Robolectric. The manifest's SmsApp is created, the
 * stand-in SMS and contacts providers from stubs/ are registered, SmsMainActivity is launched from
 * its launcher intent and resumed, and what the screen shows is printed.
 * Run: mvn -B -q test -Dtest=StartApp
 */
package ru.dalvetix.smsautomator;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.providers.contacts.ContactsProvider;
import com.android.providers.telephony.SmsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.dalvetix.smsautomator.ui.SmsMainActivity;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its view tree is attached and laid out before it is read below.
        SmsMainActivity activity = Robolectric.buildActivity(SmsMainActivity.class, launcher).setup().get();
        // Runs any tasks that were posted to the main looper during startup, so the printout shows
        // the screen after they have run.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen: " + activity.getTitle());
        ViewPager pager = activity.findViewById(R.id.pager);
        // This needs the pager to have an adapter by now; otherwise getAdapter() returns null and
        // the loop throws.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            System.out.println("Tab: " + pager.getAdapter().getPageTitle(i) + (i == pager.getCurrentItem() ? " (shown)" : ""));
        }
        printTexts(activity.getWindow().getDecorView());
        // This gives the most recently created dialog, or null if there is none; it may already be
        // dismissed, so isShowing() is checked as well.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            // Both a negative and a positive button must exist, since getButton gives null for a
            // button the dialog lacks.
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage()
                    + " [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText()
                    + "] [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
        }
    }

    /**
     * Walks the view tree depth-first and prints each non-empty text, with parents printed before
     * their children.
     */
    private static void printTexts(View view) {
        // A view that is not shown, or that has no visible area on screen (such as a pager page
        // kept off-screen), is skipped along with its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
