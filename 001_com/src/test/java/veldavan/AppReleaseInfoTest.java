/*
 * Runs AppReleaseInfo.main twice: once in text mode while capturing standard output, and once in
 * window mode, where it reads back the texts of the labels shown.
 */
package veldavan;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JLabel;

import org.junit.Assume;
import org.junit.Test;

/**
 * Starts the program as a user does, in text mode and in window mode (the latter needs a display,
 * such as Xvfb).
 */
public class AppReleaseInfoTest {

	@Test
	public void textModePrintsReleaseInfo() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// System.out is swapped for an autoflushing buffer and restored in finally, so later
		// output goes to the console even if main throws.
		System.setOut(new PrintStream(out, true));
		try {
			AppReleaseInfo.main(new String[] { "-t" });
		} finally {
			System.setOut(old);
		}
		String text = out.toString();
		assertTrue(text, text.contains("Project: VeldaVan"));
		assertTrue(text, text.contains("Version: TS-3.2.0"));
		assertTrue(text, text.contains("Build number: 1141"));
	}

	@Test
	public void windowModeShowsReleaseInfo() throws Exception {
		Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
		AppReleaseInfo.main(new String[0]);
		StringBuilder labels = new StringBuilder();
		for (Frame frame : Frame.getFrames()) {
			if (frame.isShowing()) {
				collectLabels(frame, labels);
			}
			// Every frame is disposed, showing or not, so no window outlives the test.
			frame.dispose();
		}
		// Each label text is wrapped in bars, so a check can only match a whole label.
		assertTrue(labels.toString(), labels.toString().contains("|TS-3.2.0|"));
		assertTrue(labels.toString(), labels.toString().contains("|1141|"));
	}

	private static void collectLabels(Container container, StringBuilder labels) {
		for (Component component : container.getComponents()) {
			// A JLabel is itself a Container, so it is tested first and its children are not
			// searched.
			if (component instanceof JLabel) {
				labels.append('|').append(((JLabel) component).getText()).append('|');
			} else if (component instanceof Container) {
				collectLabels((Container) component, labels);
			}
		}
	}
}
