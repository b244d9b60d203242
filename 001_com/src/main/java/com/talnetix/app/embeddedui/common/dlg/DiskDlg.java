/*
 * Shows the report for a single disk in a table without a header and offers keypad buttons for
 * actions on that disk. The constructor fetches the report by the disk's udev. It then picks the
 * buttons to show from the caller's allowRaidOps flag and the disk's RAID and bootable state.
 * trKeyPressed reacts to the keypad. Select runs the focused button's action on a SwingWorker
 * while an InfoDlgUser message box is up. Up and Down move through the tab sequence, and Menu
 * calls tabToOkCancel. Attach, detach and make-bootable dispose this dialog when their worker
 * finishes; blink leaves it open.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SessionManager;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.table.SwDiskReportModel;
import com.talnetix.app.embeddedui.common.table.SwDiskReportTable;
import com.talnetix.app.embeddedui.common.util.SwingWorker;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.dom.audit.genv.GenVAuditUtility;
import com.talnetix.os.DiskInfo;
import com.talnetix.os.SystemInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumn;

public class DiskDlg extends SwDlg implements TRKeyListener
	{
	private static final long serialVersionUID = -8987478512845885114L;

	private SwDiskReportTable table;

	private SwDiskReportModel model;

	private SwButton btnBlink;

	private SwButton btnAttach;

	private SwButton btnDetach;

	private SwButton btnMakeBootable;

	private SwButton btnOk;

	private TabSequence tabSequence;

	private InfoDlgUser infoDlgUser;

	/**
	 * Kept as a field so the worker callbacks created in trKeyPressed can read the udev long after
	 * the constructor has returned.
	 */
	private DiskInfo diskInfo;

	public DiskDlg(Frame owner, DiskInfo di, boolean allowRaidOps)
		{
		super(owner, Messages.getTitleString("DiskDlg.Disk"));

		getContentPane().setLayout(new BorderLayout(5, 5));
		setSize(445, 200);

		diskInfo = di;
		// The report rows come from SystemInfo and are keyed by the disk's udev rather than by the
		// DiskInfo object itself.
		List diskReport = SystemInfo.getInstance().getDiskReport(di.getUdev());

		model = new SwDiskReportModel();
		model.setDiskReport(diskReport);
		table = new SwDiskReportTable();
		table.setModel(model);
		// With the header removed, the table shows only report rows, and each column gets the
		// width the model supplies below.
		table.setTableHeader(null);

		// set up the column widths
		for (int columnIdx = 0; columnIdx < model.getColumnCount(); columnIdx++)
			{
			TableColumn column = table.getColumnModel().getColumn(columnIdx);
			column.setPreferredWidth(model.getColumnWidth(columnIdx));
			}

		JScrollPane scroller = new JScrollPane(table);
		// Both scrollbars are turned off, so rows that do not fit the 445x200 dialog are clipped
		// rather than reachable by scrolling.
		scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		getContentPane().add(scroller, BorderLayout.CENTER);

		btnBlink = new SwButton(Messages.getString("DiskDlg.Blink"));
		btnBlink.setPreferredSize(new Dimension(90, 25));

		btnAttach = new SwButton(Messages.getString("DiskDlg.Attach"));
		btnAttach.setPreferredSize(new Dimension(90, 25));

		btnDetach = new SwButton(Messages.getString("DiskDlg.Detach"));
		btnDetach.setPreferredSize(new Dimension(90, 25));

		btnMakeBootable = new SwButton(Messages.getString("DiskDlg.MakeBootable"));
		btnMakeBootable.setPreferredSize(new Dimension(120, 25));

		btnOk = new SwButton(Messages.getString("DiskDlg.OK"));
		btnOk.setPreferredSize(new Dimension(90, 25));
		btnOk.setOkButton(true);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(btnBlink);

		// Button choice: with allowRaidOps false, only Blink and OK appear. A disk not in the RAID
		// gets Attach. A disk in the RAID gets Detach, plus Make Bootable if it is not already
		// bootable. For example, a bootable disk in the RAID shows Blink, Detach and OK.
		if (allowRaidOps)
			{
			if (!di.isInRaid())
				{
				buttonPanel.add(btnAttach);
				}
			else
				{
				buttonPanel.add(btnDetach);
				if (!di.isBootable())
					{
					buttonPanel.add(btnMakeBootable);
					}
				}
			}
		buttonPanel.add(btnOk);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		addNavigateListener(this);

		// This must repeat the panel's button choice exactly, so that Up and Down only step
		// through buttons that are actually on screen.
		tabSequence = new TabSequence();
		tabSequence.add(btnBlink);
		if (allowRaidOps)
			{
			if (!di.isInRaid())
				{
				tabSequence.add(btnAttach);
				}
			else
				{
				tabSequence.add(btnDetach);
				if (!di.isBootable())
					{
					tabSequence.add(btnMakeBootable);
					}
				}
			}
		tabSequence.add(btnOk);

		// Null means no progress box has been opened yet; each action below closes any earlier one
		// before creating a new one.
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
			if (btnOk.hasFocus())
				{
				dispose();
				}
			else if (btnBlink.hasFocus())
				{
				// Closing the previous box first means only the most recent progress box is
				// tracked in infoDlgUser.
				if (infoDlgUser != null)
					{
					infoDlgUser.guiCloseDlg();
					}

				infoDlgUser = new InfoDlgUser(this, false);

				// construct does the disk work, and finished closes the progress box afterwards.
				// The timeout flag is raised only for the duration of the SystemInfo call.
				SwingWorker worker = new SwingWorker(null)
					{
					public Object construct()
						{
						// make sure timeout does not happen
						SessionManager.getInstance().setPreventTimeout(true);
						SystemInfo.getInstance().blinkDisk(diskInfo.getUdev());
						SessionManager.getInstance().setPreventTimeout(false);
						return null;
						}

					public void finished()
						{
						infoDlgUser.guiCloseDlg();
						}
					};

				// The audit entry is written with the fixed user "admin" before the worker starts,
				// so it is recorded even if the operation later fails.
				GenVAuditUtility.logBlinkDisk("admin", diskInfo.getUdev());
				worker.start();
				// The progress box is shown only after worker.start(), so the disk operation is
				// already running when it appears.
				infoDlgUser.guiShowDlg(Messages.getString("DiskDlg.Blinking"));
				}
			else if (btnAttach.hasFocus())
				{
				if (infoDlgUser != null)
					{
					infoDlgUser.guiCloseDlg();
					}

				infoDlgUser = new InfoDlgUser(this, false);

				SwingWorker worker = new SwingWorker(null)
					{
					public Object construct()
						{
						// make sure timeout does not happen
						SessionManager.getInstance().setPreventTimeout(true);
						SystemInfo.getInstance().attachDisk(diskInfo.getUdev());
						SessionManager.getInstance().setPreventTimeout(false);
						return null;
						}

					public void finished()
						{
						infoDlgUser.guiCloseDlg();
						// Disposing here returns control to DiskMaintenanceDlg, which rereads the
						// disk list so the new attach state shows up.
						dispose();
						}
					};

				GenVAuditUtility.logAttachDisk("admin", diskInfo.getUdev());
				worker.start();
				infoDlgUser.guiShowDlg(Messages.getString("DiskDlg.Attaching"));
				}
			else if (btnDetach.hasFocus())
				{
				if (infoDlgUser != null)
					{
					infoDlgUser.guiCloseDlg();
					}

				infoDlgUser = new InfoDlgUser(this, false);

				SwingWorker worker = new SwingWorker(null)
					{
					public Object construct()
						{
						// make sure timeout does not happen
						SessionManager.getInstance().setPreventTimeout(true);
						SystemInfo.getInstance().detachDisk(diskInfo.getUdev());
						SessionManager.getInstance().setPreventTimeout(false);
						return null;
						}

					public void finished()
						{
						infoDlgUser.guiCloseDlg();
						// Detach follows the same sequence as attach: audit, start the worker,
						// show the box, then close the box and this dialog when finished.
						dispose();
						}
					};

				GenVAuditUtility.logDetachDisk("admin", diskInfo.getUdev());
				worker.start();
				infoDlgUser.guiShowDlg(Messages.getString("DiskDlg.Detaching"));
				}
			else if (btnMakeBootable.hasFocus())
				{
				if (infoDlgUser != null)
					{
					infoDlgUser.guiCloseDlg();
					}

				infoDlgUser = new InfoDlgUser(this, false);

				SwingWorker worker = new SwingWorker(null)
					{
					public Object construct()
						{
						// make sure timeout does not happen
						SessionManager.getInstance().setPreventTimeout(true);
						SystemInfo.getInstance().bootstrapDisk(diskInfo.getUdev());
						SessionManager.getInstance().setPreventTimeout(false);
						return null;
						}

					public void finished()
						{
						infoDlgUser.guiCloseDlg();
						dispose();
						}
					};

				// Make-bootable calls SystemInfo.bootstrapDisk, and its audit entry uses the
				// bootable log method.
				GenVAuditUtility.logBootableDisk("admin", diskInfo.getUdev());
				worker.start();
				infoDlgUser.guiShowDlg(Messages.getString("DiskDlg.Bootstraping"));
				}
			}
		else if (ne.isUpKey())
			{
			// Up and Down only walk the buttons added to tabSequence in the constructor; the
			// report table is never focused by the keypad.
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
