/*
 * Lists the system's disks in a table and lets a keypad user rescan them or open DiskDlg for one
 * of them. The constructor loads the disk list once. Refresh rescans on a SwingWorker and pushes
 * the new list into the model in finished(). Selecting a SATA or replica row decides from counts
 * over every row whether RAID operations are offered. For a disk already in the RAID it then
 * checks that the RAID is clean before opening DiskDlg. When DiskDlg returns, the list is reread
 * and the same row index is selected again.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SessionManager;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.table.SwDiskTable;
import com.talnetix.app.embeddedui.common.table.SwDiskTableModel;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.SwingWorker;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.dom.audit.genv.GenVAuditUtility;
import com.talnetix.os.DiskInfo;
import com.talnetix.os.DiskRaidInfoProcessObject;
import com.talnetix.os.SystemInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumn;

public class DiskMaintenanceDlg extends SwDlg implements TRKeyListener
	{
	private static final long serialVersionUID = -6614288612273680204L;

	private SwDiskTable table;

	private SwDiskTableModel model;

	private SwButton btnRefresh;

	private SwButton btnOk;

	private TabSequence tabSequence;

	private InfoDlgUser infoDlgUser;

	/**
	 * The Frame is kept so that DiskDlg is parented to the frame rather than to this dialog.
	 */
	private Frame owner;

	public DiskMaintenanceDlg(Frame owner)
		{
		super(owner, Messages.getTitleString("DiskMaintenanceDlg.System_disks"));

		getContentPane().setLayout(new BorderLayout(5, 5));
		setSize(510, 240);

		this.owner = owner;

		List diskInfoList = SystemInfo.getInstance().getDiskInfo();

		model = new SwDiskTableModel();
		model.setDiskInfo(diskInfoList);
		table = new SwDiskTable();
		table.setModel(model);
		table.setFont(LabelGenerator.TABLE_TEXT_FONT);
		table.getTableHeader().setFont(LabelGenerator.TABLE_HEADING_FONT);

		// set up the column widths
		for (int columnIdx = 0; columnIdx < model.getColumnCount(); columnIdx++)
			{
			TableColumn column = table.getColumnModel().getColumn(columnIdx);
			column.setPreferredWidth(model.getColumnWidth(columnIdx));
			}

		JScrollPane scroller = new JScrollPane(table);
		scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		getContentPane().add(scroller, BorderLayout.CENTER);

		btnRefresh = new SwButton(Messages.getString("DiskMaintenanceDlg.Refresh"));
		btnRefresh.setPreferredSize(new Dimension(90, 25));

		btnOk = new SwButton(Messages.getString("DiskMaintenanceDlg.OK"));
		btnOk.setPreferredSize(new Dimension(90, 25));
		btnOk.setOkButton(true);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(btnRefresh);
		buttonPanel.add(btnOk);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		addNavigateListener(this);

		tabSequence = new TabSequence();
		// The table comes first in the tab order so the keypad can reach the disk rows before the
		// Refresh and OK buttons.
		tabSequence.add(table);
		tabSequence.add(btnRefresh);
		tabSequence.add(btnOk);

		infoDlgUser = null;
		}

	protected void setDefaultFocus()
		{
		btnOk.requestFocusInWindow();
		}

	public void trKeyPressed(TRKeyEvent ne)
		{
		if (ne.isSelectKey())
			{
			if (btnRefresh.hasFocus())
				{
				if (infoDlgUser != null)
					{
					infoDlgUser.guiCloseDlg();
					}

				infoDlgUser = new InfoDlgUser(this, false);

				// load the system info
				SwingWorker worker = new SwingWorker(null)
					{
					public Object construct()
						{
						// make sure timeout does not happen
						SessionManager.getInstance().setPreventTimeout(true);
						// The rescan runs before getDiskInfo so that the returned list reflects
						// any disks just added or removed.
						SystemInfo.getInstance().scsiRefresh();
						List diskInfoList = SystemInfo.getInstance().getDiskInfo();
						// The list is read here; the model is updated on the event thread in finished().
						SessionManager.getInstance().setPreventTimeout(false);
						return diskInfoList;
						}

					public void finished()
						{
						// get() returns the list from construct; fireTableDataChanged is what
						// makes the table redraw with it.
						model.setDiskInfo((List) get());
						model.fireTableDataChanged();
						infoDlgUser.guiCloseDlg();
						}
					};

				GenVAuditUtility.logRefreshDisks("admin");
				worker.start();
				infoDlgUser.guiShowDlg(Messages.getString("DiskMaintenanceDlg.Building_disk_info"));
				}
			else if (btnOk.hasFocus())
				{
				dispose();
				}
			else if (table.hasFocus())
				{
				int row = table.getSelectedRow();
				// With no row selected, Select on the table does nothing.
				if (row < 0)
					{
					return;
					}
				DiskInfo di = model.getDiskInfo(row);

				// user selected a disk - bring up a dialog for that disk

				// only handle disks of type 1 or 3
				if ((di.getDiskType() == DiskInfo.TYPE_SATA) || (di.getDiskType() == DiskInfo.TYPE_REPLICA))
					{
					// raid operations need more than one disk of type 1
					boolean allowRaidOps = false;
					// Only SATA disks are counted, both in total and as RAID members; replica
					// disks never count toward either total.
					int sataDiskCnt = 0;
					int inRaidDiskCnt = 0;
					List diskInfoList = model.getDiskInfo();
					for (int idx = 0; idx < diskInfoList.size(); idx++)
						{
						DiskInfo ldi = (DiskInfo) diskInfoList.get(idx);
						if (ldi.getDiskType() == DiskInfo.TYPE_SATA)
							{
							sataDiskCnt++;
							if (ldi.isInRaid())
								inRaidDiskCnt++;
							}
						}

					// RAID rule: with two or more SATA disks, operations are allowed if at least
					// two are in the RAID, and otherwise only for a disk outside the RAID.
					// Examples: 2 SATA with 1 in the RAID, where the selected disk is the member,
					// gives false. The same count with the free disk selected gives true. With 3
					// SATA and 2 in the RAID, every SATA disk gives true. A single SATA disk
					// always gives false.
					if (sataDiskCnt > 1)
						{
						if (inRaidDiskCnt >= 2)
							{
							allowRaidOps = true;
							}
						else
							{
							if (!di.isInRaid())
								allowRaidOps = true;
							}
						}

					// Only a disk that is in the RAID and passed the count rule gets the extra
					// clean check; a free disk keeps the count result.
					if ((allowRaidOps) && (di.isInRaid()))
						{
						// only allow if raid is done and OK
						if (infoDlgUser != null)
							{
							infoDlgUser.guiCloseDlg();
							}

						infoDlgUser = new InfoDlgUser(this, false);

						// load the raid info
						SwingWorker worker = new SwingWorker(null)
							{
							public Object construct()
								{
								// make sure timeout does not happen
								SessionManager.getInstance().setPreventTimeout(true);
								DiskRaidInfoProcessObject raidInfo = SystemInfo.getInstance().getRaidInfo();
								SessionManager.getInstance().setPreventTimeout(false);
								return new Boolean(raidInfo.isClean());
								}

							public void finished()
								{
								infoDlgUser.guiCloseDlg();
								}
							};

						worker.start();
						infoDlgUser.guiShowDlg(Messages.getString("DiskMaintenanceDlg.Building_disk_info"));
						// The worker's isClean result replaces allowRaidOps, so an unclean RAID
						// opens DiskDlg with only Blink and OK.
						allowRaidOps = ((Boolean) worker.get()).booleanValue();
						}

					// bring up dialog
					DiskDlg dlg = new DiskDlg(owner, di, allowRaidOps);
					dlg.setVisible(true);

					// refresh disk info - in case this disk is attached or
					// detached
					diskInfoList = SystemInfo.getInstance().getDiskInfo();
					// This reread runs directly on the event thread, unlike Refresh, and without a
					// scsiRefresh first.
					model.setDiskInfo(diskInfoList);
					model.fireTableDataChanged();

					// set selection back on the target row
					if (row < model.getRowCount())
						{
						// The selection is restored by index, so it is skipped if the list has
						// shrunk below that row, and it may land on a different disk if the order
						// changed.
						table.changeSelection(row, 0, false, false);
						}
					}
				}

			}
		else if (ne.isUpKey())
			{
			tabSequence.tabUp();
			}
		else if (ne.isDownKey())
			{
			tabSequence.tabDown();
			}
		else if (ne.isMenuKey())
			{
			tabSequence.tabToOkCancel();
			}
		}

	} // End of Class
