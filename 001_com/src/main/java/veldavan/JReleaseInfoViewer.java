package veldavan;

import com.lanbelor.releaseinfo.ReleaseInfo;
import com.lanbelor.releaseinfo.ReleaseInfoViewer;

/**
 * Shows the values of a release info class, as text on standard output or in a window.
 */
public class JReleaseInfoViewer extends ReleaseInfoViewer {

	public JReleaseInfoViewer(Class<? extends ReleaseInfo> infoClass) throws Exception {
		super(infoClass);
	}
}
