package androidx.core.app;

/**
 * JobIntentService, except that a SecurityException thrown while taking the next piece of work
 * (the platform fault when the job was already finished) ends that work quietly instead of
 * crashing the process. It lies in androidx's package to override the package-private queue.
 */
public abstract class FixedJobIntentService extends JobIntentService {

    @Override
    GenericWorkItem dequeueWork() {
        try {
            return super.dequeueWork();
        } catch (SecurityException ignored) {
            return null;
        }
    }
}
