/*
 * One usage interval: an id, an epoch start time and a duration, both in milliseconds.
 */
package com.torrera.addictometer.usage;

public class UsageSession {

    public long id;
    public long startTime;
    public long duration;

}
