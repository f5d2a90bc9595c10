/*
 * Base class for the screens GameLogic switches between: subclasses override the empty hooks, and
 * every screen shares the static listener and payload.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Screen {
	public static Object payload;
 	public boolean visible= true;
    
	public int state = 0;
	public static GameLogic listener;

    /**
     * Each screen gets its own TickTimer.
     */
    public Screen(){
    	this.timer = new TickTimer();
    }

    public void onIndex(int index) {
    }

    public void onActive(boolean active) {
    }

	public void onFocus(boolean focused) {
		
	}

    public void render(Graphics g) {
    	
    }

    public static void setMode(int modeIndex, boolean active) {
        if (listener != null) {
        	
            listener.switchScreen(modeIndex, active);
        }
        // activeScreen is updated even when no listener is set.
        GameGlobals.activeScreen = (byte)modeIndex;
    }

    
    public static Object getPayload() {
        return payload;
    }

	public TickTimer timer;
    

}
