/*
 * Defines seven player states as fixed shared instances held in types, each with an int index that
 * also selects its message key in names. Equality compares only that int, so an instance made with
 * the public no-arg constructor and then given a value by setType equals the matching constant.
 * Both lookup methods map such an instance, or a localized display string, back to the shared
 * constant, and toString resolves names[type] through Messages.
 */
package com.talnetix.base.audio;

import com.talnetix.app.common.property.Messages;

public class PlayerModeType {
	
	/**
	 * Indexed by type; the order must match types, since toString uses the type as the array
	 * index.
	 */
	public final static String names[] = {
		"PlayerModeType.Playing_1", //$NON-NLS-1$
		"PlayerModeType.Stopped_2", //$NON-NLS-1$
		"PlayerModeType.FastForwarding_3", //$NON-NLS-1$
		"PlayerModeType.Rewinding_4", //$NON-NLS-1$
		"PlayerModeType.FastFastForwarding_5", //$NON-NLS-1$
		"PlayerModeType.Paused_6", //$NON-NLS-1$
		"PlayerModeType.Corupted_7", //$NON-NLS-1$
	}; 

	/**
	 * Entry i holds type i, and the named constants below are aliases into this array.
	 */
	public final static PlayerModeType types[] = {
			new PlayerModeType(0),
			new PlayerModeType(1),
			new PlayerModeType(2),
			new PlayerModeType(3),
			new PlayerModeType(4),
			new PlayerModeType(5),
			new PlayerModeType(6),
	};

	public final static PlayerModeType PLAYING = types[0];
	public final static PlayerModeType STOPPED = types[1];
	public final static PlayerModeType FASTFORWARDING = types[2];	
	public final static PlayerModeType REWINDING = types[3];
	public final static PlayerModeType FAST_FASTFORWARDING = types[4];
	public final static PlayerModeType PAUSED = types[5];
	public final static PlayerModeType CORRUPTED = types[6];
	
	private int type;

	private PlayerModeType(int type)
	{
		super();
		this.type = type;
	}

	/**
	 * The type -1 matches no constant, so lookup returns null until setType assigns a valid index.
	 */
	public PlayerModeType()
	{
		super();
		this.type = -1;
	}
	

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
 
	/**
	 * Returns the shared constant with the same int type; it gives null for no match or a null
	 * argument, since equals requires a PlayerModeType.
	 */
	public static PlayerModeType lookup( PlayerModeType t )
	{        
        for (int i = 0; i < types.length; i++)
        {
            if( types[i].equals(t) )
            {
			    return types[i];
			}
		}
        
        return null;
    }
    
    /**
     * Compares against the localized toString text, so the argument must be display text in the
     * current message set, not a message key.
     */
    public static PlayerModeType lookup( String t )
	{        
        for (int i = 0; i < types.length; i++)
        {
            if( types[i].toString().equals(t) )
            {
			    return types[i];
			}
		}
        
        return null;
    }
    
    /**
	 * Tests two instances of PlayerModeType for equality by comparing their type.
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 * @param o Object for comparison.
	 * 
	 * @return True for equality, false for not equal.
	 */
	@Override
	public boolean equals( Object o )
	{
		if (o instanceof PlayerModeType)
		{
			return ((PlayerModeType) o).type == this.type;
		}

		return false;
	}

    
	/**
	 * @see java.lang.Object#toString()
	 */	
    @Override
    public String toString() {
    	return Messages.getString(names[type]); 
    }
	


}
