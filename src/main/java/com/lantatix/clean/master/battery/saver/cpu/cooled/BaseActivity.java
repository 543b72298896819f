/*
 * An empty AppCompatActivity subclass that adds no behaviour of its own.
 */
package com.lantatix.clean.master.battery.saver.cpu.cooled;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
