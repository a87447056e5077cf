// Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a MIDP Canvas in
// full-screen mode, so the game gets the whole screen and the soft keys as key codes -6 and -7.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
