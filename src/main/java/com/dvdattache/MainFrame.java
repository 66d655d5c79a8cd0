package com.dvdattache;

import javax.swing.JFrame;

// The application's main window, loaded by name by tools.preloader: an empty frame that
// ends the program when it is closed.
public class MainFrame extends JFrame {

	public MainFrame() {
		setSize(640, 480);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
}
