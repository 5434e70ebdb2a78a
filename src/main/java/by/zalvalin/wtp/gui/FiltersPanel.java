/*
 * Toolbar that acts on every row in MainFrame.handsPanels. Two checkboxes set all rows' selected
 * or public boxes at once, and a pot filter shows or hides rows by comparing each hand's pot with
 * a typed number. Each control reads mainFrame.handsPanels when it fires, so it always works on
 * the list created by the latest load.
 */
package by.zalvalin.wtp.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class FiltersPanel extends JPanel {

	/**
	 * MainFrame.load sets this box to true after each load, which matches the selected state every
	 * new row starts with.
	 */
	JCheckBox selectAllCheckbox;
	JCheckBox publicAllCheckbox;
	JComboBox potFilterCombo;
	JTextField potFilterField;
	JButton applyButton;

	public FiltersPanel(final MainFrame mainFrame) {
		selectAllCheckbox = new JCheckBox();
		selectAllCheckbox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				for(HandPanel handPanel : mainFrame.handsPanels) {
					handPanel.selectedCheckbox.setSelected(selectAllCheckbox.isSelected());
				}
			}
		});
		
		publicAllCheckbox = new JCheckBox();
		publicAllCheckbox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				for(HandPanel handPanel : mainFrame.handsPanels) {
					handPanel.publicCheckbox.setSelected(publicAllCheckbox.isSelected());
				}
			}
		});
		
		// The handlers depend on this order: index 0 tests at-most, 1 at-least and 2 equality, so
		// "<" and ">" both include equal pots.
		potFilterCombo = new JComboBox(new String[] {"<", ">", "="});
		potFilterField = new JTextField(4);
		applyButton = new JButton("apply");
		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				for(HandPanel handPanel : mainFrame.handsPanels) {
					boolean state = false;
					
					// An empty or non-numeric entry throws NumberFormatException on the first row,
					// so no row changes.
					double potFilter = Double.parseDouble(potFilterField.getText());
					// The first character of the pot text is dropped before parsing, so "$1.20"
					// becomes 1.20 and passes "<" with a filter of 2.
					double handPot = Double.parseDouble(handPanel.hand.getPot().substring(1));
					
					switch(potFilterCombo.getSelectedIndex()) {
					case 0:
						state = handPot <= potFilter;
						break;
					case 1:
						state = handPot >= potFilter;
						break;
					case 2:
						state = handPot == potFilter;
						break;
					}
					
					// Hidden rows are not posted, because HandPanel.post returns early for them.
					handPanel.setVisible(state);
				}
			}
		});
		
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5, 5, 5, 5);
		
		add(selectAllCheckbox, gbc);
		add(publicAllCheckbox, gbc);
		gbc.fill = GridBagConstraints.VERTICAL;
		add(new JSeparator(SwingConstants.VERTICAL), gbc);
		gbc.fill = GridBagConstraints.NONE;
		add(new JLabel("Pot: "), gbc);
		add(potFilterCombo, gbc);
		add(potFilterField, gbc);
		gbc.fill = GridBagConstraints.VERTICAL;
		add(new JSeparator(SwingConstants.VERTICAL), gbc);
		add(applyButton, gbc);
		// The empty label with weight 1 takes up the spare width, which keeps the controls packed
		// to the left.
		gbc.weightx = 1.0;
		add(new JLabel(), gbc);
	}

}
