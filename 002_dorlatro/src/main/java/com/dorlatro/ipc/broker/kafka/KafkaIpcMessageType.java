package com.dorlatro.ipc.broker.kafka;

/**
 * Type of message being sent on the Kafka IPC broker
 * 
 *
 */
public enum KafkaIpcMessageType {
	/**
	 * The numeric codes are the wire form of each type, so changing or reusing one breaks decoding
	 * of messages already produced with the old code.
	 */
	UNKNOWN ( 80 ), /// Message type is not known
	SESSION ( 81 ), /// Session messages
	MEDIA 	( 82 ), /// Media messages
	METADATA( 83 ), /// Metadata messages
	RESOURCE( 84 ), /// Resource messages
	AUDIT	( 85 ), /// Audit messages
	TCP		( 86 ), /// TCP Message
	UDP		( 87 ); /// UDP Message
	
	/**
	 * Converts the specified integer value to a KafkaIpcMessageType
	 * @param value Integer value
	 * @return KafkaIpcMessageType
	 * @throws IllegalArgumentException if the value is invalid
	 */
	static public KafkaIpcMessageType valueOf( int value ) {
		KafkaIpcMessageType e = null;
		// Only 80 to 87 are accepted; any other value, including a code added to the constants but
		// not to this chain, throws IllegalArgumentException.
		if ( value == 80 )
			e = KafkaIpcMessageType.UNKNOWN;
		else if ( value == 81 )
			e = KafkaIpcMessageType.SESSION;
		else if ( value == 82 )
			e = KafkaIpcMessageType.MEDIA;
		else if ( value == 83 )
			e = KafkaIpcMessageType.METADATA;
		else if ( value == 84 )
			e = KafkaIpcMessageType.RESOURCE;
		else if ( value == 85 )
			e = KafkaIpcMessageType.AUDIT;
		else if ( value == 86 )
			e = KafkaIpcMessageType.TCP;
		else if ( value == 87 )
			e = KafkaIpcMessageType.UDP;
		else
			throw new IllegalArgumentException( "Invalid value: " + value );		
		
		return ( e );
	}
	
	/**
	 * Converts this KafkaIpcMessageType to an integer value
	 * @return int
	 */
	int value() {
		return ( value );
	}

	/**
	 * Kept to one byte by callers that write it with a 0xFF mask, so codes above 255 would not
	 * survive a round trip.
	 */
	private final int value;

	private KafkaIpcMessageType( int value ) {
		this.value = value;
	}
}
