package com.lantatix.clean.master.battery.saver.cpu.cooled.Fragments;

import android.text.format.Formatter;

import com.lantatix.clean.master.battery.saver.cpu.cooled.MainActivity;
import com.lantatix.clean.master.battery.saver.cpu.cooled.R;

import java.io.File;

/**
 * Junk cleaner page: shows the size of the app's cache folders and deletes the files in them.
 */
public class JunkCleaner extends ToolFragment {

    public JunkCleaner() {
        super(R.layout.junk_cleaner, R.string.junk_cleaner);
    }

    @Override
    String readFigure() {
        return getString(R.string.junk_size, Formatter.formatShortFileSize(getActivity(), clean(false)));
    }

    @Override
    void setRunFlag() {
        MainActivity.IS_JUNK_CLEANER_RUN = true;
    }

    @Override
    String runTool() {
        return getString(R.string.junk_freed, Formatter.formatShortFileSize(getActivity(), clean(true)));
    }

    private long clean(boolean delete) {
        return size(getActivity().getCacheDir(), delete) + size(getActivity().getExternalCacheDir(), delete);
    }

    /**
     * The bytes of the files under a folder (none when it is missing), deleted when asked.
     */
    private static long size(File folder, boolean delete) {
        long bytes = 0;
        File[] files = folder == null ? null : folder.listFiles();
        if (files != null) {
            for (File file : files) {
                bytes += file.isDirectory() ? size(file, delete) : file.length();
                if (delete)
                    file.delete();
            }
        }
        return bytes;
    }
}
