/*
 * Turns a position within a recording, given in milliseconds, into a formatted wall-clock time by
 * adding it to the recording's start.
 */
package com.talnetix.dom.player;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.util.DateTimeFormatter;

import java.util.Date;

public class CallPlayTimeDisplay {
    private Date startDate;
    
    public CallPlayTimeDisplay(Recording rec) {
        this.startDate = DateTimeFormatter.getDate(rec.getStartDate(), rec.getStartTime());
    }
    
    public String getPlayTime(long callTimeMs) {
        // For example, a call starting at 10:00:00 and an offset of 90000 ms gives 10:01:30.
        Date current = new Date(startDate.getTime() + callTimeMs);
        return DateTimeFormatter.getFormattedTime(current, false);      
    }

}
