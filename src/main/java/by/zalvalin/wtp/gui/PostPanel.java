/*
 * A Swing panel for entering a hand as raw text and posting it at once. Post parses the text into
 * a Hand and adds it, plus a new HandPanel row, to the main frame's shared lists and display. It
 * then copies the public checkbox state into that row and posts through the row. If parsing fails,
 * nothing is added; any error is only printed.
 */
package by.zalvalin.wtp.gui;

import by.zalvalin.wtp.domain.Hand;
import by.zalvalin.wtp.domain.WeaktightPoster;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class PostPanel extends JPanel {
	JCheckBox publicCheckbox = new JCheckBox("Public:");
	JButton postButton;
	JTextArea postArea;

	public PostPanel(final MainFrame mainFrame, final WeaktightPoster poster) {
		this.publicCheckbox.setHorizontalTextPosition(SwingConstants.LEFT);
		JButton clearButton = new JButton("Clear");
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// A null text empties the area, the same as an empty string.
				postArea.setText(null);
			}
		});
		this.postButton = new JButton("Post");
		this.postButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					// If the Hand constructor throws, the catch below skips every later step, so
					// the frame's lists stay unchanged.
					Hand hand = new Hand(postArea.getText());
					mainFrame.hands.add(hand);
					HandPanel handPanel = new HandPanel(mainFrame, hand, poster);
					mainFrame.handsPanels.add(handPanel);
					mainFrame.addHandPanel(handPanel);
					// The row is set here, before posting, so the row's post sees the user's
					// public choice.
					handPanel.publicCheckbox.setSelected(publicCheckbox.isSelected());
					// Like a row's own post, this resets the shared counter so the status reads 1/N.
					mainFrame.count = 0;
					handPanel.post(mainFrame);
					handPanel.selectedCheckbox.setSelected(false);
				}
				catch (Throwable t) {
					t.printStackTrace();
				}
			}
		});
		this.postArea = new JTextArea(10, 20);

		setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(5, 5, 5, 5);

		GridBagConstraints postAreaConstraints = new GridBagConstraints();
		postAreaConstraints.fill = GridBagConstraints.BOTH;
		postAreaConstraints.weightx = 1.0;
		postAreaConstraints.weighty = 1.0;
		// With a height of three rows, the text area runs beside all three controls in column 1.
		postAreaConstraints.gridheight = 3;
		postAreaConstraints.insets = new Insets(5, 5, 5, 5);
		add(new JScrollPane(this.postArea), postAreaConstraints);

		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.PAGE_END;
		add(this.publicCheckbox, constraints);

		constraints.gridx = 1;
		constraints.gridy = 1;
		add(clearButton, constraints);

		constraints.gridx = 1;
		constraints.gridy = 2;
		add(this.postButton, constraints);
	}
}
