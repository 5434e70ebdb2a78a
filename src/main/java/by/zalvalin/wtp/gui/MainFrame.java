/*
 * Main window and entry point. It reads the settings and logs in, then lets the user pick
 * hand-history files or folders, splits them into hands, and shows one HandPanel per hand in a
 * scrolling list. hands and handsPanels are replaced on each load and read by FiltersPanel and by
 * posting. The constructor must run before init, because init builds the UI around the logged-in
 * poster.
 */
package by.zalvalin.wtp.gui;

import by.zalvalin.wtp.domain.Config;
import by.zalvalin.wtp.domain.Hand;
import by.zalvalin.wtp.domain.WeaktightPoster;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;

public class MainFrame extends JFrame {

	/**
	 * Shared by every row; it is changed only on the event thread, in postSelected, in the post
	 * button handler and in postPerformed.
	 */
	int count;
	WeaktightPoster poster;
	List<HandPanel> handsPanels;
	List<Hand> hands;
	JLabel status;
	JButton loadButton;
	JButton postAllButton;
	JPanel handsPanel;
	FiltersPanel filtersPanel;
	
	/**
	 * Reads conf/config.properties relative to the working directory and logs in at once. A
	 * failure in either step throws out of main.
	 */
	public MainFrame() throws FileNotFoundException, IOException {
		Properties prop = new Properties();
		prop.load(new FileInputStream("conf/config.properties"));
		String loginUrl = prop.getProperty("loginUrl");
		String postUrl = prop.getProperty("postUrl");
		String username = prop.getProperty("username");
		String password = prop.getProperty("password");
		String redirect = prop.getProperty("redirect");
		String login = prop.getProperty("login");
		String handpot = prop.getProperty("handpot");
		String df83 = prop.getProperty("df83");
		
		Config config = new Config(loginUrl, postUrl, username, password, redirect, login, handpot, df83);
		poster = new WeaktightPoster(config);
		hands = new ArrayList<Hand>();
		handsPanels = new ArrayList<HandPanel>();
	}

	/**
	 * A line containing "Hand #" starts a new hand, and any lines before the first such line are
	 * dropped. For example, lines "x", "Hand #1", "a", "Hand #2", "b" give the two hands "Hand
	 * #1\r\na\r\n" and "Hand #2\r\nb\r\n".
	 */
	private List<Hand> parseHands(File f) throws IOException {
		List<Hand> hands = new ArrayList<Hand>();
		// Reads with the platform's default charset.
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
		try {
			String line = null;
			String hand = null;
			while((line = br.readLine()) != null) {
				if(line.contains("Hand #")) {
					if(hand != null) {
						// If a Hand cannot be built, the exception leaves this method and all of
						// this file's hands are dropped.
						hands.add(new Hand(hand));
					}
					hand = "";
				}

				if(hand != null) {
					hand += line + "\r\n";
				}
			}
			// Adds the last hand, which no later header line closes.
			if(hand != null) {
				hands.add(new Hand(hand));
			}
		} finally {
			br.close();
		}
		return hands;
	}
	
