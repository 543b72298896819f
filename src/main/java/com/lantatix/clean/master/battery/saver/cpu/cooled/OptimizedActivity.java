/*
 * Notice opened by ToolFragment when a page's tool is run again; its close button finishes it,
 * returning to the page beneath.
 */
package com.lantatix.clean.master.battery.saver.cpu.cooled;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Says that the tool has already run; its button closes it.
 */
public class OptimizedActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.optimized_activity);
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
