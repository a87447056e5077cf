// Stand-in for the Nokia UI API's Sound, the phone's tone player (a device), which no registry
// serves. It parses and plays nothing; it only keeps the state the game reads (1 stopped, 0
// playing) and the gain it is given.
package com.nokia.mid.sound;

public class Sound {
    private int state = 1;
    private int gain;

    public Sound(byte[] data, int type) {
    }

    public void play(int loop) {
        state = 0;
    }

    public void stop() {
        state = 1;
    }

    public int getState() {
        return state;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }
}
