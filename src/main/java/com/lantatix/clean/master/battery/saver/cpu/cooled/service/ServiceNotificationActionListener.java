/*
 * Callback for a phone buster click on the service notification.
 */
package com.lantatix.clean.master.battery.saver.cpu.cooled.service;

public interface ServiceNotificationActionListener {

    void onPhoneBusterRunClick();

}
