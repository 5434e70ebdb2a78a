/*
 * One row per hand, holding a selection box, a public box, a drawing of the two hole cards, the
 * limit and pot, a field for the posted link, and post, copy and open buttons. A post runs in a
 * SwingWorker that locks the shared WeaktightPoster. Back on the event thread it fills the link
 * field and asks MainFrame to advance its counter. loading disables the row's controls for each
 * post and setLink enables them again. Every child gets the same mouse listener, so pointing at
 * any part of the row highlights it.
 */
package by.zalvalin.wtp.gui;

import by.zalvalin.wtp.domain.Hand;
import by.zalvalin.wtp.domain.WeaktightPoster;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

public class HandPanel extends JPanel {

	Hand hand;
	WeaktightPoster poster;

	JLabel label;
	JTextField field;
	JCheckBox selectedCheckbox;
	JCheckBox publicCheckbox;
	JButton postButton;
	JButton openButton;
	JButton copyButton;
	JLabel loadingLabel;

	public HandPanel(final MainFrame mainFrame, Hand hand, WeaktightPoster poster) {
		this.hand = hand;
		this.poster = poster;

		MouseAdapter mouseListener = new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				activate();
			}

			public void mouseExited(MouseEvent evt) {
				deactivate();
			}
		};
		addMouseListener(mouseListener);

		// Produces text such as "  ( $0.05/$0.10 )  [ $1.20 ]".
		label = new JLabel(new StringBuilder()
				.append("  ( ")
				.append(hand.getLimit())
				.append(" )")
				.append("  [ ")
				.append(hand.getPot())
				.append(" ]").toString());
		label.addMouseListener(mouseListener);

		field = new JTextField();
		field.addMouseListener(mouseListener);

		selectedCheckbox = new JCheckBox();
		selectedCheckbox.addMouseListener(mouseListener);
		// Rows start selected, matching the select-all box that MainFrame.load checks.
		selectedCheckbox.setSelected(true);

		publicCheckbox = new JCheckBox();
		// Left unchecked, this box makes post send the hand as friends-only.
		publicCheckbox.addMouseListener(mouseListener);
		
		// Image paths are relative to the working directory; forward slashes work on every platform.
		postButton = new JButton(new ImageIcon("images/post.png"));
		postButton.setBorder(BorderFactory.createEmptyBorder());
		postButton.setContentAreaFilled(false);
		postButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		postButton.setToolTipText("post");
		postButton.addMouseListener(mouseListener);
		postButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Resetting the shared counter makes the status read "1/N hands posted..." after
				// this single post finishes.
				mainFrame.count = 0;
				post(mainFrame);
			}
		});
		
		openButton = new JButton(new ImageIcon("images/open.png"));
		openButton.setBorder(BorderFactory.createEmptyBorder());
		openButton.setContentAreaFilled(false);
		openButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		openButton.setToolTipText("open");
		openButton.addMouseListener(mouseListener);
		openButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Opens the field's text in the system browser; any failure, such as an empty
					// or unusable link, is only printed.
					Desktop.getDesktop().browse(new URI(field.getText()));
				} catch(Throwable t) {
					t.printStackTrace();
				}
			}
		});
		
		copyButton = new JButton(new ImageIcon("images/copy.png"));
		copyButton.setBorder(BorderFactory.createEmptyBorder());
		copyButton.setContentAreaFilled(false);
		copyButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		copyButton.setToolTipText("copy");
		copyButton.addMouseListener(mouseListener);
		copyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Copies the link text exactly as shown in the field.
				Toolkit.getDefaultToolkit()
				.getSystemClipboard()
				.setContents(new StringSelection(field.getText()), null);
			}
		});
		
		// Paints the two hole cards side by side from images/cards.png, a sheet cut into 14 equal
		// columns and 4 equal rows. Rank picks the column and suit picks the row.
		JPanel cardsPanel = new JPanel() {
			// Column indices in the card sheet, ace first; UNKNOWN is the fourteenth column.
			public static final int ACE = 0;
			public static final int KING = 1;
			public static final int QUEEN = 2;
			public static final int JACK = 3;
			public static final int TEN = 4;
			public static final int NINE = 5;
			public static final int EIGHT = 6;
			public static final int SEVEN = 7;
			public static final int SIX = 8;
			public static final int FIVE = 9;
			public static final int FOUR = 10;
			public static final int THREE = 11;
			public static final int TWO = 12;
			public static final int UNKNOWN = 13;
			
			// Row indices in the card sheet.
			public static final int SPADES = 0;
			public static final int HEARTS = 1;
			public static final int DIAMONDS = 2;
			public static final int CLUBS = 3;
				
			public void paintComponent(Graphics g) {
				super.paintComponent(g);

				// The cards text is split on whitespace and must hold at least two tokens, such as
				// "Ah Kd"; otherwise nextToken throws during painting.
				StringTokenizer tokenizer = new StringTokenizer(hand.getCards());
				String c1 = tokenizer.nextToken();
				drawCard(g, c1, 0);
				String c2 = tokenizer.nextToken();
				drawCard(g, c2, 1);
			}

			public void drawCard(Graphics g, String card, int nPos) {
				// Rank is the first character and suit the second, so "Td" gives rank "T" and suit
				// "d".
				String c = card.substring(0, 1);
				String s = card.substring(1, 2);
				
				Image cards = new ImageIcon("images/cards.png").getImage();
				
				int w = cards.getWidth(null);
				int h = cards.getHeight(null);
				// Worked example: a 700 by 200 sheet gives 50 by 50 cells, so "Td" (column 4, row
				// 2) is read from the source rectangle starting at (200, 100).
				int wp = w / 14;
				int hp = h / 4;
				int cx = wp * getCardNumber(c);
				int cy = hp * getCardSuit(s);
				
				// Card 0 is scaled into the left half of the panel and card 1 into the right half,
				// each at the panel's full height.
				g.drawImage(cards, 0 + nPos * getWidth() / 2, 0, getWidth() / 2 + nPos * getWidth() / 2, getHeight(), cx, cy, cx + wp, cy + hp, null);
			}

			public int getCardNumber(String s) {
				if(s.equals("A")) {
					return ACE;
				} else if(s.equals("K")) {
					return KING;
				} else if(s.equals("Q")) {
					return QUEEN;
				} else if(s.equals("J")) {
					return JACK;
				} else if(s.equals("T")) {
					return TEN;
				} else if(s.equals("9")) {
					return NINE;
				} else if(s.equals("8")) {
					return EIGHT;
				} else if(s.equals("7")) {
					return SEVEN;
				} else if(s.equals("6")) {
					return SIX;
				} else if(s.equals("5")) {
					return FIVE;
				} else if(s.equals("4")) {
					return FOUR;
				} else if(s.equals("3")) {
					return THREE;
				} else if(s.equals("2")) {
					return TWO;
				}
				return UNKNOWN;
			}

			public int getCardSuit(String s) {
				if(s.equals("s")) {
					return SPADES;
				} else if(s.equals("h")) {
					return HEARTS;
				} else if(s.equals("d")) {
					return DIAMONDS;
				} else if(s.equals("c")) {
					return CLUBS;
				}
				return UNKNOWN;
			}
			
		};
		// At 40 by 28 pixels, each card gets a 20 by 28 slot.
		cardsPanel.setPreferredSize(new Dimension(40, 28));
		cardsPanel.addMouseListener(mouseListener);
		cardsPanel.setToolTipText(hand.getCards());
		
		setLayout(new GridBagLayout());
		
		GridBagConstraints gbcComp = new GridBagConstraints();
		// gbcComp keeps weight 0, so those controls stay at their natural size while gbc gives the
		// link field all the extra width.
		gbcComp.insets = new Insets(5, 5, 5, 5);
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1.0;
		gbc.insets = new Insets(5, 5, 5, 5);
		
		loadingLabel = new JLabel();
		loadingLabel.setIcon(new ImageIcon("images/loading.gif"));
		// Hidden until loading shows it while a post is pending.
		loadingLabel.setVisible(false);
		add(loadingLabel, gbcComp);
		
		add(selectedCheckbox, gbcComp);
		add(publicCheckbox, gbcComp);
		add(cardsPanel, gbcComp);
		add(label, gbcComp);
		add(field, gbc);
		add(postButton, gbcComp);
		add(copyButton, gbcComp);
		add(openButton, gbcComp);
	}

	/**
	 * Disables every input of the row while its post is pending; setLink turns all of them back
	 * on.
	 */
	public void loading() {
		loadingLabel.setVisible(true);
		field.setEnabled(false);
		postButton.setEnabled(false);
		openButton.setEnabled(false);
		copyButton.setEnabled(false);
		selectedCheckbox.setEnabled(false);
		publicCheckbox.setEnabled(false);
	}

	public void activate() {
		setBackground(Color.YELLOW);
	}

	public void deactivate() {
		// A null background makes the panel take its parent's background again.
		setBackground(null);
	}

	/**
	 * Called from done with the hand's link, which is "ERROR" when the post failed.
	 */
	public void setLink(String link) {
		loadingLabel.setVisible(false);
		field.setText(link);
		field.setEnabled(true);
		postButton.setEnabled(true);
		openButton.setEnabled(true);
		copyButton.setEnabled(true);
		selectedCheckbox.setEnabled(true);
		publicCheckbox.setEnabled(true);
	}

	public boolean isSelected() {
		return selectedCheckbox.isSelected();
	}
	
	public void post(final MainFrame mainFrame) {
		// Rows hidden by the pot filter are skipped and never call postPerformed.
		if(!isVisible()) {
			return;
		}
		
		// The row is disabled and its public box read here, on the event thread.
		loading();
		final int access = publicCheckbox.isSelected() ? WeaktightPoster.PUBLIC : WeaktightPoster.FRIENDS_ONLY;
		
		SwingWorker task = new SwingWorker<Void, Void>() {
			public Void doInBackground() throws Exception {
				// All rows share one poster, so this lock sends their requests one at a time over
				// the shared client.
				synchronized(poster) {
					poster.postHand(hand, access);	
				}
				
				return null;
			}
			
			// Runs on the event thread after every post, whether or not it succeeded, shows the link
			// and advances the shared counter.
			public void done() {
				setLink(hand.getLink());
				mainFrame.postPerformed();
			}
		};
		task.execute();
	}
	
}
