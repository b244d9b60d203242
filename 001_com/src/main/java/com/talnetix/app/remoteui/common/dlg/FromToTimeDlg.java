/*
 * A modal dialog that lets the user pick an optional start and end time of day with two sliders in
 * 5-minute steps, and shows the span between them. Each slider runs from 0 to 288: slot n means
 * n*5 minutes after midnight, and the top slot means the time does not apply. Every slider change
 * reaches stateChanged, which refreshes that slider's time label, recomputes the duration label
 * and bar, and enables or disables OK. After the dialog closes, the caller reads okPressed, then
 * getFromTime and getToTime, which return the label text or null for not apply.
 */
package com.talnetix.app.remoteui.common.dlg;

import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SpringUtilities;
import com.talnetix.tech.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FromToTimeDlg extends TalnetixDlg implements ActionListener,ChangeListener {
    private JSlider sldFrom;
    private JSlider sldTo;
    private JProgressBar barDuration;
    private JLabel lblFrom;
    private JLabel lblTo;
    private JLabel lblDuration;
    private JLabel lblMessage;
    private JButton btnOk;
    private JButton btnCancel;
    private JButton btnReset;
    
    /**
     * When false, stateChanged rejects a range whose start comes after a real end time. The setter
     * only takes effect at the next slider change, because the constructor has already run
     * stateChanged.
     */
    private boolean allowToBeforeFrom = true;
    /**
     * Set to false by stateChanged when the range is rejected, and set back to true on the next
     * accepted change.
     */
    private boolean valid = true;
    
    /**
     * Shown in a time label for the not-apply slot; getFromTime and getToTime compare label text
     * against it to return null.
     */
    public static final String NOT_APPLY = Messages.getString("FromToTimeDlg.not_apply_1"); //$NON-NLS-1$
    
    /**
     * Shared scratch calendar: the constructor, setDefault and getDisplayText all overwrite its
     * hour fields, so its value only holds right after the call that set it.
     */
    private Calendar calendar = Calendar.getInstance();
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss"); //$NON-NLS-1$
    private static final int INCREMENT = 5;
    // one slot per increment of a day, plus the last slot meaning "not apply"
    private static final int MAX_TIME_INTERVAL = (60 * 24) / INCREMENT + 1;     // 289
    
    /**
     * True only when the dialog was closed with OK; Reset and Cancel set it to false.
     */
    private boolean ok = false;
    
    public FromToTimeDlg(JFrame root,String from,String to){
       super(root,true); 
       
       setTitle(Messages.getString("FromToTimeDlg.Set_from_and_to_time_50")); //$NON-NLS-1$
       
       btnOk = new JButton(Messages.getString("FromToTimeDlg.Ok_51")); //$NON-NLS-1$
       btnCancel = new JButton(Messages.getString("FromToTimeDlg.Cancel_52")); //$NON-NLS-1$
       btnReset = new JButton(Messages.getString("FromToTimeDlg.Reset_53")); //$NON-NLS-1$
       btnOk.addActionListener(this);
       btnCancel.addActionListener(this);
       btnReset.addActionListener(this);
       
       // Start at midnight so both time labels first read 00:00:00 until setDefault moves the
       // sliders.
       calendar.set(Calendar.HOUR_OF_DAY,0);
       calendar.set(Calendar.MINUTE,0);
       calendar.set(Calendar.SECOND,0);
       
       lblDuration = new JLabel(Messages.getString("FromToTimeDlg.Interval____54")); //$NON-NLS-1$
       sldFrom = createTimeSlider();
       sldTo = createTimeSlider();
       lblFrom = new JLabel(timeFormat.format(calendar.getTime()));
       lblTo = new JLabel(timeFormat.format(calendar.getTime()));
       lblMessage = new JLabel();
       lblMessage.setForeground(Color.red);
       barDuration = new JProgressBar();
       // The bar counts 5-minute slots like the sliders, so a 2 hour span fills 24 of 289.
       barDuration.setMaximum(MAX_TIME_INTERVAL);
       
       
       // create a panel for from and to sliders
       JPanel p1 = new JPanel();
       p1.setBorder(BorderFactory.createEmptyBorder(5,10,5,10));
       p1.setLayout(new GridLayout(2,1));
       p1.add(sldFrom);
       p1.add(sldTo);
       
       JPanel p2 = new JPanel();
       p2.setLayout(new GridLayout(2,1));
       p2.add(new JLabel(Messages.getString("FromToTimeDlg.From___55"))); //$NON-NLS-1$
       p2.add(new JLabel(Messages.getString("FromToTimeDlg.To___56"))); //$NON-NLS-1$
       
       JPanel p3 = new JPanel();
       p3.setLayout(new GridLayout(2,1));
       p3.add(lblFrom);
       p3.add(lblTo);

       JPanel pc = new JPanel();
       pc.setLayout(new BorderLayout());
       pc.add(p1,BorderLayout.CENTER);
       // In right-to-left languages the caption column goes to the right and the time labels to
       // the left.
       if(LanguageBundle.getInstance().isRightToLeft()){
           pc.add(p2,BorderLayout.EAST);
           pc.add(p3,BorderLayout.WEST);
       }else{
        pc.add(p2,BorderLayout.WEST);
        pc.add(p3,BorderLayout.EAST);
       }
       Border b1 = BorderFactory.createEtchedBorder();
       Border b2 = BorderFactory.createEmptyBorder(5,5,5,5);
       pc.setBorder(BorderFactory.createCompoundBorder(b1,b2));

       //create a panel for duration
       JPanel pnlDuration = new JPanel();
       pnlDuration.setBorder(BorderFactory.createEmptyBorder(15,5,5,5));
       pnlDuration.setLayout(new SpringLayout());
       pnlDuration.add(lblDuration);
       pnlDuration.add(barDuration);
       pnlDuration.add(lblMessage);
       // Empty filler so the 2 by 2 compact grid gets its fourth cell.
       pnlDuration.add(new JLabel());
       SpringUtilities.makeCompactGrid(pnlDuration,
                                        2, 2,        //rows, cols
                                        10, 10,        //initX, initY
                                        10, 10);       //xPad, yPad
       
       // create a all panel, create layout        
       JPanel pnlAll = new JPanel();
       pnlAll.setLayout(new BorderLayout());
       
       pnlAll.add(pc,BorderLayout.CENTER);
       pnlAll.add(pnlDuration,BorderLayout.SOUTH);
       
       // create a button panel
       JPanel p4 = new JPanel();
       p4.setLayout(new FlowLayout(FlowLayout.RIGHT));
       p4.add(btnReset);
       p4.add(btnOk);
       p4.add(btnCancel);
       
       // create main panel, add all panel and button panel
       JPanel p = new JPanel();
       p.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
       p.setLayout(new BorderLayout());
       p.add(pnlAll,BorderLayout.CENTER);
       p.add(p4,BorderLayout.SOUTH);

       setSize(450,220);
       setResizable(true);
       setContentPane(p);
       setModal(true);
       
       // Each call ends in stateChanged; the second call recomputes the duration once both sliders
       // hold their start values.
       setDefault(sldFrom,from);
       setDefault(sldTo,to);
    }
    
    public void setAllowToBeforeFrom(boolean allow){
        allowToBeforeFrom = allow;
    }
    
    private JSlider createTimeSlider(){
        // Range 0..288 gives 288 five-minute slots for one day plus the not-apply slot at 288.
        // Registering this dialog as listener sends every move to stateChanged.
        JSlider slider = new JSlider(0,MAX_TIME_INTERVAL-1);
        slider.addChangeListener(this);
        return slider;
    }
    
    /**
     * Null or text shorter than three characters means not apply. Otherwise the text must match
     * HH:mm:ss. It is parsed into the shared calendar and mapped to a slot, and stateChanged is
     * called directly because setValue fires no event when the slot does not change. A parse
     * failure is printed and the slider keeps its current value.
     */
    private void setDefault(JSlider slider,String initialTime){
        if(initialTime == null || initialTime.length() < 3){
            slider.setValue(MAX_TIME_INTERVAL-1);
        }else{
            try{
            calendar.setTime(timeFormat.parse(initialTime));
            setSliderFromCalendar(slider,calendar);
            stateChanged(new ChangeEvent(slider));
            }catch(ParseException e){
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Seconds are dropped and minutes round down to a slot, e.g. 13:47 gives (13*60+47)/5 = 165,
     * which displays as 13:45:00.
     */
    private void setSliderFromCalendar(JSlider slider,Calendar calendar){
        int hrs = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        slider.setValue((hrs * 60 + min)/INCREMENT);
    }
    
    /**
     * Inverse of setSliderFromCalendar: slot 165 becomes 825 minutes, so 13:45:00. The not-apply
     * slot leaves the calendar untouched, so callers check for it first, as getDisplayText does.
     */
    private void setCalendarFromSlider(JSlider slider,Calendar calendar){
        int val = slider.getValue();
        if(val == MAX_TIME_INTERVAL-1){
            return;
        }
        val = val * INCREMENT;        
        int hrs = val / 60;
        int min = val % 60;
        
        calendar.set(Calendar.MINUTE,min);
        calendar.set(Calendar.HOUR_OF_DAY,hrs);
        calendar.set(Calendar.SECOND,0);
    }
    
    /**
     * Text for a slider's time label: the not-apply message for the top slot, otherwise the slot
     * formatted as HH:mm:ss through the shared calendar.
     */
    public String getDisplayText(JSlider slider){
        int val = slider.getValue();
        if(val == MAX_TIME_INTERVAL-1){
            return NOT_APPLY;
        }
        setCalendarFromSlider(slider,calendar);
        return timeFormat.format(calendar.getTime());
    }
    
    /**
     * After refreshing the moved slider's label, this derives the span from both slot values. An
     * unset start counts as midnight, an unset end counts as the following midnight, and a start
     * after the end wraps past midnight.
     */
    public void stateChanged(ChangeEvent e){
        
        JSlider source = (JSlider)e.getSource();
        int val = source.getValue();
        if(source == sldFrom){
            lblFrom.setText(getDisplayText(source));
        }else if(source == sldTo){
            lblTo.setText(getDisplayText(source));
        }
        
        int from = sldFrom.getValue();
        int to = sldTo.getValue();
        
        //clear message label
        lblMessage.setText(""); //$NON-NLS-1$
        
        // Both unset: show the not-apply interval and return before the validity check below, so
        // valid and the OK button keep their previous state.
        if(from == MAX_TIME_INTERVAL-1){
            if(to == MAX_TIME_INTERVAL-1){
                lblDuration.setText(Messages.getString("FromToTimeDlg.Interval___not_apply_58")); //$NON-NLS-1$
                barDuration.setValue(0);
                return;
            }else if(to < MAX_TIME_INTERVAL-1)
                from = 0;
        }
        
        // An unset end becomes slot 0, so the wrap branch measures up to midnight, e.g. a start of
        // 22:00 (slot 264) gives 2 hours.
        boolean toNotApply = false;
        if(to == MAX_TIME_INTERVAL-1){
            to = 0;
            toNotApply = true;
        }
        
        boolean fromNotApply = (from == MAX_TIME_INTERVAL-1)?true:false;
        
        int hrs = 0;
        int min = 0;
        
        // Wrap past midnight spans 288 - from + to slots. From 23:00 (slot 276) to 01:00 (slot
        // 12): (289 - 276 + 12) * 5 - 5 = 120 minutes, so 2 h 0 min.
        if(from > to){      // eg. 23:00:00 -> 01:00:00
            int intervals = (MAX_TIME_INTERVAL - from + to)*INCREMENT - INCREMENT;
            hrs = intervals / 60;
            min = intervals % 60;
        }else{
            if(from == to){     // the same
                lblDuration.setText(Messages.getString("FromToTimeDlg._59")); //$NON-NLS-1$
            }else{                 
                hrs = ((to - from)*INCREMENT)/60;
                min = ((to - from)*INCREMENT)%60;
            }
        }
        
        // This overwrites any text set above, so equal times end up shown as 0 hours 0 minutes.
        // Arabic calendars get plain concatenation instead, with minutes not zero-padded.
        lblDuration.setText(StringUtils.printf(Messages.getString("FromToTimeDlg.IntervalHoursMins"),hrs,min)); //$NON-NLS-1$
        if(LanguageBundle.getInstance().isArabicGregorian() || LanguageBundle.getInstance().isArabicIslamic())
            lblDuration.setText(Messages.getString("FromToTimeDlg.Interval____54")+hrs+":"+min); //$NON-NLS-1$ //$NON-NLS-2$
         
        // The bar takes the span in slots, e.g. 120 minutes gives 24.
        barDuration.setValue((hrs*60 + min)/INCREMENT);
        
        valid = true;
        btnOk.setEnabled(true);        
        // A start after the end is rejected only when that is disallowed and the end is a real
        // time. An unset end passes, because it stands for the end of the day.
        if((allowToBeforeFrom == false && from > to && toNotApply == false) || (fromNotApply == true && toNotApply == true)){
            lblDuration.setText(Messages.getString("FromToTimeDlg.Invalid")); //$NON-NLS-1$
            barDuration.setValue(0);
            valid = false;
            btnOk.setEnabled(false);
        }
    }
    
    /**
     * Reset returns both sliders to not apply, which runs stateChanged through their listeners,
     * and keeps the dialog open.
     */
    public void actionPerformed(ActionEvent e) {
        if(e.getSource() == btnOk){
            ok = true;
            setVisible(false);
        }else if(e.getSource() == btnCancel){
            ok = false;
            setVisible(false);
        }else if(e.getSource() == btnReset){
            ok = false;
            sldFrom.setValue(MAX_TIME_INTERVAL-1);
            sldTo.setValue(MAX_TIME_INTERVAL-1);
        }
    }
    
    /**
     * Reads the label that stateChanged keeps current, so the result is HH:mm:ss text, or null
     * when the time does not apply.
     */
    public String getFromTime(){
        String time = lblFrom.getText();
        return (time.equals(NOT_APPLY))? null:time;
    }
    
    public String getToTime(){
        String time = lblTo.getText();
        return (time.equals(NOT_APPLY))? null:time;
    }
    
    public boolean okPressed(){
        return ok;
    }
}
