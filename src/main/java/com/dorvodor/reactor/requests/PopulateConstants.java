/*
 * Each flag other than NONE and ALL holds its own single bit, so selections are combined with
 * bitwise OR and tested with AND; for example, POPULATE_ACLS | POPULATE_STATUSES gives 0x081.
 */
package com.dorvodor.reactor.requests;

/**
 * These constants are bit values used for the populate parameters:
 * populateDown and populateLateral.
 */
public interface PopulateConstants {


    /**
     * Zero selects nothing, since ANDing any flag with it yields zero.
     */
    public static final int POPULATE_NONE                =         0x0; // 00000000


    /**
     * Twelve set bits cover every single-bit flag below, so (POPULATE_ALL & flag) != 0 holds for
     * each of them.
     */
    public static final int POPULATE_ALL                 =       0xfff; // 111111111111


    public static final int POPULATE_ACLS                =       0x001; // 00000001


    public static final int POPULATE_ATTRIBUTES          =       0x002; // 00000010


    public static final int POPULATE_CONDITIONAL_CHANGES =       0x004; // 00000100


    public static final int POPULATE_CURRENT_STATUSES    =       0x008; // 00001000


    public static final int POPULATE_METADATA            =       0x010; // 00010000


    public static final int POPULATE_OPERANDS            =       0x020; // 00100000


    public static final int POPULATE_POLICIES            =       0x040; // 01000000


    public static final int POPULATE_STATUSES            =       0x080; // 10000000


    public static final int POPULATE_SUBPROCESSES        =      0x0100; // 100000000


    public static final int POPULATE_TIMERS              =      0x0200; // 1000000000
}
