/*
 * Lists the playback rates the player can step through, each holding its float multiplier, with a
 * matching display label from text().
 */
package com.cyrelor.morris.media.player.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PlaybackSpeed {
    HALF(0.5f),
    NORMAL(1.0f),
    NORMAL_HALF(1.5f),
    DOUBLE(2.0f),
    TRIPLE(3.0f);

    private static final EnumEntries<PlaybackSpeed> $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final float value;

    PlaybackSpeed(float value) {
        this.value = value;
    }

    public final float getValue() {
        return value;
    }

    /**
     * Chooses the successor by comparing the stored float: 0.5 gives 1.0, 1.0 gives 1.5, 1.5 gives
     * 2.0, 2.0 gives 3.0, and any other value, such as 3.0 from TRIPLE, wraps back to HALF.
     */
    public final PlaybackSpeed next() {
        if (this.value == 0.5f) {
            return NORMAL;
        } else if (this.value == 1.0f) {
            return NORMAL_HALF;
        } else if (this.value == 1.5f) {
            return DOUBLE;
        } else if (this.value == 2.0f) {
            return TRIPLE;
        } else {
            return HALF;
        }
    }

    /**
     * Any value not matched by the earlier branches, which for these constants is only TRIPLE,
     * falls through to "3.0".
     */
    public final String text() {

        if (this.value == 0.5f) {
            return "0.5";
        } else if (this.value == 1.0f) {
            return "1.0";
        } else if (this.value == 1.5f) {
            return "1.5";
        } else if (this.value == 2.0f) {
            return "2.0";
        } else {
            return "3.0";
        }
    }

    public static EnumEntries<PlaybackSpeed> getEntries() {
        return $ENTRIES;
    }
}
