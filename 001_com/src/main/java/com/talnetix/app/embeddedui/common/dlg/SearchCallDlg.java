/*
 * Builds a modal-style search form whose checkboxes switch date, time, number, extension, tag,
 * direction and channel filters on or off, pre-filled from a SearchCriteria. Keys arrive through
 * trKeyPressed, which moves focus along one TabSequence and handles the buttons, while
 * itemStateChanged keeps each field's enabled state matching its checkbox. A search button press
 * first validates the date and time ranges, then sets a flag and hides the dialog. The caller
 * reads isSearchSelected or isSearchArchiveSelected and then getSearchCriteria, which writes the
 * widget values back into the same SearchCriteria object it was given.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.EmbedConstants;
import com.talnetix.app.embeddedui.common.FormPanel;
import com.talnetix.app.embeddedui.common.SwAnyNumberField;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwCheckbox;
import com.talnetix.app.embeddedui.common.SwDateField;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.SwTextField;
import com.talnetix.app.embeddedui.common.SwTimeField;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.base.search.SearchCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class shows the search dialog
 */
public class SearchCallDlg extends SwDlg
		implements
			TRKeyListener,
			ItemListener {
	private static final long serialVersionUID = 2137765500488756539L;
	// UI Components
	private SwCheckbox chkDate;
	private JLabel lblFromDate;
	private JLabel lblToDate;
	private SwDateField txtFromDate;
	private SwDateField txtToDate;
	private SwCheckbox chkTime;
	private JLabel lblFromTime;
	private JLabel lblToTime;
	private SwTimeField txtFromTime;
	private SwTimeField txtToTime;
	private SwCheckbox chkNumber;
	private SwAnyNumberField txtNumber;
	private SwCheckbox chkExtension;
	private SwAnyNumberField txtExtension;
	private SwCheckbox chkTag;
	private SwTextField txtTag;
	private SwCheckbox chkDirection;
	private SwTextField txtDirection;
	private SwCheckbox chkChannel;
	private SwAnyNumberField txtChannel;
	/**
	 * Search and Search Archive differ only in which result flag they set once validation passes.
	 */
	private SwButton btnSearch;
	private SwButton btnSearchArchive;
	private SwButton btnCancel;
	// Other UI objects
	private TabSequence tabSequence;
	// Flag indicating whether search button was pressed or not
	private boolean boolSearch = false;
	/**
	 * Set only when Search Archive is accepted; both flags are cleared on every select key, so at
	 * most one is true after the dialog hides.
	 */
	private boolean boolSearchArchive = false;
	// Criteria for searching
	private SearchCriteria searchCriteria;

	/**
	 * Builds every widget, lays them out and fills them from criteria, so the dialog shows the
	 * caller's previous filter when reopened.
	 */
	public SearchCallDlg(Frame owner, SearchCriteria criteria) {
		super(owner, Messages.getTitleString("SearchCallDlg.Add_calls_to_list")); //$NON-NLS-1$
		getContentPane().setLayout(new BorderLayout(5, 5));
		setSize(560, 250);

		// Initializing
		searchCriteria = criteria;
		// Either branch leaves the record count at 1000, whether the criteria is new or supplied.
		if (searchCriteria == null) {
			searchCriteria = new SearchCriteria(1000);
		} else {
			searchCriteria.setRecordCnt(1000);
		}

		// Initializing date part
		chkDate = new SwCheckbox(Messages.getString("SearchCallDlg.Date")); //$NON-NLS-1$
		chkDate.addItemListener(this);
		lblFromDate = LabelGenerator
				.createJHeading(Messages.getString("SearchCallDlg.Date_from")); //$NON-NLS-1$
		lblFromDate.setFocusable(false);
		txtFromDate = new SwDateField(true);
		lblToDate = LabelGenerator
				.createJHeading(Messages.getString("SearchCallDlg.Date_to")); //$NON-NLS-1$
		lblToDate.setFocusable(false);
		txtToDate = new SwDateField(true);

		// Initializing time part
		chkTime = new SwCheckbox(Messages.getString("SearchCallDlg.Time")); //$NON-NLS-1$
		chkTime.addItemListener(this);
		lblFromTime = LabelGenerator
				.createJHeading(Messages.getString("SearchCallDlg.Time_from")); //$NON-NLS-1$
		lblFromTime.setFocusable(false);
		// The to-field is created before the from-field here, but the panels and the tab sequence
		// still place from before to.
		txtToTime = new SwTimeField(false);
		lblToTime = LabelGenerator
				.createJHeading(Messages.getString("SearchCallDlg.Time_to")); //$NON-NLS-1$
		lblToTime.setFocusable(false);
		txtFromTime = new SwTimeField(false);

		// Arranging date time part
		FormPanel timePane = new FormPanel(5, 5, 5, 0);
		timePane.setColumns(2);
		timePane.addComponentLine(chkDate, new JLabel(" ")); //$NON-NLS-1$
		timePane.addComponentLine(lblFromDate, txtFromDate);
		timePane.addComponentLine(lblToDate, txtToDate);
		timePane.addComponentLine(chkTime, new JLabel(" ")); //$NON-NLS-1$
		timePane.addComponentLine(lblFromTime, txtFromTime);
		timePane.addComponentLine(lblToTime, txtToTime);
		timePane.finishedAddingComponents(false);

		// Initializing Options part
		chkNumber = new SwCheckbox(Messages.getString("SearchCallDlg.Number")); //$NON-NLS-1$
		chkNumber.addItemListener(this);
		txtNumber = new SwAnyNumberField(16);
		txtNumber.setClearOnFirstkeyStroke(true);

		chkExtension = new SwCheckbox(Messages.getString("SearchCallDlg.Extension")); //$NON-NLS-1$
		chkExtension.addItemListener(this);
		txtExtension = new SwAnyNumberField(16);
		txtExtension.setClearOnFirstkeyStroke(true);

		chkTag = new SwCheckbox(Messages.getString("SearchCallDlg.Tag")); //$NON-NLS-1$
		chkTag.addItemListener(this);
		// The tag and direction fields take a value set from EmbedConstants; they are filled with
		// setTextByValue and read back with getActualValue, not getText.
		txtTag = new SwTextField(EmbedConstants.getTAG_UNTAG());

		chkDirection = new SwCheckbox(Messages.getString("SearchCallDlg.Direction")); //$NON-NLS-1$
		chkDirection.addItemListener(this);
		txtDirection = new SwTextField(EmbedConstants.getCALL_DIRECTION());

		chkChannel = new SwCheckbox(Messages.getString("SearchCallDlg.Channel")); //$NON-NLS-1$
		chkChannel.addItemListener(this);
		txtChannel = new SwAnyNumberField(3);
		txtChannel.setClearOnFirstkeyStroke(true);

		// Arranging Options part
		FormPanel optionsPane = new FormPanel(5, 0, 5, 5);
		optionsPane.setColumns(2);
		optionsPane.addComponentLine(chkNumber, txtNumber);
		optionsPane.addComponentLine(chkExtension, txtExtension);
		optionsPane.addComponentLine(chkTag, txtTag);
		optionsPane.addComponentLine(chkDirection, txtDirection);
		optionsPane.addComponentLine(chkChannel, txtChannel);
		optionsPane.finishedAddingComponents(false);

		// Arranging all the components
		FormPanel centrePane = new FormPanel(0, 0, 0, 0);
		centrePane.setColumns(2);
		centrePane.addComponentLine(timePane, optionsPane);
		centrePane.finishedAddingComponents(true);

		getContentPane().add(centrePane, BorderLayout.CENTER);

		// Creating the buttons
		btnSearch = makeButton(Messages
				.getString("SearchCallDlg.Search")); //$NON-NLS-1$
		// Marking Search as the OK button and Cancel as the cancel button lets tabToOkCancel in
		// the tab sequence find them.
		btnSearch.setOkButton(true);
		btnSearchArchive = makeButton(Messages
				.getString("SearchCallDlg.Search_archive")); //$NON-NLS-1$
		btnSearchArchive.setPreferredSize(new Dimension(130, 25));
		btnCancel = makeButton(Messages
				.getString("SearchCallDlg.Cancel")); //$NON-NLS-1$
		btnCancel.setCancelButton(true);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(btnSearch);
		buttonPanel.add(btnSearchArchive);
		buttonPanel.add(btnCancel);

		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// Adding listener
		addNavigateListener(this);

		// Adding all the components to a single tab sequence
		tabSequence = new TabSequence();
		tabSequence.add(chkDate);
		tabSequence.add(txtFromDate.getDayField());
		tabSequence.add(txtFromDate.getMonthField());
		tabSequence.add(txtFromDate.getYearField());
		tabSequence.add(txtToDate.getDayField());
		tabSequence.add(txtToDate.getMonthField());
		tabSequence.add(txtToDate.getYearField());
		tabSequence.add(chkTime);
		tabSequence.add(txtFromTime.getHourField());
		tabSequence.add(txtFromTime.getMinuteField());
		tabSequence.add(txtToTime.getHourField());
		tabSequence.add(txtToTime.getMinuteField());
		tabSequence.add(chkNumber);
		tabSequence.add(txtNumber);
		tabSequence.add(chkExtension);
		tabSequence.add(txtExtension);
		tabSequence.add(chkTag);
		tabSequence.add(txtTag);
		tabSequence.add(chkDirection);
		tabSequence.add(txtDirection);
		tabSequence.add(chkChannel);
		tabSequence.add(txtChannel);
		tabSequence.add(btnSearch);
		tabSequence.add(btnSearchArchive);
		tabSequence.add(btnCancel);

		// Loading the initial filter criteria
		loadFromCriteria();
	}

	// To set the default focus to the first field
	@Override
	protected void setDefaultFocus() {
		chkDate.requestFocus();
	}

	// Loads the UI objects according to the given search criteria
	private void loadFromCriteria() {
		// For date part
		if (searchCriteria.isDateFilterEnabled()) {
			chkDate.setSelected(true);
			lblFromDate.setEnabled(true);
			lblToDate.setEnabled(true);
			txtFromDate.setEnabled(true);
			txtToDate.setEnabled(true);
		} else {
			chkDate.setSelected(false);
			lblFromDate.setEnabled(false);
			lblToDate.setEnabled(false);
			txtFromDate.setEnabled(false);
			txtToDate.setEnabled(false);
		}
		// Null dates become empty strings so replaceAll cannot fail, and each hyphen in the stored
		// date is turned into a period before it reaches the date field.
		String searchFromDate = searchCriteria.getFromDate();
		String searchToDate = searchCriteria.getToDate();
		if (searchFromDate == null) {
			searchFromDate = "";
		}

		if (searchToDate == null) {
			searchToDate = "";
		}
		txtFromDate.setDate(searchFromDate
				.replaceAll("-", "\\."));
		txtToDate.setDate(searchToDate
				.replaceAll("-", "\\."));

		// For time part
		if (searchCriteria.isTimeFilterEnabled()) {
			chkTime.setSelected(true);
			lblFromTime.setEnabled(true);
			lblToTime.setEnabled(true);
			txtFromTime.setEnabled(true);
			txtToTime.setEnabled(true);
		} else {
			chkTime.setSelected(false);
			lblFromTime.setEnabled(false);
			lblToTime.setEnabled(false);
			txtFromTime.setEnabled(false);
			txtToTime.setEnabled(false);
		}
		// Times are passed through unchanged, unlike dates.
		txtFromTime.setTime(searchCriteria.getFromTime());
		txtToTime.setTime(searchCriteria.getToTime());

		if (searchCriteria.isNumberFilterEnabled()) {
			chkNumber.setSelected(true);
			txtNumber.setEnabled(true);
		} else {
			chkNumber.setSelected(false);
			txtNumber.setEnabled(false);
		}
		// Number and extension are loaded even when their filter is off, but itemStateChanged
		// clears them if the user later unticks the box.
		txtNumber.setText(searchCriteria.getNumber());

		if (searchCriteria.isExtensionFilterEnabled()) {
			chkExtension.setSelected(true);
			txtExtension.setEnabled(true);
		} else {
			chkExtension.setSelected(false);
			txtExtension.setEnabled(false);
		}
		txtExtension.setText(searchCriteria.getExtension());

		if (searchCriteria.isTaggedFilterEnabled()) {
			chkTag.setSelected(true);
			txtTag.setEnabled(true);
		} else {
			chkTag.setSelected(false);
			txtTag.setEnabled(false);
		}
		txtTag.setTextByValue(searchCriteria.getTagged());

		if (searchCriteria.isCallDirectionFilterEnabled()) {
			chkDirection.setSelected(true);
			txtDirection.setEnabled(true);
		} else {
			chkDirection.setSelected(false);
			txtDirection.setEnabled(false);
		}
		txtDirection.setTextByValue(searchCriteria.getCallDirection());

		if (searchCriteria.isChannelFilterEnabled()) {
			chkChannel.setSelected(true);
			txtChannel.setEnabled(true);
		} else {
			chkChannel.setSelected(false);
			txtChannel.setEnabled(false);
		}
		txtChannel.setText(searchCriteria.getChannel());

	}

	// Checks date criteria validity, you cannot use 'From Date' higher than
	// 'To Date'
	private boolean isValidDateCriteria() {
		if (!chkDate.isSelected()) {
			return true;
		} else {
			if (txtFromDate.getDateStr().compareTo(txtToDate.getDateStr()) > 0) {
				return false;
			}
		}
		return true;
	}

	// Checks time criteria validity
	// Rules : If dates are different then times may be anything,
	// but if dates are same then 'From Time' must be before 'To Time'
	private boolean isValidTimeCriteria() {
		if (!chkTime.isSelected()) {
			return true;
		} else {
			if (!isValidDateCriteria()) {
				return false;
			} else {
				if (chkDate.isSelected()
						&& txtFromDate.getDateStr().compareTo(
								txtToDate.getDateStr()) == 0) {
					if (txtFromTime.getTime().compareTo(txtToTime.getTime()) < 0) {
						return true;
					} else {
						return false;
					}
				}
			}
		}
		return true;
	}

	// Managing events on the UI
	@Override
	public void trKeyPressed(TRKeyEvent ne) {
		// Both flags are reset before anything else, so a failed validation or a select on a
		// non-button field leaves neither set.
		if (ne.isSelectKey()) {
			boolSearch = false;
			boolSearchArchive = false;
			// Cancel disposes the dialog without touching the criteria, and both flags stay false.
			if (btnCancel.hasFocus()) {
				dispose();
			} else if (btnSearch.hasFocus() || btnSearchArchive.hasFocus()) {
				// On failure a message is shown and focus jumps to the offending field; the method
				// returns with the dialog still open so the user can correct it.
				if (!isValidDateCriteria()) {
					MessageOkDlg dlg = new MessageOkDlg(this);
					dlg.setHeading(Messages
							.getString("SearchCallDlg.Invalid_Date_Critera_5")); //$NON-NLS-1$
					dlg.setMessage(Messages
							.getString("SearchCallDlg.Start_Date_must_be_before_End_Date_6")); //$NON-NLS-1$
					dlg.setVisible(true);
					tabSequence.tabTo(txtFromDate.getDayField());
					return;
				}
				if (!isValidTimeCriteria()) {
					MessageOkDlg dlg = new MessageOkDlg(this);
					dlg.setHeading(Messages
							.getString("SearchCallDlg.Invalid_Time_Critera_1")); //$NON-NLS-1$
					dlg.setMessage(Messages
							.getString("SearchCallDlg.Times_must_be_different_2")); //$NON-NLS-1$
					dlg.setVisible(true);
					tabSequence.tabTo(txtFromTime.getHourField());
					return;
				}
				// The focused button decides which flag is set; then the dialog is hidden, not
				// disposed.
				if (btnSearch.hasFocus()) {
					boolSearch = true;
				} else if (btnSearchArchive.hasFocus()) {
					boolSearchArchive = true;
				}
				setVisible(false);
			}
		} else if (ne.isUpKey()) {
			tabSequence.tabUp();
		} else if (ne.isDownKey()) {
			tabSequence.tabDown();
		} else if (ne.isMenuKey()) {
			tabSequence.tabToOkCancel();
		}
	}

	// Manages event when the checkboxes are selected or deselected
	@Override
	public void itemStateChanged(ItemEvent ie) {
		// Each branch mirrors one checkbox into its fields; labels follow the date and time boxes
		// too.
		if (ie.getSource() == chkDate) {
			lblFromDate.setEnabled(chkDate.isSelected());
			lblToDate.setEnabled(chkDate.isSelected());
			txtFromDate.setEnabled(chkDate.isSelected());
			txtToDate.setEnabled(chkDate.isSelected());
		}
		if (ie.getSource() == chkTime) {
			lblFromTime.setEnabled(chkTime.isSelected());
			lblToTime.setEnabled(chkTime.isSelected());
			txtFromTime.setEnabled(chkTime.isSelected());
			txtToTime.setEnabled(chkTime.isSelected());
		}

		if (ie.getSource() == chkNumber) {
			txtNumber.setEnabled(chkNumber.isSelected());
			// Unticking Number or Extension also clears its text, whereas tag, direction and
			// channel keep their values while disabled.
			if (!chkNumber.isSelected()) {
				txtNumber.setText("");
			}
		}

		if (ie.getSource() == chkExtension) {
			txtExtension.setEnabled(chkExtension.isSelected());
			if (!chkExtension.isSelected()) {
				txtExtension.setText("");
			}
		}

		if (ie.getSource() == chkTag) {
			txtTag.setEnabled(chkTag.isSelected());
		}
		if (ie.getSource() == chkDirection) {
			txtDirection.setEnabled(chkDirection.isSelected());
		}
		if (ie.getSource() == chkChannel) {
			txtChannel.setEnabled(chkChannel.isSelected());
		}
	}

	// Gets the final SearchCriteria
	public SearchCriteria getSearchCriteria() {
		// If the from-date string sorts after the to-date string, the two are swapped before
		// storing, so the stored range is always ascending; this runs whether or not the date
		// filter is ticked. Times are never swapped.
		if (txtFromDate.getDateStr().compareTo(txtToDate.getDateStr()) > 0) {
			searchCriteria.setDateTimeRange(
					false,
					chkDate.isSelected(),
					txtToDate.getDateStr(),
					txtFromDate.getDateStr(),
					chkTime.isSelected(),
					txtFromTime.getTime(),
					txtToTime.getTime());
		} else {
			searchCriteria.setDateTimeRange(
					false,
					chkDate.isSelected(),
					txtFromDate.getDateStr(),
					txtToDate.getDateStr(),
					chkTime.isSelected(),
					txtFromTime.getTime(),
					txtToTime.getTime());
		}
		// Each setter receives both the checkbox state and the current value, so disabled filters
		// still carry whatever text the field holds.
		searchCriteria.setNumber(chkNumber.isSelected(), txtNumber.getText());
		searchCriteria.setExtension(
				chkExtension.isSelected(),
				txtExtension.getText());
		searchCriteria.setTagged(chkTag.isSelected(), txtTag.getActualValue());
		searchCriteria.setCallDirection(
				chkDirection.isSelected(),
				txtDirection.getActualValue());
		// A negative channel number is clamped to 0 before it is turned into a string, so -1 is
		// stored as "0".
		int channelNo = txtChannel.getNumber();
		if (channelNo < 0) {
			channelNo = 0;
		}
		searchCriteria.setChannel(chkChannel.isSelected(), "" + channelNo);
		return searchCriteria;
	}

	// Is the Search button pressed?
	public boolean isSearchSelected() {
		return boolSearch;
	}

	// Is the Search Archive button pressed?
	public boolean isSearchArchiveSelected() {
		return boolSearchArchive;
	}
}
