/*
 * Base for the main screen's fragments: each subclass names its layout and title, and onCreateView
 * inflates that layout and looks up its floating action button.
 */
package ru.dalvetix.smsautomator.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.dalvetix.smsautomator.R;
import ru.dalvetix.smsautomator.ui.utils.RxPoweredActivity;

public abstract class MainFragment extends Fragment {

    protected FloatingActionButton fab;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // container is dereferenced, so the fragment must be placed in a container view; fab is
        // null when the layout has no R.id.fab.
        View root = LayoutInflater.from(container.getContext()).inflate(getLayoutResource(), container, false);
        fab = root.findViewById(R.id.fab);
        return root;
    }

    public abstract int getFragmentTitle();

    public abstract int getLayoutResource();

    protected RxPoweredActivity getHostActivity() {
        // The cast requires the host to be an RxPoweredActivity.
        return (RxPoweredActivity) getActivity();
    }
}
