/*
 * Lists the RTP endpoints from the sniffer provider settings loaded from EmbeddedDB and lets the
 * user add, edit or remove them through RtpEndpointSettingEditDlg. Each change mutates the
 * endpoint list from providerSettings, passes it back with setRtpEndpoints, points the table model
 * at it and refreshes the table. Nothing is persisted until OK. At that point, if settingsChanged
 * is set, the settings are audit-logged and written back to EmbeddedDB. Cancel closes without
 * writing.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.table.SwRtpEndpointTable;
import com.talnetix.app.embeddedui.common.table.SwRtpEndpointTableModel;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.base.settings.RtpEndpointSettings;
import com.talnetix.base.settings.SnifferProviderSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.audit.genv.GenVAuditUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumn;

public class RtpEndpointSettingsDlg extends SwDlg implements TRKeyListener
{
	private static final long	serialVersionUID	= 4336809781019887654L;
	
	private SwButton					btnAdd;
	private SwButton					btnOk;
	private SwButton					btnCancel;

	private TabSequence tabSequence;
	
	private SwRtpEndpointTable table;
	private SwRtpEndpointTableModel model;
	
	/**
	 * Provider settings read from EmbeddedDB in the constructor; every add, edit and remove is
	 * applied here before any DB write.
	 */
	private SnifferProviderSettings	providerSettings;
	
	/**
	 * Set by any accepted add, edit or remove; OK writes to the DB only when it is true.
	 */
	private boolean settingsChanged;
	
	public RtpEndpointSettingsDlg(Frame owner)
	{
		super(owner, Messages.getTitleString("RtpEndpointSettingsDlg.RTP_endpoint_settings")); //$NON-NLS-1$

		getContentPane().setLayout(new BorderLayout(5,5));
		
		setSize(355, 320);
		
		// retrieve providers from the DB
		providerSettings = EmbeddedDB.getInstance().getSnifferProviderSettings();
		
		model = new SwRtpEndpointTableModel(providerSettings.getRtpEndpoints());
		table = new SwRtpEndpointTable();
		
		table.setModel( model );
		table.setFont( LabelGenerator.TABLE_TEXT_FONT );
		table.getTableHeader().setFont( LabelGenerator.TABLE_HEADING_FONT );
		
		// Each column's preferred width comes from the model by column index.
		for ( int columnIdx = 0 ; columnIdx < model.getColumnCount() ; columnIdx++ )
		{
			TableColumn column = table.getColumnModel().getColumn( columnIdx );
			column.setPreferredWidth(model.getColumnWidth( columnIdx ));
		}
		
		// add the table to a scroll pane
		JScrollPane scroller = new JScrollPane( table );
		scroller.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_NEVER );
		scroller.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );	

		getContentPane().add(scroller, BorderLayout.CENTER);

		btnAdd = new SwButton(Messages.getString("RtpEndpointSettingsDlg.Add")); //$NON-NLS-1$
		btnAdd.setPreferredSize(new Dimension(90,25));

		btnOk = new SwButton(Messages.getString("RtpEndpointSettingsDlg.OK")); //$NON-NLS-1$
		btnOk.setPreferredSize(new Dimension(90,25));
		btnOk.setOkButton( true );

		btnCancel = new SwButton(Messages.getString("RtpEndpointSettingsDlg.Cancel")); //$NON-NLS-1$
		btnCancel.setPreferredSize(new Dimension(90,25));
		btnCancel.setCancelButton( true );

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout( new FlowLayout() );
		buttonPanel.add(btnAdd);
		buttonPanel.add(btnOk);
		buttonPanel.add(btnCancel);
		
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);		

		addNavigateListener( this );

		// Up/down order is table, Add, OK, Cancel, although default focus starts on Add rather
		// than the table.
		tabSequence = new TabSequence();

		// add components in the sequence
		tabSequence.add( table );
		tabSequence.add( btnAdd );
		tabSequence.add( btnOk );
		tabSequence.add( btnCancel );

		settingsChanged = false;
	}

	@Override
	protected void setDefaultFocus()
	{		
		btnAdd.requestFocusInWindow();
	}

	/**
	 * Selecting acts on the focused component: OK saves if anything changed, Cancel closes, Add
	 * opens a blank edit dialog, and the table opens the selected row for editing.
	 */
	public void trKeyPressed(TRKeyEvent ne)
	{
		if ( ne.isSelectKey() )
		{
			if ( btnOk.hasFocus() )
			{
				// The audit entry is logged under a fixed user name before the settings are
				// written to the DB.
				if ( settingsChanged )
				{
					GenVAuditUtility.logUpdateSettings("admin", providerSettings.getClass().getSimpleName(), providerSettings); 
					EmbeddedDB.getInstance().setSnifferProviderSettings( providerSettings );
				}
				dispose();
			}
			else if ( btnCancel.hasFocus() )
			{
				dispose();
			}
			else if ( btnAdd.hasFocus() )
			{
				// Starts from an empty settings object in add mode; nothing is appended unless the
				// dialog reports OK.
				RtpEndpointSettingEditDlg dlg = new RtpEndpointSettingEditDlg( this, new RtpEndpointSettings(), true );
				dlg.setVisible(true);
				if ( dlg.isOkSelected() )
				{
					// A new object built from the dialog result is appended to the end of the
					// list.
					RtpEndpointSettings newRes = new RtpEndpointSettings(dlg.getRtpEndpointSettings());

					List resList = providerSettings.getRtpEndpoints();
					resList.add(newRes);
					providerSettings.setRtpEndpoints(resList);
					model.setRtpEndpointSettings( resList );
					model.fireTableDataChanged();

					settingsChanged = true;
				}				
			}
			else if ( table.hasFocus() )
			{
				int row = table.getSelectedRow();
				// JTable reports -1 when no row is selected.
				if ( row == -1 )
				{
					// nothing to edit
				}
				else
				{
					// The edit dialog writes into a copy of this row object, so rejected input or
					// Cancel leaves the row untouched; the list entry is replaced by a copy only on
					// OK.
					RtpEndpointSettings res = model.getRtpEndpointSettings( row );
					if ( res != null )
					{
						RtpEndpointSettingEditDlg dlg = new RtpEndpointSettingEditDlg( this, new RtpEndpointSettings(res), false );
						dlg.setVisible(true);
						if ( dlg.isOkSelected() )
						{
							// Removing and then inserting at the same index keeps the edited entry
							// at its original row position.
							RtpEndpointSettings newRes = new RtpEndpointSettings(dlg.getRtpEndpointSettings());
													
							List resList = providerSettings.getRtpEndpoints();
							resList.remove(row);
							resList.add(row, newRes);
							providerSettings.setRtpEndpoints(resList);
							model.setRtpEndpointSettings( resList );
							model.fireTableDataChanged();
							
							settingsChanged = true;
						}
						else if (dlg.isRemoveSelected())
						{
							// Remove drops the entry at the selected index; the dialog's copy is
							// discarded.
							List resList = providerSettings.getRtpEndpoints();
							resList.remove(row);
							providerSettings.setRtpEndpoints(resList);
							model.setRtpEndpointSettings(resList);
							model.fireTableDataChanged();
							
							settingsChanged = true;
						}
						// Reselects the same index after any outcome so the cursor stays at that
						// row position.
						table.changeSelection(row, 0, false, false);
					}
				}
			}
		}
		else if ( ne.isUpKey() )
		{
			tabSequence.tabUp();
		}
		else if ( ne.isDownKey() )
		{
			tabSequence.tabDown();
		}
		else if ( ne.isMenuKey() )
		{
			tabSequence.tabToOkCancel();
		}		
	}
}
