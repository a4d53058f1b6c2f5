package com.ibm.hostsim;

import java.awt.Label;

/**
 * A small class to scroll text that does not fit in a label.
 */
class Scroller implements Runnable {
	Thread wait;
	Label textContainer;
	int shift;
	String scrollText;
	volatile Thread scroll = new Thread(this);

	Scroller(Label textContainer) {
		this.textContainer = textContainer;
	}

	void setText(String text) {
		// Compared by reference, so an equal but separate string still restarts the scroll.
		if (text != scrollText) {
			shift = 0;
			// A running scroll ends at its next step, once it is no longer the current one.
			scroll = new Thread(this);
			if (!scroll.isAlive()) {
				Thread.yield();
				scrollText = text;
				textContainer.setText(scrollText);
				scroll.start();
			}
		}

	}

	public void run() {
		int i, length;

		shift = 0;
		length = 0;

		//counts the size of the instruction statements
		for (int q = 0; q < scrollText.length(); q++) {
			length += textContainer.getFontMetrics(textContainer.getFont())
					.charWidth(scrollText.charAt(q));
			if (length > textContainer.getWidth()) {
				shift++;
			}
		}

		if (shift > 0) {
			shift = shift + 5;
		}

		for (i = 0; (i < shift) && (scroll == Thread.currentThread()); i++) {

			textContainer.setText(scrollText.substring(i));

			if (i == 0) {
				try {
					Thread.sleep(1500);
				} catch (Exception e) {
					textContainer.setText(e.toString() + "error");
				}
			} else {
				try {
					Thread.sleep(200);
				} catch (Exception e) {
					textContainer.setText(e.toString() + "error");
				}
			}

		}
	}
}
