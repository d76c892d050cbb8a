/*
 * Shows the screen held in adScreen at start when it reports isStartScreen; otherwise it starts
 * MainMIDlet directly, and startOriginApp later returns to the game's displayable. originCanvas
 * holds that displayable: it is taken at construction, filled by startApp from the current screen
 * while still null, or filled by startOriginApp after it runs MainMIDlet.startApp.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import main.MainMIDlet;

public class ExtendTorpedoMidlet extends MainMIDlet {
	AdvertTorpedoLi adScreen = AdvertTorpedoLi.Instance(this);
	Displayable originCanvas = Display.getDisplay(this).getCurrent();

	public void destroyApp(boolean unconditional) {
		super.destroyApp(unconditional);
		
	}

	public void pauseApp() {
		super.pauseApp();
	}

	public void startApp() {
		Displayable nowCanvas = Display.getDisplay(this).getCurrent();
		if(originCanvas == adScreen){
			super.startApp();
			return;
		}
		if(nowCanvas != null && originCanvas == null)
			originCanvas = nowCanvas; 
		if(adScreen.isStartScreen())
			Display.getDisplay(this).setCurrent(adScreen);
		else
			super.startApp();
	}
	public void startOriginApp(){
		if(originCanvas == null){
			super.startApp();
			originCanvas = Display.getDisplay(this).getCurrent();
			// Polls the current displayable until it is no longer adScreen.
			while(originCanvas == adScreen)
				originCanvas = Display.getDisplay(this).getCurrent();
		}
		Display.getDisplay(this).setCurrent(originCanvas);
		if(originCanvas.isShown() == false)
			super.startApp();
	}
	public void destroyOriginApp()
	{ destroyApp(true); }
}
