/*
 * Base of the tool pages: a subclass passes its layout and title ids and supplies readFigure,
 * setRunFlag and runTool. onCreateView inflates the layout, shows the figure and sends the action
 * button to optimizeAction, and onViewCreated reports the page to a host that implements
 * OnFragmentListener. optimizeAction needs the host activity to implement OnTabLayoutVisibility,
 * and the optimized field decides between a real run and opening OptimizedActivity.
 */
package com.lantatix.clean.master.battery.saver.cpu.cooled.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lantatix.clean.master.battery.saver.cpu.cooled.MainActivity;
import com.lantatix.clean.master.battery.saver.cpu.cooled.OnTabLayoutVisibility;
import com.lantatix.clean.master.battery.saver.cpu.cooled.OptimizedActivity;
import com.lantatix.clean.master.battery.saver.cpu.cooled.R;

/**
 * A tool page built the way BatterySaver is: it shows its figure, runs its tool once with the tabs
 * hidden, shows the result and the tabs again after 3 s, and opens OptimizedActivity on later runs.
 */
public abstract class ToolFragment extends Fragment implements OptimizeActionInterface {

    private final int layout;
    private final int title;
    private TextView tvFigure, tvResult;
    /**
     * Held per instance and not saved in state, so a recreated fragment runs its tool again.
     */
    private boolean optimized = false;

    ToolFragment(int layout, int title) {
        this.layout = layout;
        this.title = title;
    }

    /**
     * The page's figure, read from the device now.
     */
    abstract String readFigure();

    /**
     * Sets the page's MainActivity.IS_*_RUN flag.
     */
    abstract void setRunFlag();

    /**
     * Does the tool's work and returns the result to show.
     */
    abstract String runTool();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(layout, container, false);
        tvFigure = view.findViewById(R.id.tv_figure);
        tvResult = view.findViewById(R.id.tv_result);
        // The figure is read on the main thread while the view is built; for JunkCleaner this
        // walks both cache folders.
        tvFigure.setText(readFigure());
        view.findViewById(R.id.btn_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optimizeAction();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = this.getActivity();
        // A host that does not implement the listener is skipped rather than cast.
        if (activity instanceof OnFragmentListener) {
            ((OnFragmentListener) activity).onFragmentViewCreated(this);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Dereferences MainActivity's static name view and context, so both must be set before
            // the pager makes a page visible.
            MainActivity.name.setText(MainActivity.context.getResources().getString(title));
        }
    }

    @Override
    public void optimizeAction() {
        // The flag is set on every call, including repeats that only open OptimizedActivity.
        setRunFlag();
        if (optimized) {
            startActivity(new Intent(getActivity(), OptimizedActivity.class));
            return;
        }
        optimized = true;
        // A host that is not an OnTabLayoutVisibility makes this cast throw ClassCastException.
        final OnTabLayoutVisibility tabs = (OnTabLayoutVisibility) getActivity();
        tabs.hideTabLayout();
        // The tool does its work at once; only showing the result, re-reading the figure and
        // restoring the tabs wait the 3000 ms.
        final String result = runTool();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tvResult.setText(result);
                tvFigure.setText(readFigure());
                tabs.showTabLayout();
            }
        }, 3000);
    }
}
