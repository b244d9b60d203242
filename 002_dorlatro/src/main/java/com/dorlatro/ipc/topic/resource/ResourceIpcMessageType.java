package com.dorlatro.ipc.topic.resource;

/**
 * The Type of Resource Message
 * 
 *
 */
public enum ResourceIpcMessageType {
	CREATE ( 1 ), /// Resource Creation Message
	UPDATE ( 2 ), /// Resource Update Message
	REMOVE ( 3 );  /// Resource Removal Message
	
	/**
	 * Converts the specified integer value to a ResourceIpcMessageType
	 * @param value Integer value
	 * @return ResourceIpcMessageType
	 * @throws IllegalArgumentException if the value is invalid
	 */
	static public ResourceIpcMessageType valueOf( int value ) {
		ResourceIpcMessageType e = null;
		// Only 1 to 3 are valid codes; any other value throws IllegalArgumentException.
		if ( value == 1 )
			e = ResourceIpcMessageType.CREATE;
		else if ( value == 2 )
			e = ResourceIpcMessageType.UPDATE;
		else if ( value == 3 )
			e = ResourceIpcMessageType.REMOVE;
		else
			throw new IllegalArgumentException( "Invalid value: " + value );		
		
		return ( e );
	}
	
	/**
	 * Converts this ResourceIpcMessageType to an integer value
	 * @return int
	 */
	int value() {
		return ( value );
	}

	private final int value;

	private ResourceIpcMessageType( int value ) {
		this.value = value;
	}
}
