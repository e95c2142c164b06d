import java.util.ArrayList;
import java.util.List;

import com.fenreren.microbsp.microui.geg.SystemPointer;
import com.fenreren.microbsp.microui.natives.NSystemDisplay;
import com.fenreren.microui.io.MicroUIFactoryKF;
import com.fenreren.microui.io.OffscreenWeakRefPoolKernel;

import ej.kf.Feature;
import ej.kf.Kernel;
import ej.microui.display.Display;
import ej.microui.display.ExplicitFlush;
import ej.microui.display.GraphicsContext;
import ej.microui.display.Image;
import ej.microui.display.OffscreenWeakRefPool;
import ej.microui.event.EventGenerator;

/**
 * The VM's part of a run with one kernel and one feature: the kernel boots (the displays and the
 * offscreen pool are statics each feature has its own of; the kernel's factory and pool), adds a
 * pointer, draws, then starts the feature {@link App}, sends a pointer event, and stops the
 * feature. It prints what the feature's display wraps, the events the feature's handler got, and
 * how many offscreens the stop closed; the screen is written to the PNG file named by
 * frontpanel.display.png (see README.md).
 */
public class KernelFeatureExample {

	/** The events the feature's handler got. */
	public static final List<Integer> featureEvents = new ArrayList<>();
	/** The feature's images (kept, so that they are closed by its stop only). */
	public static final List<Image> featureImages = new ArrayList<>();
	/** The feature's display. */
	public static Display featureDisplay;

	public static void main(String[] args) throws Exception {
		Kernel.addContextLocal(Display.class, "Displays", MicroUIFactoryKF::createDisplays);
		Kernel.addContextLocal(OffscreenWeakRefPool.class, "Singleton", OffscreenWeakRefPoolKernel::newOffscreenWeakRefPool);
		MicroUIFactoryKF.createFactory();
		OffscreenWeakRefPool.Singleton = OffscreenWeakRefPoolKernel.newOffscreenWeakRefPool();
		Display display = Display.getDefaultDisplay();
		EventGenerator pointer = new SystemPointer(1, display.getWidth(), display.getHeight());
		pointer.addToSystemPool();
		ExplicitFlush g = display.getNewExplicitFlush();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, display.getWidth(), display.getHeight());
		g.setColor(0x0000C0);
		g.fillRect(0, 0, display.getWidth(), 30);
		g.flush();

		Feature feature = new Feature(App.class.getName());
		feature.start();
		System.out.println("feature display " + featureDisplay.getClass().getSimpleName() + " on the kernel's: "
				+ (featureDisplay.graphics.sd == display.graphics.sd));
		pointer.eventHandler.handleEvent(0x01000001);
		Thread.sleep(200);

		// the native table may not grow: count the slots the stop frees
		System.setProperty("com.fenreren.microbsp.microui.io.display.nbOffscreens.0", "1");
		List<Integer> taken = new ArrayList<>();
		for (int sd; (sd = NSystemDisplay.openOffScreen(1, 1, 0)) >= 0;) {
			taken.add(sd);
		}
		feature.stop();
		int closed = 0;
		for (int sd; (sd = NSystemDisplay.openOffScreen(1, 1, 0)) >= 0; closed++) {
			taken.add(sd);
		}
		taken.forEach(NSystemDisplay::closeOffScreen);
		pointer.eventHandler.handleEvent(0x01000002);
		Thread.sleep(200);
		System.out.println("feature events " + featureEvents + ", offscreens closed by its stop " + closed + " of "
				+ featureImages.size());
	}

	/**
	 * The feature's code: it draws a frame and two images of its own on its display, shows its
	 * event handler on it and asks for the physical display.
	 */
	public static class App implements Runnable {

		@Override
		public void run() {
			Display display = featureDisplay = Display.getDefaultDisplay();
			ExplicitFlush g = display.getNewExplicitFlush();
			g.setColor(0x00A000);
			g.fillRect(40, 60, 160, 100);
			for (int i = 0; i < 2; i++) {
				Image image = Image.createImage(30, 30);
				GraphicsContext ig = image.getGraphicsContext();
				ig.setColor(i == 0 ? 0xC00000 : 0xE0C000);
				ig.fillRect(0, 0, 30, 30);
				g.drawImage(image, 60 + 60 * i, 95, GraphicsContext.LEFT | GraphicsContext.TOP);
				featureImages.add(image);
			}
			g.flush();
			display.shown = event -> featureEvents.add(event);
			display.requestPhysicalDisplayAccess();
		}
	}
}
