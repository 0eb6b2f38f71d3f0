package ru.dalvetix.smsautomator;

import static org.robolectric.Shadows.shadowOf;

import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import com.android.providers.contacts.ContactsProvider;
import com.android.providers.telephony.SmsProvider;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import ru.dalvetix.smsautomator.scheduler.MasterReminderScheduler;

/** What the tests share: the host's setup, work off the main thread, and waiting for Rx work. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * The scheduler is a process-wide singleton that SmsApp only creates once, while Robolectric
     * makes a new SmsApp for each test: bind it to this test's app.
     */
    public static void bindSchedulerToThisApp() throws Exception {
        Field instance = MasterReminderScheduler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MasterReminderScheduler.initInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * The phone's SMS service, which SmsManager.divideMessage asks for the subscription; Robolectric
     * has none. Sending itself is ShadowSmsManager's.
     */
    public static void provideSmsService() {
        Binder binder = new Binder();
        ISms service = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[]{ISms.class},
                (proxy, method, args) -> method.getReturnType() == IBinder.class ? binder
                        : method.getReturnType() == int.class ? 1
                        : method.getReturnType() == boolean.class ? false : null);
        ShadowServiceManager.addBinderService("isms", ISms.class, service);
    }

    public static void registerPhoneProviders() {
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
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
}
