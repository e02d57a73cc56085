/*
 * Holds opening times for the seven days in a fixed array indexed by the ID_ constants, Monday at
 * 0 through Sunday at 6. It passes them between components as a Parcelable.
 */
package com.q8.business;

import android.os.Parcel;
import android.os.Parcelable;

public class OpeningHours implements Parcelable
{
    public final static int ID_MONDAY = 0;
    public final static int ID_TUESDAY = 1;
    public final static int ID_WEDNESDAY = 2;
    public final static int ID_THURSDAY = 3;
    public final static int ID_FRIDAY = 4;
    public final static int ID_SATURDAY = 5;
    public final static int ID_SUNDAY = 6;


    private Day[] mDays;

    public OpeningHours()
    {
        // All seven slots stay null until setDay fills them.
        mDays = new Day[7];
    }

    public OpeningHours(Parcel in){
        mDays = in.createTypedArray(Day.CREATOR);
    }

    public Day getDay(int 		dayId)
    {
        // Ids outside 0 to 6 return null instead of throwing; an unset day also returns null.
        if(dayId < 0 || dayId > ID_SUNDAY)
            return null;
        return mDays[dayId];
    }

    public boolean setDay(Day day, int dayId)
    {
        // Out-of-range ids return false and leave the array untouched.
        if(dayId < 0 || dayId > ID_SUNDAY)
            return false;
        mDays[dayId] = day;
        return true;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // writeTypedArray keeps the array length and any null slots. The Parcel constructor reads
        // them back through Day.CREATOR, so unset days stay null.
        dest.writeTypedArray(mDays, flags);
    }

    public static final Parcelable.Creator<OpeningHours>CREATOR = new Parcelable.Creator<OpeningHours>()
    {
        public OpeningHours createFromParcel(Parcel in)
        {
            return new OpeningHours(in);
        }

        public OpeningHours[] newArray(int size)
        {
            return new OpeningHours[size];
        }
    };
}
