/* Stand-in for the velreren video SDK (no registry serves it): the definitions (bit streams) a video comes in. */
package com.velreren.video.player.data;

public enum Definition {
    DEFINITON_HIGH(2), DEFINITON_720P(4), DEFINITON_1080P(5), DEFINITON_4K(10);

    private final int value;

    Definition(int value) { this.value = value; }

    public int getValue() { return value; }
}
