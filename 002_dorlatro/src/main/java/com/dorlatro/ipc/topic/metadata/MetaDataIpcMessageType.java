package com.dorlatro.ipc.topic.metadata;

/**
 * The Type of Meta Data IPC message.
 * 
 *
 */
public enum MetaDataIpcMessageType {
	INITIAL ( 1 ), /// Initial Meta Data sent
	UPDATE	( 2 ), /// Update of previously sent Initial Meta Data
	FINAL 	( 3 );  /// Final Meta Data, last information
	
	/**
	 * Converts the specified integer value to a MetaDataIpcMessageType
	 * @param value Integer value
	 * @return MetaDataIpcMessageType
	 * @throws IllegalArgumentException if the value is invalid
	 */
	static public MetaDataIpcMessageType valueOf( int value ) {
		MetaDataIpcMessageType e = null;
		// Only 1 to 3 are valid; anything else throws IllegalArgumentException.
		if ( value == 1 )
			e = MetaDataIpcMessageType.INITIAL;
		else if ( value == 2 )
			e = MetaDataIpcMessageType.UPDATE;
		else if ( value == 3 )
			e = MetaDataIpcMessageType.FINAL;
		else
			throw new IllegalArgumentException( "Invalid value: " + value );		
		
		return ( e );
	}
	
	/**
	 * Converts this MetaDataIpcMessageType to an integer value
	 * @return int
	 */
	int value() {
		return ( value );
	}

	private final int value;

	private MetaDataIpcMessageType( int value ) {
		this.value = value;
	}
}
