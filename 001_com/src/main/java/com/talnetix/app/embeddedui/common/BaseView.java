package com.talnetix.app.embeddedui.common;

import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.base.util.DateTimeFormatter;
import com.talnetix.tech.timer.SafeTimerTask;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * This panel needs to be implemented by all views. This includes log, search
 * and option views and their subviews.
 *
 */
public abstract class BaseView
		       extends JPanel {
	private static final long serialVersionUID = 6895929762390532858L;

	private String name;

	/**
     * The content.
     */
    private JPanel contentPane;

	private JLabel lblDate;
	private JLabel lblTime;
	private JLabel lblTitle;

	private ImageIcon lockImg = new ImageIcon( "images/lock.gif" );
	private ImageIcon unlockImg = new ImageIcon( "images/unlock.gif" );

	/**
	 * Constructor.
	 */
	public BaseView(String name, String title) {

		this.name = name;

		// The content panel is created lazily by getContentPane; a subclass may later swap it with
		// setContentPane.
		contentPane = getContentPane();
		setLayout( new BorderLayout() );

		lblDate = new JLabel();
		lblTitle = new JLabel( title );
		lblTime = new JLabel();

		lblDate.setFocusable( false );
		lblTitle.setFocusable( false );
		lblTime.setFocusable( false );

		lblTitle.setFont( LabelGenerator.SIZE11BOLD );
      lblTitle.setHorizontalAlignment( SwingConstants.CENTER );
      lblTitle.setHorizontalTextPosition( SwingConstants.CENTER );
    
		lblDate.setFont( LabelGenerator.SIZE11 );
		lblTime.setFont( LabelGenerator.SIZE11 );

		SwPanel t = new SwPanel();
		t.setLayout( new BorderLayout() );
		// The time label sits in its own panel on the east side, and setLock puts the lock icon on
		// that label.
		t.add( lblTime, BorderLayout.EAST );

		SwPanel p = new SwPanel();
		p.setBorder( BorderFactory.createEmptyBorder(3, 3, 3, 3) );
		p.setLayout( new BorderLayout() );
		p.add( lblDate, BorderLayout.WEST );
		p.add( lblTitle, BorderLayout.CENTER );
		p.add( t, BorderLayout.EAST );

		add( p, BorderLayout.NORTH );

		add( contentPane, BorderLayout.CENTER );

		// when the view is shown set the default focus
		addComponentListener(
			new ComponentAdapter() {
				public void componentShown( ComponentEvent ce ) {
					// Focus is requested later on the event thread, because when componentShown
					// fires the view may not yet accept focus.
					SwingUtilities.invokeLater(
						new Runnable() {
							public void run() {
								setDefaultFocus();
							}
						}
					);
				}
			}
		);


		// update date and time
		int delay = 1000;
		UpdateDateTimeTask task = new UpdateDateTimeTask( lblDate, lblTime );
		task.setTimer( SessionTimer.getInstance() );
		// Each view schedules its own clock task on the shared session timer. It starts at once
		// and repeats every second, and it is never cancelled here.
		SessionTimer.getInstance().schedule( task, 0, delay );
	}

	public JPanel getContentPane() {
		if( contentPane == null ) {
			contentPane = new JPanel();
		}
		return contentPane;
	}

    /**
     * Sets the content panel to the supplied panel argument.
	 *
	 * @param p JPanel the content panel
	 */
    public void setContentPane( JPanel p ) {
		// The old content panel is removed, so only the new one is painted and gets events.
		remove( contentPane );
    	contentPane = p;
		add( contentPane, BorderLayout.CENTER );
    }

	/**
	 * Returns the name of the view
	 *
	 * @return String the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Depending in the arg sets the right image on the view
	 *
	 * @param lock boolean to control the screen lock, if not locked sets
	 * the unlocked image
	 */
	public void setLock( boolean lock ) {
		if( lock ) {
			lblTime.setIcon( lockImg );
		}
		else {
			lblTime.setIcon( unlockImg );
		}
	}

	/**
	 * Implementations should request focus on specific defaults fields. This
	 * is called when the panel is shown.
	 */
	public abstract void setDefaultFocus();

	public class UpdateDateTimeTask extends SafeTimerTask {

		/**
		 * The date.
		 */
		public static final String DATE = "dd-MMM-yyyy";

		/**
		 * The time.
		 */
		public static final String TIME = "HH:mm:ss";

		private JLabel lblDate;
		private JLabel lblTime;

		/**
		 * Constructor.
		 */
		public UpdateDateTimeTask(JLabel date, JLabel time) {
			super( "UpdateDateTimeTask" );
			lblDate = date;
			lblTime = time;
			// The task is marked as a GUI task because it updates Swing labels.
			setGUITask( true );
		}

		public void run() {
			try {
				// time
				Calendar c = Calendar.getInstance();
				Date timeNow = c.getTime();
				// A new formatter is made on every run, so no SimpleDateFormat instance is shared
				// between threads.
				SimpleDateFormat sdf = new SimpleDateFormat( TIME );
				StringBuffer sb = new StringBuffer();
				sb = sdf.format( timeNow, sb,
	                         new FieldPosition( 0 ));
				String timeString = sb.toString();
				lblTime.setText( timeString );

				sdf = new SimpleDateFormat( DATE   );
				// The date shown on screen comes from DateTimeFormatter's printable format, not
				// from the DATE pattern.
				DateFormat df = DateTimeFormatter.getPrintableDateFormat();
				sb = new StringBuffer();
				sb = df.format(timeNow, sb, new FieldPosition( 0 ));
				String dateString = sb.toString();
				lblDate.setText( dateString );
				timeNow = null;
			}
			catch(Exception e) {
            e.printStackTrace();
			}
		}
	}

}
