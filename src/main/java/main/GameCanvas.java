/*
 * Runs the game on a full-screen canvas with its own loop thread. Each frame takes the key pressed
 * since the last frame and passes it to the current scene. If the scene names a next one, the loop
 * switches to it, then repaints synchronously and sleeps to fill a 33 ms frame. Key events from
 * the system thread and the loop share pressedKey through synchronized methods. hideNotify pauses
 * the game and shows a prompt, and the next key press resumes it.
 */
package main;

import app.dialog.Marquee;
import app.dialog.PopupBox;
import app.util.Util;
import app.screen.BattleScreen;
import app.screen.LogoScreen;
import app.screen.Scene;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas
  extends Canvas
  implements Runnable
{
  public static GameCanvas instance = null;
  public static int pendingCount = 0;
  private boolean stopRequested = false;
  private boolean paused = false;
  /**
   * The one pending press for the next frame, where a later press replaces an unread one. A value
   * of 0 means none.
   */
  private int pressedKey = 0;
  /**
   * Stays set from press until any key is released, so scenes can see a key that is still held.
   */
  public int heldKey = 0;
  public static int screenWidth = 0;
  public static int screenHeight = 0;
  public static int halfWidth = 0;
  public static int halfHeight = 0;
  public static int logicalWidth = 0;
  public static int logicalHeight = 0;
  private static int frameTick;
  private Thread thread = null;
  public Scene scene = null;
  private String prompt = "按任意键继续";
  /**
   * Measured once here, so the prompt's centring depends on Util.font as it is at construction.
   */
  private int promptWidth = Util.font.stringWidth(prompt);

  public GameCanvas()
  {
    setFullScreenMode(true);
    screenWidth = 240;
    screenHeight = 320;
    halfWidth = screenWidth / 2;
    halfHeight = screenHeight / 2;
    
    // 逻辑分辨率与实际分辨率相同
    logicalWidth = screenWidth;
    logicalHeight = screenHeight;
    
    // 根据实际分辨率调整单元格大小
    if ((screenWidth >= 240) && (screenHeight >= 300))
    {
      // Large layout. These statics are set before showNotify builds the first scene.
      BattleScreen.cellSize = 64;
      BattleScreen.logHeight = 64;
      PopupBox.VISIBLE_ROWS = 3;
      Marquee.stripHeight = 64;
    }
    else
    {
      BattleScreen.cellSize = 40;
      BattleScreen.logHeight = 30;
      PopupBox.VISIBLE_ROWS = 2;
      Marquee.stripHeight = 40;
    }
  }

  public final void run()
  {
    while (!stopRequested)
    {
      long frameStart = app.state.GameCanvas.now();
      try
      {
        // Keeps the counter within 0..9999.
        if (++frameTick > 9999) {
          frameTick = 0;
        }
        
        if (!paused)
        {
          // 处理按键输入
          int key = consumeKey();
          // key is 0 on frames with no new press, while heldKey still reports a held key.
          scene.onKey(key, heldKey);
          
          // 处理场景切换
          Scene next = scene.getNext();
          // A non-null next scene means the scene asked to switch. Pages are cleared and the link
          // dropped before the next scene is loaded and becomes current.
          if (next != null) {
            scene.clearPages();
            scene.next = null;
            scene = next;
            scene.load();
          }
        }
        
        app.state.GameCanvas.now();
        app.state.GameCanvas.now();
        
        // 渲染
        requestRepaint();
        
        app.state.GameCanvas.now();
      }
      catch (Exception e)
      {
        // A failing frame is only printed. The loop still sleeps and runs the next frame.
        e.printStackTrace();
      }

      // 控制帧率，每33ms渲染一次
      long elapsed = app.state.GameCanvas.now() - frameStart;
      // A 20 ms frame sleeps 13 ms. A 40 ms frame still sleeps 2 ms so other threads get time.
      if (elapsed < 33L) {
        Util.sleep(33L - elapsed);
      } else {
        Util.sleep(2L);
      }
    }

    // Reached only after stop() sets the flag. The current frame finishes first.
    MainMIDlet.instance.notifyDestroyed();
  }

  protected final synchronized void keyPressed(int keyCode)
  {
    if (paused)
    {
      // A press that ends the pause is used up here and never reaches the scene.
      if (keyCode != 0)
      {
        paused = false;
        app.state.GameCanvas.resumeMusic();
      }
      return;
    }

    // These two codes are stored as they come, without game-action mapping.
    if ((keyCode == -6) || (keyCode == -7))
    {
      this.pressedKey = keyCode;
      heldKey = keyCode;
      return;
    }

    // Direction and fire actions become number-pad codes, so scenes handle one code per direction.
    // Other keys pass through unchanged.
    switch (getGameAction(keyCode))
    {
    case UP:
      keyCode = KEY_NUM2;
      break;

    case DOWN:
      keyCode = KEY_NUM8;
      break;

    case RIGHT:
      keyCode = KEY_NUM6;
      break;

    case LEFT:
      keyCode = KEY_NUM4;
      break;

    case FIRE:
      keyCode = KEY_NUM5;
    }

    this.pressedKey = keyCode;
    heldKey = keyCode;
  }

  protected final void keyReleased(int keyCode)
  {
    // Any release clears heldKey, even if another key is still down.
    heldKey = 0;
  }

  public final void requestRepaint()
  {
    repaint();

    // Blocks until paint returns, so drawing finishes inside the loop's frame time.
    serviceRepaints();
  }

  public final void stop()
  {
    stopRequested = true;
  }

  protected final void showNotify()
  {
    // Only the first show creates the logo scene and the loop thread. Later shows just resume
    // music unless paused.
    if (thread == null)
    {
      scene = new LogoScreen();
      scene.load();
      thread = new Thread(this);
      thread.start();
    }
    if (!paused)
      app.state.GameCanvas.resumeMusic();
  }

  public final synchronized int consumeKey()
  {
    // The key is read and cleared under the lock that keyPressed holds while it stores a key, so
    // each press reaches exactly one frame.
    int key = pressedKey;
    pressedKey = 0;
    return key;
  }

  protected final void paint(Graphics g)
  {
    if (!paused)
    {
      // The font is reset only when the Graphics object holds a different one.
      if (g.getFont() != Util.font)
      {
        g.setFont(Util.font);
      }
      
      // 绘制当前场景
      scene.paint(g);
    }
    else
    {
      g.setColor(0);
      g.fillRect(0, 0, screenWidth, screenHeight);
      // 0xFFFFFF on the black fill, centred horizontally using promptWidth.
      g.setColor(16777215);
      g.drawString(prompt, halfWidth - promptWidth / 2, halfHeight, 0);
    }
  }

  protected final void hideNotify()
  {
    paused = true;
    app.state.GameCanvas.pauseMusic();
  }

  static
  {
    frameTick = 0;
  }
}
