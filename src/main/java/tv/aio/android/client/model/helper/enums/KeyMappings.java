/*
 * Key names; digit constants are declared NUM_0 first, then NUM_9 down to NUM_1.
 */
package tv.aio.android.client.model.helper.enums;

public enum KeyMappings {
    NUM_0,
    NUM_9,
    NUM_8,
    NUM_7,
    NUM_6,
    NUM_5,
    NUM_4,
    NUM_3,
    NUM_2,
    NUM_1,
    CHAN_DOWN,
    CHAN_UP,
    OK,
    LEFT,
    RIGHT,
    DOWN,
    UP
}
