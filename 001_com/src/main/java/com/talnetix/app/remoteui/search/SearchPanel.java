/*
 * Builds the call-search form: a header label, a date/time range pane with a search button, and a
 * titled column of checkable filter fields. getCriteria reads each field's check state and value
 * into a SearchCriteria capped at SearchState.MAX_ROWS. setCriteria writes the extension,
 * local-folder and date filters back into the form. trProfileUpdated refills the agent combo from
 * the selected server's agent configuration. A static instance is built when the class is
 * initialised; createSearchPanel replaces it, and getInstance returns whichever instance is
 * current.
 */
package com.talnetix.app.remoteui.search;

import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remote.connection.ConnectionManager;
import com.talnetix.app.remoteui.common.ApplicationColor;
import com.talnetix.app.remoteui.common.CheckableComboBox;
import com.talnetix.app.remoteui.common.CheckableRange;
import com.talnetix.app.remoteui.common.CheckableTextField;
import com.talnetix.app.remoteui.common.DateFromToPane;
import com.talnetix.app.remoteui.common.PanelFactory;
import com.talnetix.app.remoteui.common.util.BaseFrame;
import com.talnetix.app.remoteui.common.util.ImageLoader;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.recordings.CallDirection;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.settings.AgentConfiguration;
import com.talnetix.base.settings.AgentSettings;
import com.talnetix.base.util.DBCodec;
import com.talnetix.base.util.DateTimeFormatter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class SearchPanel extends JPanel
{
	private DateFromToPane pnlDateTime;
	private JButton btnSearch;

	private CheckableTextField fieldExtension;
	private CheckableTextField fieldDialledNumber;
	private CheckableRange fieldCallLengthRange;
	private CheckableTextField fieldNotes;
	private CheckableComboBox fieldCallDirection;
	private CheckableTextField fieldLocalFolder;
	private CheckableComboBox fieldAgent;



	/**
	 * The constructor runs here during class initialisation, so BaseFrame.getFrame() and the
	 * language bundle are read at that moment. createSearchPanel builds a fresh panel if they must
	 * be read again later.
	 */
	private static SearchPanel sInstance = new SearchPanel();
	/**
	 * Only convertToShortForm uses these two formats: it parses with the "d MMM yyyy" pattern and
	 * formats with "yyyy.MM.dd". Both are instance fields, so each panel has its own parser.
	 */
	private SimpleDateFormat shortDateFormat = new SimpleDateFormat ("yyyy.MM.dd");
	private SimpleDateFormat longDateFormat = new SimpleDateFormat ("d MMM yyyy");
	private ImageIcon lengthIcon = ImageLoader.getIcon("ruler.gif");


	public SearchPanel()
	{

		// Create the label panel
		String lblSearchForCalls = LanguageBundle.getInstance().getText("search_for_calls");
		JPanel labelPanel = PanelFactory.getLabelPanel("search.gif", lblSearchForCalls);


		// Create the button panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 10));

		String lblSearchNow = LanguageBundle.getInstance().getText("search_now");
		btnSearch = new JButton(lblSearchNow);
		// Nothing in this class enables the button or adds a listener to it; getBtnSearch hands it
		// out for that.
		btnSearch.setEnabled(false);
		buttonPanel.add(btnSearch);


		// Create the quick search panel
		JPanel quickSearchPanel = new JPanel();
		quickSearchPanel.setLayout(new BoxLayout(quickSearchPanel, BoxLayout.Y_AXIS));
		pnlDateTime = new DateFromToPane(BaseFrame.getFrame());
		quickSearchPanel.add(pnlDateTime);
		quickSearchPanel.add(buttonPanel);


		// Create the search options panel
		JPanel searchOptionsPanel = new JPanel();
		searchOptionsPanel.setLayout(new BorderLayout());
		// createSearchOptionsPanel also assigns every filter field. The constructor must call it
		// before getCriteria, setCriteria or trProfileUpdated use those fields, or they would hit
		// nulls.
		searchOptionsPanel.add(createSearchOptionsPanel(), BorderLayout.CENTER);
		searchOptionsPanel.setBorder(BorderFactory.createEmptyBorder (0, 5, 5, 0));


		// Create the central panel
		JPanel combinedPanel = new JPanel();
		combinedPanel.setBorder(BorderFactory.createEmptyBorder (0, 5, 5, 0));
		combinedPanel.setBackground(ApplicationColor.getBackground());
		combinedPanel.setLayout(new BoxLayout (combinedPanel, BoxLayout.X_AXIS));
		combinedPanel.add(quickSearchPanel);
		combinedPanel.add(searchOptionsPanel);


		setLayout(new BorderLayout());
		add(labelPanel, BorderLayout.NORTH);
		add(combinedPanel, BorderLayout.CENTER);
	}

	public void trProfileUpdated(TRProfile profile)
	{
		// With no profile there is no server to ask, so the agent combo is emptied instead.
		if (profile == null)
		{
			fieldAgent.setList(new String[0]);
			return;
		}

		try
		{
			Connection con = ConnectionManager.getConnection(profile);
			// Agents are only fetched over a logged-in connection, and the request needs that
			// connection's security key. Each failure path below sets an empty list, so the combo
			// never keeps names from a previously selected profile.
			if (con.isConnectionLoggedIn())
			{
				AgentConfiguration agentConf = con.getConfigurationService().getAgentConfiguration(con.getSecurityKey());
				AgentSettings[] agentSettings = agentConf.getAgents();

				// Names are copied in the order the server lists the agents; an empty agent array
				// yields an empty combo.
				String[] agentNames = new String[agentSettings.length];
				for (int i = 0; i < agentSettings.length; i++)
				{
					agentNames[i] = agentSettings[i].getAgentName();
				}
				fieldAgent.setList(agentNames);
			}
			else
			{
				fieldAgent.setList(new String[0]);
			}
		}
		catch (ConnectionException e)
		{
			fieldAgent.setList(new String[0]);
		}
		catch (com.talnetix.base.exception.SecurityException e)
		{
			fieldAgent.setList(new String[0]);
		}
		catch (RemoteException e)
		{
			fieldAgent.setList(new String[0]);
		}
	}


	/**
	 * Creates a new search panel.
	 */
	public static void createSearchPanel()
	{
		sInstance = new SearchPanel();
	}


	public static SearchPanel getInstance()
	{
		return sInstance;
	}


	public SearchCriteria getCriteria()
	{
		// The search returns at most SearchState.MAX_ROWS recordings.
		SearchCriteria criteria = new SearchCriteria(SearchState.MAX_ROWS);

		SearchPanel searchPanel = this;
		criteria.setDateTimeRange(false, 
				searchPanel.isSearchByDate(), searchPanel.getDateFrom(), searchPanel.getDateTo(),
				searchPanel.isSearchByTime(), searchPanel.getTimeFrom(), searchPanel.getTimeTo());
		criteria.setExtension(searchPanel.isSearchByExtension(), searchPanel.getExtension());

		// The notes text is encoded with DBCodec before it is stored. The first occurrence of the
		// literal "~FE~FF" in the encoded text is then removed before it becomes the keyword.
		String note = DBCodec.bareBonesEncode(searchPanel.getNotes());
		note = note.replaceFirst("~FE~FF", "");
		criteria.setNoteKeyword(searchPanel.isSearchByNotes(), note);

		criteria.setAgentName(searchPanel.isSearchByAgent(), searchPanel.getAgentName());
		// A separator is appended so the folder is matched as a path prefix, e.g. "calls" becomes
		// "calls/" on Unix or "calls\" on Windows; a folder that already ends with one, as
		// setCriteria shows it, is kept, and an empty field still yields just the separator.
		String folder = searchPanel.getLocalFolder();
		criteria.setFileName(searchPanel.isSearchByLocalFolders(), DBCodec.bareBonesEncode(folder.endsWith(File.separator) ? folder : folder + File.separator));
		criteria.setNumber(searchPanel.isSearchByDialledNumber(), searchPanel.getDialledNumber());
		// The selected direction name is looked up in CallDirection, and its type value is passed
		// as text. The lookup runs even when the direction filter is unchecked.
		criteria.setCallDirection(searchPanel.isSearchByCallDirection(), String.valueOf(CallDirection.lookup(searchPanel.getCallDirection()).getType()));

		String min = null;
		String max = null;
		// The range fields hold whole minutes, and the criteria take milliseconds. For example,
		// "2" becomes 2 * 60 = 120 seconds, then "120000". A null bound stays null, leaving that
		// end of the range open. Text that is not an integer makes Integer.parseInt throw
		// NumberFormatException, which this method does not catch.
		if (searchPanel.getCallLengthMin() != null)
		{
			int minSeconds = Integer.parseInt(searchPanel.getCallLengthMin()) * 60;
			min = String.valueOf(minSeconds * 1000);
		}
		if (searchPanel.getCallLengthMax() != null)
		{
			int maxSeconds = Integer.parseInt(searchPanel.getCallLengthMax()) * 60;
			max = String.valueOf(maxSeconds * 1000);
		}
		criteria.setCallDurationRange(searchPanel.isSearchByCallLength(), min, max);

		return criteria;
	}


	// The criteria hold database dates ("yyyy-MM-dd"); the date buttons show the printable form.
	private static String toPrintableDate(String dbDate)
	{
		Date date = DateTimeFormatter.getDate(dbDate);
		// Returns null when DateTimeFormatter cannot turn the stored text into a Date, so the date
		// pane receives null for that end.
		return date == null ? null : DateTimeFormatter.getPrintableDateFormat().format(date);
	}

	/**
	 * Only the extension, local-folder and date filters are restored here; dialled number, call
	 * length, notes, direction and agent keep whatever the form already shows.
	 */
	public void setCriteria(SearchCriteria sc)
	{
		if (sc.isExtensionFilterEnabled())
		{
			// Inside this branch the flag is always true. When the filter is off, the old
			// extension text is left in place, whereas the folder text is cleared.
			fieldExtension.setCheck(sc.isExtensionFilterEnabled());
			fieldExtension.setValue(sc.getExtension());
		}
		else
		{
			fieldExtension.setCheck(false);
		}

		if (sc.isFileNameFilterEnabled())
		{
			fieldLocalFolder.setCheck(true);
			// The stored file name is shown as is, including any trailing separator that
			// getCriteria appended.
			fieldLocalFolder.setValue(sc.getFileName());
		}
		else
		{
			fieldLocalFolder.setCheck(false);
			fieldLocalFolder.setValue("");
		}

		if (sc.isDateFilterEnabled())
		{
			pnlDateTime.setDefaultDates(toPrintableDate(sc.getFromDate()), toPrintableDate(sc.getToDate()));
		}
		else
		{
			// Passing nulls hands the date pane no default from and to dates.
			pnlDateTime.setDefaultDates(null, null);
		}
	}


	public JButton getBtnSearch()
	{
		return btnSearch;
	}


	private JPanel createSearchOptionsPanel()
	{
		JPanel optionsPanel = new JPanel();

		String lblDialledNumber = LanguageBundle.getInstance().getText("dialled_number");
		String lblExtension     = LanguageBundle.getInstance().getText("extension");
		String lblNoteKeyword   = LanguageBundle.getInstance().getText("note_keyword");
		String lblCallDirection = LanguageBundle.getInstance().getText("call_direction");
		String lblLocalFolder   = LanguageBundle.getInstance().getText("local_folder");
		// The agent label comes from Messages, while the other labels come from LanguageBundle.
		String lblAgent         = Messages.getString("SearchPanel.AgentName");

		// Each field receives optionsPanel in its constructor and is also added to it below. The
		// add order sets the top-to-bottom display order.
		fieldExtension = new CheckableTextField(lblExtension, 5, optionsPanel);
		fieldDialledNumber = new CheckableTextField(lblDialledNumber, 5, optionsPanel);
		fieldCallLengthRange = new CheckableRange(BaseFrame.getFrame(), optionsPanel);
		fieldCallLengthRange.setIcon(lengthIcon);
		fieldNotes = new CheckableTextField(lblNoteKeyword, 5, optionsPanel);
		fieldCallDirection = new CheckableComboBox(lblCallDirection, optionsPanel);
		fieldCallDirection.setList( CallDirection.getNames() );
		fieldLocalFolder = new CheckableTextField(lblLocalFolder, 5, optionsPanel);
		// The agent combo gets no list here; setAgents or trProfileUpdated fill it.
		fieldAgent = new CheckableComboBox(lblAgent, optionsPanel);


		optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));

		String lblSearchOptions = LanguageBundle.getInstance().getText("search_options");
		TitledBorder outBorder = BorderFactory.createTitledBorder (lblSearchOptions);
		Border inBorder = BorderFactory.createEmptyBorder (0, 15, 5, 0);
		optionsPanel.setBorder(BorderFactory.createCompoundBorder(outBorder, inBorder));
		optionsPanel.add(fieldExtension);
		optionsPanel.add(fieldDialledNumber);
		optionsPanel.add(fieldCallLengthRange);
		optionsPanel.add(fieldNotes);
		optionsPanel.add(fieldCallDirection);
		optionsPanel.add(fieldLocalFolder);
		optionsPanel.add(fieldAgent);

		return optionsPanel;
	}


	/**
	 * Replaces the agent choices directly, without the server lookup that trProfileUpdated
	 * performs.
	 */
	public void setAgents(String[] agents)
	{
		fieldAgent.setList(agents);
	}


	/**
	 * Date and time filtering have no checkbox; they are on whenever the date pane reports a date
	 * or time as set.
	 */
	public boolean isSearchByDate()
	{
		return pnlDateTime.isDateSet();
	}


	public boolean isSearchByTime()
	{
		return pnlDateTime.isTimeSet();
	}


	public boolean isSearchByDialledNumber()
	{
		return fieldDialledNumber.isChecked();
	}


	public boolean isSearchByAgent()
	{
		return fieldAgent.isChecked();
	}


	public boolean isSearchByNotes()
	{
		return fieldNotes.isChecked();
	}


	public boolean isSearchByLocalFolders()
	{
		return fieldLocalFolder.isChecked();
	}


	public boolean isSearchByExtension()
	{
		return fieldExtension.isChecked();
	}


	public boolean isSearchByCallLength()
	{
		return fieldCallLengthRange.isChecked();
	}


	public boolean isSearchByCallDirection()
	{
		return fieldCallDirection.isChecked();
	}


	/**
	 * Returns null for null input. Text that does not parse with the "d MMM yyyy" pattern is
	 * returned unchanged rather than rejected.
	 */
	public String convertToShortForm(String longDate)
	{
		try
		{
			if (longDate == null) { return null; }

			Date date = longDateFormat.parse(longDate);
			return shortDateFormat.format(date);
		}
		catch (ParseException e)
		{
			return longDate;
		}
	}


	public String getDateFrom()
	{
		return pnlDateTime.getDateFrom();
	}

	
	public String getDateTo()
	{
		return pnlDateTime.getDateTo();
	}


	public String getTimeFrom()
	{
		return pnlDateTime.getTimeFrom();
	}

	
	public String getTimeTo()
	{
		return pnlDateTime.getTimeTo();
	}


	public String getDialledNumber()
	{
		return fieldDialledNumber.getText();
	}


	public String getNotes()
	{
		return fieldNotes.getText();
	}


	public String getLocalFolder()
	{
		return fieldLocalFolder.getText();
	}


	public String getExtension()
	{
		return fieldExtension.getText();
	}


	/**
	 * Returns the combo's current selection; getCriteria passes it on even when the agent filter
	 * is unchecked.
	 */
	public String getAgentName()
	{
		return fieldAgent.getSelection();
	}


	/**
	 * Returns the minimum call length as text in minutes, which getCriteria converts to
	 * milliseconds; null means no lower bound.
	 */
	public String getCallLengthMin()
	{
		return fieldCallLengthRange.getMinRange();
	}


	/**
	 * Returns the maximum call length, in the same minute units as the minimum; null means no
	 * upper bound.
	 */
	public String getCallLengthMax()
	{
		return fieldCallLengthRange.getMaxRange();
	}


	/**
	 * Returns the selected direction name, which getCriteria resolves through
	 * CallDirection.lookup.
	 */
	public String getCallDirection()
	{
		return fieldCallDirection.getSelection();
	}

}
