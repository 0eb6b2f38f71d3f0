/*
 * Base activity that runs RxJava work on the io scheduler, hands results to the main thread, and
 * disposes every subscription when the activity is destroyed. All three subscribe overloads route
 * errors to onError, which shows a toast unless the activity is finishing or the error is an empty
 * Room result. The click helpers wrap one listener in a single DelayedClickListener that all the
 * given views share.
 */
package ru.dalvetix.smsautomator.ui.utils;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.room.rxjava3.EmptyResultSetException;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;

public class RxPoweredActivity extends AppCompatActivity {

    /**
     * Entries are never removed; each one is disposed once, in onDestroy.
     */
    private ArrayList<Disposable> disposables = new ArrayList<>();

    public void subscribe(Completable observable, Action action) {
        // subscribeOn moves the upstream work to the io pool, while observeOn delivers the action
        // and onError on the main thread, so they can touch views.
        disposables.add(observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(action, this::onError));
    }

    public <T> void subscribe(Flowable<T> observable, Consumer<T> consumer) {
        disposables.add(observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(consumer, this::onError));
    }

    public <T> void subscribe(Single<T> observable, Consumer<T> consumer) {
        disposables.add(observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(consumer, this::onError));
    }


    public void onClick(View.OnClickListener listener, View... views) {
        DelayedClickListener clickListener = new DelayedClickListener(listener);
        for (View view : views) {
            view.setOnClickListener(clickListener);
        }
    }

    public void onClick(View.OnClickListener listener, int... views) {
        DelayedClickListener clickListener = new DelayedClickListener(listener);
        for (int id : views) {
            // Ids are looked up in the current content view, so this must be called after
            // setContentView.
            findViewById(id).setOnClickListener(clickListener);
        }
    }

    protected void onError(Throwable ex) {
        // EmptyResultSetException, which Room raises when a Single query finds no row, is ignored
        // without a toast.
        if (!isFinishing() && !(ex instanceof EmptyResultSetException)) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
        // Disposing before calling super stops callbacks from reaching a destroyed activity.
        super.onDestroy();
    }

}