	/**
	 * Recurses into folders and parses each file ending in .txt in any letter case, appending its
	 * hands to hands. A file that fails is printed and skipped, and hands from earlier files are
	 * kept.
	 */
	private void parseHands(File[] files) {
		for(File file : files) {
			if(file.isDirectory()) {
				parseHands(file.listFiles());
			} else if(file.getName().toLowerCase().endsWith(".txt")) {
				try {
					hands.addAll(parseHands(file));
				} catch(Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}

	public void addHandPanel(HandPanel handPanel) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		// The caller adds to handsPanels first, so rows take gridy 1, 2, 3 and so on in load
		// order.
		gbc.gridy = handsPanels.size();
		gbc.weightx = 1.0;
		handsPanel.add(handPanel, gbc);
	}
	
	private void load(File[] files) {
		// Removes the old rows before new hands are parsed.
		handsPanel.removeAll();
		hands = new ArrayList<Hand>();
		handsPanels = new ArrayList<HandPanel>();
		
		parseHands(files);

		int size = hands.size();
		if(size > 0) {
			for(int i = 0; i < size; i++) {
				// A row that fails to build is skipped and leaves no gap, because gridy comes from
				// the list size.
				try {
					HandPanel handPanel = new HandPanel(this, hands.get(i), poster);
					this.handsPanels.add(handPanel);
					addHandPanel(handPanel);
				} catch(Throwable t) {
					t.printStackTrace();
				}
			}
			postAllButton.setEnabled(true);
		} else {
			postAllButton.setEnabled(false);
		}
		// The count includes hands whose row failed to build.
		status.setText(size + " hands found...");
		filtersPanel.selectAllCheckbox.setSelected(true);
	}
	
	/**
	 * Worked example: with 5 hands, of which 3 are visible and selected, the status reads "0/5",
	 * then each finished post moves it on to 1/5, 2/5 and 3/5.
	 */
	private void postSelected() {
		count = 0;
		for(int i = 0; i < handsPanels.size(); i++) {
			HandPanel handPanel = handsPanels.get(i);
			if(handPanel.isVisible() && handPanel.isSelected()) {
				count++;
				// All pending rows are disabled before any post starts.
				handPanel.loading();
			}
		}
		
		if(count != 0) {
			status.setText("0/" + hands.size() + " hands posted...");
			// Reset so that postPerformed counts finished posts from zero.
			count = 0;
			
			for(int i = 0; i < handsPanels.size(); i++) {
				HandPanel handPanel = handsPanels.get(i);
				if(handPanel.isSelected()) {
					// post itself skips rows that the filter has hidden.
					handPanel.post(this);
				}
			}
		}
	}
	
	public void postPerformed() {
		// Runs on the event thread from each row's done, so the increments happen one after
		// another.
		status.setText(++count + "/" + hands.size() + " hands posted...");
	}

	public void init() {
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setTitle("Weaktight Poster v1.2b by Dealer");

		final JFileChooser fc = new JFileChooser();
		fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		fc.setMultiSelectionEnabled(true);
		fc.setFileFilter(new FileFilter() {
			@Override
			public String getDescription() {
				return "HandHistory";
			}
			@Override
			public boolean accept(File f) {
				return f.isDirectory() || f.getName().toLowerCase().endsWith(".txt");
			}
		});

		filtersPanel = new FiltersPanel(this);
		
		handsPanel = new JPanel(new GridBagLayout());
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(handsPanel, BorderLayout.NORTH);
		
		JScrollPane scroll = new JScrollPane(panel);
		scroll.getVerticalScrollBar().setUnitIncrement(30);
		
		loadButton = new JButton("Load");
		loadButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				int returnVal = fc.showOpenDialog(null);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File[] selectedFiles = fc.getSelectedFiles();
					load(selectedFiles);
				}
			}
		});
		
		postAllButton = new JButton("Post Selected");
		postAllButton.setEnabled(false);
		postAllButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				postSelected();
			}
		});
		
		JPanel buttonsPanel = new JPanel();
		buttonsPanel.add(loadButton);
		buttonsPanel.add(postAllButton);
		
		// Receives this frame and the same logged-in poster the rows use.
		PostPanel postPanel = new PostPanel(this, poster);

		status = new JLabel(" ");
		
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		add(buttonsPanel, gbc);
		gbc.gridy = 1;
		add(new JSeparator(SwingConstants.HORIZONTAL), gbc);
		gbc.gridy = 2;
		gbc.weighty = 0;
		add(postPanel, gbc);
		gbc.gridy = 3;
		add(new JSeparator(SwingConstants.HORIZONTAL), gbc);
		gbc.gridy = 4;
		add(filtersPanel, gbc);
		gbc.gridy = 6;
		add(status, gbc);
		// Added after the status line but placed at gridy 5, above it; weighty 1 gives the scroll
		// area all the spare height.
		gbc.gridy = 5;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = 1;
		add(scroll, gbc);

		setSize(600, 500);
		setLocationRelativeTo(null);
		setVisible(true);
	}

	public static void main(String[] args) throws Throwable {
		// The constructor logs in before any window exists, so a failed config read or login ends
		// main without showing the frame.
		new MainFrame().init();
	}

}
