/*
 * Holds an immutable snapshot of charging state: whether the device is charging, the plug type,
 * the level, and when charging started. It is Parcelable so it can travel in an intent extra and
 * in fragment arguments. writeToParcel and the Parcel constructor must keep the same field order:
 * a byte flag, two ints, then the date as epoch milliseconds.
 */
package com.lantatix.clean.master.battery.saver.cpu.cooled.battery;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class OptimizeBatteryVo implements Parcelable {

    public final boolean isCharging;
    public final int chargePlug;
    public final int batteryLevel;
    public final Date startChargingDate;

    public OptimizeBatteryVo(boolean isCharging, int chargePlug, int batteryLevel, Date startChargingDate) {
        this.isCharging = isCharging;
        this.chargePlug = chargePlug;
        this.batteryLevel = batteryLevel;
        this.startChargingDate = startChargingDate;
    }

    protected OptimizeBatteryVo(Parcel in) {
        isCharging = in.readByte() != 0;
        chargePlug = in.readInt();
        batteryLevel = in.readInt();
        // The Date is rebuilt from its millisecond value, so only the timestamp crosses the
        // parcel.
        startChargingDate = new Date(in.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isCharging ? 1 : 0));
        dest.writeInt(chargePlug);
        dest.writeInt(batteryLevel);
        // startChargingDate must be non-null here, because getTime on null throws a
        // NullPointerException while writing.
        dest.writeLong(startChargingDate.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * The framework looks up this static field named CREATOR to rebuild instances from a parcel.
     */
    public static final Creator<OptimizeBatteryVo> CREATOR = new Creator<OptimizeBatteryVo>() {
        @Override
        public OptimizeBatteryVo createFromParcel(Parcel in) {
            return new OptimizeBatteryVo(in);
        }

        @Override
        public OptimizeBatteryVo[] newArray(int size) {
            return new OptimizeBatteryVo[size];
        }
    };

}
