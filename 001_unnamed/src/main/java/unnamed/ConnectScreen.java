/*
 * Shows an animated "Connecting" message while a background thread resets the shared connection.
 * For action 18 the thread also submits the menu's name and score before reopening the connection.
 * start launches run on a new thread, and drawConnecting is called once per frame. drawConnecting
 * sets done once the response code is 200 or the status message is YES, NO or the error text; it
 * also moves screen 18 to 17.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ConnectScreen extends Screen
  implements Runnable
{
  public int dotStep;
  public String dots = ".";

  public boolean done = false;

  public static int action = 0;

  public Thread thread;

  public GameGlobals globals;

  public GameScreen2 engine = GameScreen2.instance;

  public ConnectScreen(GameGlobals globals)
  {
    this.globals = globals;
  }

  public final void drawConnecting(Graphics graphics)
  {
    try
    {
      // The dot string grows by one per frame and restarts after five, so it cycles from "." to
      // ".....".
      if (this.dotStep > 4) {
        this.dotStep = 0;
        this.dots = ".";
      }

      this.engine.textDrawer.drawText(graphics, "Connecting", GameGlobals.screenWidth >> 1, (GameGlobals.screenHeight >> 1) - 10, 17);
      // The dots start just right of the centred word, half its measured width past the centre.
      this.engine.textDrawer.drawText(graphics, this.dots, (GameGlobals.screenWidth >> 1) + (this.engine.textDrawer.measureText("Connecting") >> 1), (GameGlobals.screenHeight >> 1) - 10, 20);

      this.dotStep += 1;
      this.dots = (this.dots + ".");

      // This check runs after the frame's text is drawn, so the final frame still shows the dots.
      if ((GameGlobals.responseCode == 200) || (Connection.statusMessage.equals("YES")) || (Connection.statusMessage.equals("NO")) || (Connection.statusMessage.equals("Connection Error.")))
      {
        this.dotStep = 0;
        this.done = true;

        if (GameGlobals.currentScreen == 18)
          GameGlobals.currentScreen = 17;
      }

      this.globals.drawSoftKeys(-1, 1, graphics);
    } catch (Exception ex) {
    }
  }

  public final void run() {
    try {
      // The static action field picks the job: 6 clears the request state and reopens the
      // connection, 18 may also send, and any other value does nothing.
      switch (action) { case 6:
        GameGlobals.responseCode = 0;
        GameGlobals.requestPending = false;
        Connection.statusMessage = "";
        this.globals.connection.close();
        this.globals.connection.open();
        return;
      case 18:
        GameGlobals.responseCode = 0;
        GameGlobals.requestPending = false;
        this.globals.connection.close();
        Connection.statusMessage = "";
        // The name and score are sent only when pendingText is non-empty, and always before open.
        if ((Connection.pendingText != null) && (Connection.pendingText.length() > 0))
          this.globals.connection.send(this.globals.menu.submitName, this.globals.menu.submitScore + "");
        this.globals.connection.open();
      }
    }
    catch (Exception ex)
    {
    }
  }

  public final void start()
  {
    try
    {
      this.thread = new Thread(this);

      this.thread.start();
      this.done = false;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
