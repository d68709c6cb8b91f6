package com.lanbelor.releaseinfo;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Stand-in for the release info viewer that each AppReleaseInfo program opens, which no registry serves: shows
 * the values of a release info class, as text on standard output or in a window.
 */
public class ReleaseInfoViewer {

	private final ReleaseInfo info;

	public ReleaseInfoViewer(Class<? extends ReleaseInfo> infoClass) throws Exception {
		info = infoClass.getDeclaredConstructor().newInstance();
	}

	/**
	 * @return label and value of every release info value, in display order
	 */
	private String[][] values() {
		return new String[][] {
			{ "Project", info.getProject() },
			{ "Version", info.getVersion() },
			{ "Build number", info.getBuildNumber() },
			{ "Build revision", info.getBuildRevision() },
			{ "Build date", String.valueOf(info.getBuildDate()) },
			{ "Build timestamp", info.getBuildTimeStamp() },
			{ "Build host", info.getBuildHost() },
			{ "Company", info.getCompany() },
			{ "Copyright", info.getCopyright() },
			{ "Mail", info.getMail() },
			{ "Home", info.getHome() } };
	}

	/**
	 * Prints every value, one a line, on standard output.
	 */
	public void showText() {
		for (String[] value : values()) {
			System.out.println(value[0] + ": " + value[1]);
		}
	}

	/**
	 * Opens a window with every value; closing it ends the program.
	 */
	public void showInfo() {
		JPanel panel = new JPanel(new GridLayout(0, 2, 12, 4));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		for (String[] value : values()) {
			panel.add(new JLabel(value[0] + ":"));
			panel.add(new JLabel(value[1]));
		}
		JFrame frame = new JFrame(info.getProject() + " " + info.getVersion());
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(panel);
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
}
