package ru.dalvetix.smsautomator;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.SmsManager;

import com.android.providers.contacts.ContactsProvider;
import com.android.providers.telephony.SmsProvider;

import com.android.internal.telephony.ISms;

import androidx.core.app.JobIntentService;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import ru.dalvetix.smsautomator.scheduler.MasterReminderScheduler;
import ru.dalvetix.smsscheduling.model.ContactData;

/** What the tests share: the host's setup, work off the main thread, and waiting for Rx work. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * The phone as each test needs it. Singletons live as long as the process, while Robolectric
     * makes a new SmsApp for each test: the scheduler and JobIntentService's enqueuers are bound to
     * this test's app again, and the shared SmsManager forgets earlier sends. The phone's SMS
     * service, which SmsManager.divideMessage asks for the subscription, stands in for the one
     * Robolectric lacks (sending itself is ShadowSmsManager's), and the stand-in SMS and contacts
     * providers are registered.
     */
    public static void setUpPhone() throws Exception {
        Field instance = MasterReminderScheduler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MasterReminderScheduler.initInstance(RuntimeEnvironment.getApplication());
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();

        Binder binder = new Binder();
        ISms service = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[]{ISms.class},
                (proxy, method, args) -> method.getReturnType() == IBinder.class ? binder
                        : method.getReturnType() == int.class ? 1
                        : method.getReturnType() == boolean.class ? false : null);
        ShadowServiceManager.addBinderService("isms", ISms.class, service);

        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
    }

    /**
     * What the radio's "sent" PendingIntent of the last SMS delivers, with that result code. On a
     * phone a PendingIntent keeps a copy of its Intent; Robolectric keeps the Intent itself, which
     * SmsSender goes on to turn into its "delivered" Intent, so the broadcast is rebuilt here.
     */
    public static void radioReportsSent(int resultCode) {
        PendingIntent sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent();
        Intent intent = new Intent(shadowOf(sent).getSavedIntent()).setAction("SmsChatActivity.SMS_SENT");
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(intent, null, null, null, resultCode, null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs on a worker thread, as binder calls and Room's blocking queries must. */
    public static <T> T offMain(Callable<T> work) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                result.set(work.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        thread.start();
        thread.join(10000);
        if (error.get() != null) throw error.get();
        return result.get();
    }

    /** Lets background work and the main looper run until the condition holds (at most 10 s). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in time");
    }

    /** A contact as the other app hands it over through setContacts. */
    public static ContactData contact(String sourceId, String name, String phone) {
        ContactData c = new ContactData();
        c.sourceId = sourceId;
        c.name = name;
        c.phone = phone;
        return c;
    }
}
