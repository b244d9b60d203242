/*
 * Defines player states as fixed shared instances whose index in types matches their number and
 * the message key in names. equals compares only the number, and toString shows the localized name
 * for it. lookup maps any instance, or a displayed name, back to the shared constant.
 */
package com.talnetix.dom.player;

import com.talnetix.app.common.property.Messages;

public class PlayerModeType {
    
    public static final String[] names = {
        "PlayerModeType.Playing_1",
        "PlayerModeType.Stopped_2",
        "PlayerModeType.FastForwarding_3",
        "PlayerModeType.Rewinding_4",
        "PlayerModeType.FastFastForwarding_5",
        "PlayerModeType.Paused_6",
        "PlayerModeType.Corupted_7",
    };

    /**
     * Each entry's number equals its index, which toString relies on when it reads names[type].
     */
    public static final PlayerModeType[] types = {
        new PlayerModeType(0),  
        new PlayerModeType(1), 
        new PlayerModeType(2),
        new PlayerModeType(3),       
        new PlayerModeType(4),
        new PlayerModeType(5),
        new PlayerModeType(6)
    };
   
    public static final PlayerModeType PLAYING = types[0];
    public static final PlayerModeType STOPPED = types[1];
    public static final PlayerModeType FASTFORWARDING = types[2];
    public static final PlayerModeType REWINDING = types[3];
    public static final PlayerModeType FAST_FASTFORWARDING = types[4];
    public static final PlayerModeType PAUSED = types[5];
    public static final PlayerModeType CORRUPTED = types[6];
    
    private PlayerModeType(int type) {
        this.type = type;
    }
    
    /**
     * Starts with -1, which matches no constant, so lookup returns null until setType gives it a
     * number from 0 to 6.
     */
    public PlayerModeType() {
        type = -1;
    }
    
    public int getType(){
        return type;
    }
    
    public void setType(int type) {
        this.type = type;
    }
    
    /**
     * Returns the shared constant with the same number, for example an instance set to 5 gives
     * PAUSED; any number outside 0 to 6 gives null.
     */
    public static PlayerModeType lookup(PlayerModeType t) {
        for (int i=0;i<types.length;i++) {
            if(types[i].equals(t))
                return types[i];
        }
        return null;    
    }
    
    /**
     * Compares against the localized text, so the match depends on the current message strings,
     * not on the keys in names.
     */
    public static PlayerModeType lookup(String t) {
        for (int i=0;i<types.length;i++) {
            if(types[i].toString().equals(t))
                return types[i];
        }
        return null;    
    }
    
    @Override
    public boolean equals(Object o) {
        return ((o instanceof PlayerModeType) && (((PlayerModeType)o).type == type));
    }
    
    @Override
    public String toString() {
        return Messages.getString(names[type]);
    }
    
    private int type;
}
