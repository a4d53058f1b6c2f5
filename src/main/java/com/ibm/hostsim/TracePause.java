package com.ibm.hostsim;

import java.util.Calendar;
import java.util.Random;

/**
 * Sleeps a thread for a random or fixed time, so recorded traces can be replayed with their
 * timing.
 */
class TracePause {
    /**
     * Flag specifying that time unit for random delay time is second.
     */
    public static final int RANDOM_DELAY_TIME_UNIT_SECOND = 0;
    /**
     * Flag specifying that time unit for random delay time is millisecond.
     */
    public static final int RANDOM_DELAY_TIME_UNIT_MILLISECOND = 1;

    /**
     * Public constructor
     */
    public TracePause() {
        super();
    }

    /**
     * Pauses for a random amount of time between the minimum and maximum, in seconds.
     * A conversion to a float is performed from the two parameters.  The random number between the two is then
     * scaled back to the correct range.  The delay is only performed if the minimum and maximum times are both
     * not negative and the maximum time is greater than the minimum time.
     *
     * @param vMinTime  Minimum delay time.
     * @param vMaxTime  Maximum delay time.  This time must be greater than the minimum time.
     */
    public void randomPause(long vMinTime, long vMaxTime) {
        // Both bounds are taken as seconds.
        randomPause(vMinTime, vMaxTime, RANDOM_DELAY_TIME_UNIT_SECOND);
    }

    /**
     * Pauses for a random amount of time between the minimum and maximum.
     * A conversion to a float is performed from the two parameters.  The random number between the two is then
     * scaled back to the correct range.  The delay is only performed if the minimum and maximum times are both
     * not negative and the maximum time is greater than the minimum time.
     *
     * @param vMinTime  Minimum delay time.
     * @param vMaxTime  Maximum delay time.  This time must be greater than the minimum time.
     * @param vTimeUnit  Time unit of the delay times; seconds if RANDOM_DELAY_TIME_UNIT_SECOND, otherwise milliseconds.
     */
    public void randomPause(long vMinTime, long vMaxTime, int vTimeUnit) {
        // Make sure that the times are both not negative
        if (vMinTime >= 0 && vMaxTime >= 0) {
            // Make sure that the maximum time is greater than the minimum time
            if (vMaxTime > vMinTime) {
                // Create the random number generator
                Random vRandom = new Random(vMaxTime-vMinTime);
                // Seed the random number generator with the current time
                vRandom.setSeed(Calendar.getInstance().getTime().getTime());
                // Obtain the discrete delay time.  This is obtained by multiplying the random number by the range of times
                // and adding the minimum and multiplying by the factor for the correct time unit.
                long vDelayTime = (long)((vRandom.nextFloat()*(vMaxTime-vMinTime)+vMinTime)
                        *(vTimeUnit == RANDOM_DELAY_TIME_UNIT_SECOND ? 1000 :  1));
                // Example: min 2, max 5, seconds, nextFloat 0.5 gives (0.5*3+2)*1000 = 3500 ms.
                // Float math truncates toward zero, so the result lies in [min, max) scaled to
                // milliseconds.
                try {
                    // Perform the delay
                    Thread.sleep(vDelayTime);
                } catch (InterruptedException e) {
                    // The interrupt is only printed, not re-raised. The pause ends early and the
                    // thread's interrupted flag stays cleared.
                    System.out.println(e.toString());
                }
            }
        }
    }

    /**
     * Sleeps for vTime1 minus vTime2 milliseconds, the gap between two recorded timestamps. If
     * vTime1 is earlier than vTime2 it returns at once. Equal times give a zero sleep.
     */
    public void defaultPause(long vTime1, long vTime2) {
        // Make sure that time of first recording is not less than previous
        if (vTime1 >= vTime2) {
            try {
                // perform the sleep here
                Thread.sleep(vTime1-vTime2);
            } catch (InterruptedException e) {
                System.out.println(e.toString());
            }
        }
    }

}
