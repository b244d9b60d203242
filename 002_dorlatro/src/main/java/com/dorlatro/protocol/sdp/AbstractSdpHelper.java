package com.dorlatro.protocol.sdp;

import com.dorlatro.media.AudioCodecType;
import com.dorlatro.media.AudioMediaFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.sdp.Attribute;
import javax.sdp.Connection;
import javax.sdp.Media;
import javax.sdp.MediaDescription;
import javax.sdp.Origin;
import javax.sdp.SdpException;
import javax.sdp.SdpFactory;
import javax.sdp.SdpParseException;
import javax.sdp.SessionDescription;
import javax.sdp.TimeDescription;

/**
 * Abstract SDP helper offers functions for manipulating session descriptions for
 * TRVR protocol. It supports setting up of a media socket address (IP + port)
 * create a default or answer SD object. Call {@link #useExternaliser(String, int)} to 
 * configure external IP and port base to allow media IP NATing.  
 *
 */
public abstract class AbstractSdpHelper {

	/**
	 * Get the media IP address.
	 * @return IP address.
	 */
    protected abstract String getMediaIp();
    
    /**
     * Get the base of media port.
     * @return Media port base.
     */
    protected abstract int getMediaPortBase();
    
    /**
     * Get an available media port
     * @return Media port or 0 if none is available.
     */
    protected abstract int acqureMediaPort();

    /**
     * Release a previously acquired media port.
     * @param mediaPort Media port to be released.
     */
    protected abstract void releaseMediaPort(int mediaPort);
    
    /**
     * Get a media description with disabled media port for a give media offer.
     * @param offerMd Media description offer.
     * @return Disabled media description answer for offer.
     * @throws SdpException Thrown if correct disabled media description cannot be created.
     */
    protected MediaDescription getDisabledMediaDescription(MediaDescription offerMd) throws SdpException
    {
		Vector<String> mfVector = offerMd.getMedia().getMediaFormats(true);        
		
		String[] mfArray = mfVector.toArray(new String[0]);
        // Answer keeps the offer's media type, protocol and format list but uses port 0 and port
        // count 0, which marks the stream as rejected while still matching the offer line for
        // line.
        MediaDescription mdAnswer = sdpFactory.createMediaDescription(offerMd.getMedia().getMediaType(), 0, 0, offerMd.getMedia().getProtocol(), mfArray);
    	
		return mdAnswer;
    }
    
    /**
     * Determine if the stream is in inactive state in the given media description.
     * @param md Media description which may contain inactive attribute.
     * @return Returns true if media stream is not active.
     * @throws SdpException Thrown if media description cannot be parsed.
     */
    protected boolean isStreamInactive(MediaDescription md) throws SdpException
    {
        Vector<Attribute> attrVector = md.getAttributes(true);
        
        for (Iterator<Attribute> attrItr = attrVector.iterator(); attrItr.hasNext();) {
			Attribute attribute = attrItr.next();
			
			// Only the attribute name is compared, so "a=inactive" with any value counts; a
			// description with no attributes returns false.
			if ("inactive".compareTo(attribute.getName()) == 0) {
				return true;
			}
		}
		
		return false;    	
    }
    
    /**
     * Get the streaming label from the given media description.
     * @param md Media description which may contain stream label.
     * @return Stream label value.
     */
    protected String getStreamLabel(MediaDescription md) throws SdpException
    {
    	String label = null;
    	
        Vector<Attribute> attrVector = md.getAttributes(true);

        for (Iterator<Attribute> attrItr = attrVector.iterator(); attrItr.hasNext();) {
			Attribute attribute = attrItr.next();
			
			if ("label".compareTo(attribute.getName()) == 0) {
				// The first "label" attribute wins; later ones are ignored, and null is returned
				// when none is present.
				label = attribute.getValue();
				break;
			}
		}

		return label;
    }

    /**
     * Get stream channel as one of sendrecv, sendonly, recvonly, inactive.
     * @param md Media description which may contain stream channel descriptor.
     * @return The streaming channel descriptor.
     * @throws SdpException
     */
    protected String getStreamDirection(MediaDescription md) throws SdpException
    {
    	// Without any direction attribute the stream is treated as sendrecv, the SDP default.
    	String dir = "sendrecv";
    	
        Vector<Attribute> attrVector = md.getAttributes(true);

        for (Iterator<Attribute> attrItr = attrVector.iterator(); attrItr.hasNext();) {
			Attribute attribute = attrItr.next();
			
			// The first direction attribute found decides the result; any later conflicting one is
			// ignored.
			if ("sendrecv".compareTo(attribute.getName()) == 0) {
				dir = attribute.getName();
				break;
			} else if ("sendonly".compareTo(attribute.getName()) == 0) {
				dir = attribute.getName();
				break;
			} else if ("recvonly".compareTo(attribute.getName()) == 0) {
				dir = attribute.getName();
				break;
			} else if ("inactive".compareTo(attribute.getName()) == 0) {
				dir = attribute.getName();
				break;
			}
		}

		return dir;
    }
    
    /**
     * Get stream control URL from the given media description.
     * @param md Media description which may contain stream control URL.
     * @return The stream control URL.
     * @throws SdpException
     */
    protected String getStreamControl(MediaDescription md) throws SdpException
    {
    	String control = null;
    	
        Vector<Attribute> attrVector = md.getAttributes(true);

        for (Iterator<Attribute> attrItr = attrVector.iterator(); attrItr.hasNext();) {
			Attribute attribute = attrItr.next();
			
			if ("control".compareTo(attribute.getName()) == 0) {
				// The first "control" attribute wins; null is returned when none is present.
				control = attribute.getValue();
				break;
			}
		}

		return control;
    }

    /**
     * Create external-to-internal socket address mapper for SDP manipulation.
     * @param externalIp External media IP.
     * @param externalPortBase External media port base.
     */
	public void useExternaliser(String externalIp, int externalPortBase)
	{
		// A null external IP removes any mapper, so later externalise/internalise calls pass
		// values through unchanged.
		if (externalIp == null) {
			sdExternaliser = null;
			return;
		}
		
		// Internal IP and port base are read once here, so the mapper must be rebuilt if the media
		// IP or port base changes.
		sdExternaliser = new SessionDescriptionExternaliser(getMediaIp(), getMediaPortBase(), externalIp, externalPortBase);
	}

	/**
	 * Is UA using media IP and port socket address externaliser?
	 * @return Returns true if external IP and port are configured for UA.
	 */
	public boolean isUsingExternaliser()
	{
		return (sdExternaliser != null);
	}
	
	/**
	 * Externalise internal-to-external media port.
	 * @param internalPort Internal port.
	 * @return Mapped external media port or original internal port it no mapper is configured.
	 */
	public int externaliseMediaPort(int internalPort)
	{
		if (!isUsingExternaliser()) {
			return internalPort;
		}
		
		return sdExternaliser.externalisePort(internalPort);
	}
	
	/**
	 * Internalise external-to-internal media port.
	 * @param externalPort External port.
	 * @return Mapped internal media port or original external port it no mapper is configured.
	 */
	public int internalisePort(int externalPort)
	{
		if (!isUsingExternaliser()) {
			return externalPort;
		}
		
		return sdExternaliser.internalisePort(externalPort);
	}
	
	/**
	 * Externalised internal-to-external media IP and port in the given session description.
	 * @param sd Session description to be externalised
	 * @return Externalised session description or original internal session description
	 * if no mapper is configured.
	 * @throws SdpException Thrown if internal-to-external socket address mapping fails
	 *  or cannot clone session description.
	 */
    public SessionDescription externaliseSessionDescription(SessionDescription sd) throws SdpException
    {
    	if (!isUsingExternaliser()) {
    		return sd;
    	}

    	return sdExternaliser.externalise(sd);
    }

	/**
	 * Internalised external-to-internal media IP and port in the given session description.
	 * @param sd Session description to be internalised.
	 * @return Internalised session description or original external session description
	 * if no mapper is configured.
	 * @throws SdpException Thrown if external-to-internal socket address mapping fails
	 *  or cannot clone session description.
	 */
    public SessionDescription internaliseSessionDescription(SessionDescription sd) throws SdpException
    {
    	if (!isUsingExternaliser()) {
    		return sd;
    	}

    	return sdExternaliser.internalise(sd);
    }

    /**
     * Parse the SDP content and create SD object.
     * @param sdContent SDP content.
     * @return SD object.
     * @throws SdpParseException Thrown if SDP content cannot be parsed.
     */
    public SessionDescription getSessionDescription(String sdContent) throws SdpParseException
    {
    	return sdpFactory.createSessionDescription(sdContent);
    }

    /**
     * Check that answer SD is an valid for the given offer SD.
     * @param answerSd Answer SD.
     * @param offerSd Offer SD.
     * @return Returns true if given pair of SDs is legal offer/answer.
     * @throws SdpException
     */
    public boolean isAnswerForOfferSessionDescription(SessionDescription answerSd, SessionDescription offerSd) throws SdpException
    {
        Vector<MediaDescription> answerMdVector = answerSd.getMediaDescriptions(true);
        Vector<MediaDescription> offerMdVector = offerSd.getMediaDescriptions(true);

        // Offer/answer media lines pair up by position, so the counts must be equal before
        // comparing them index by index.
        if (answerMdVector.size() != offerMdVector.size()) {
        	return false;
        }
        
        for (int idx = 0;idx < answerMdVector.size(); idx++) {
        	MediaDescription answerMd = answerMdVector.get(idx);
        	MediaDescription offerMd = offerMdVector.get(idx);
        	
        	if (!isAnswerForOfferMediaDescription(answerMd, offerMd)) {
        		return false;
        	}
        }
        
        return true;
    }

    /**
     * Check that answer MD is an valid for the given offer MD.
     * @param answerMd Answer MD.
     * @param offerMd Offer MD.
     * @return Returns true if given pair of MDs is legal offer/answer.
     * @throws SdpException
     */
    public boolean isAnswerForOfferMediaDescription(MediaDescription answerMd, MediaDescription offerMd) throws SdpException
    {
        Vector<String> offerMfVector = offerMd.getMedia().getMediaFormats(true);
        Vector<String> answerMfVector = answerMd.getMedia().getMediaFormats(true);

        for (String mf : answerMfVector) {
			// Every answer format must appear in the offer; the answer may offer fewer formats but
			// never new ones.
			if (!offerMfVector.contains(mf)) {
				return false;
			}
		}
        
        // A rejected offer stream (port 0 or less) may only be answered with a rejected stream.
        if (offerMd.getMedia().getMediaPort() <= 0
                && answerMd.getMedia().getMediaPort() > 0) {
        	return false;
        }
        
        // Check channel directions match
        String offerDir = getStreamDirection(offerMd);
        String answerDir = getStreamDirection(answerMd);
        
        // Directions must mirror each other: sendrecv to sendrecv, sendonly to recvonly, recvonly
        // to sendonly, inactive to inactive. Any other offer direction is not checked.
        if ("sendrecv".compareTo(offerDir) == 0) {
        	if ("sendrecv".compareTo(answerDir) != 0) {
        		return false;
        	}
        } else if ("sendonly".compareTo(offerDir) == 0) {
        	if ("recvonly".compareTo(answerDir) != 0) {
        		return false;
        	}
        } else if ("recvonly".compareTo(offerDir) == 0) {
        	if ("sendonly".compareTo(answerDir) != 0) {
        		return false;
        	}
        } else if ("inactive".compareTo(offerDir) == 0) {
        	if ("inactive".compareTo(answerDir) != 0) {
        		return false;
        	}
        }
        
        return true;
    }

    /**
     * Create an answer MD for the given offer MD.
     * @param offerMd Offer MD.
     * @return Answer MD.
     * @throws SdpException Thrown if audio offer media description cannot be parsed,
     *  or cannot reserve media port.
     */
    public MediaDescription getAudioAnswerMediaDescription(MediaDescription offerMd) throws SdpException
    {
        // Preference order matters: PCMA (8) is picked before PCMU (0) when the offer lists both.
        String[] audioRtpTypes = { "8", "0" };

        // Check RTP media PT
    	String audioMf = null;

        Vector<String> mfVector = offerMd.getMedia().getMediaFormats(true);
        
		for (String rtpType : audioRtpTypes) {
			if (mfVector.contains(rtpType)) {
				audioMf = rtpType;
				break;
			}
		}
    	
		// With no supported codec or a rejected offer stream, a disabled answer is returned and no
		// port is taken.
		if (audioMf == null || offerMd.getMedia().getMediaPort() <= 0) {
			return getDisabledMediaDescription(offerMd);
		}
		
		// Lock RTP port
		int mediaPort = acqureMediaPort();
		
		// Port 0 also comes back from helpers that never allocate, so the answer is disabled
		// rather than failing.
		if (mediaPort <= 0) {
			return getDisabledMediaDescription(offerMd);
		}
		
    	// The port is held from here on; any SdpException must release it before rethrowing so it
    	// is not lost.
    	try {
			// Rebuild as audio answer MD
			mfVector.clear();
			// This rewrites the format list in place, so offerMd's own media line is changed by
			// this call.
			mfVector.add(audioMf);
			
			// Scan and filter audio MD attributes
	        Vector<Attribute> attrVector = offerMd.getAttributes(true);

	        for (Iterator<Attribute> attrItr = attrVector.iterator(); attrItr.hasNext();) {
				Attribute attribute = attrItr.next();
				
				if ("rtpmap".compareTo(attribute.getName()) == 0) {
					String value = attribute.getValue();
					// Assumes the value holds a space after the payload type; without one indexOf
					// returns -1 and substring throws StringIndexOutOfBoundsException.
					String payloadType = value.substring(0, value.indexOf(' '));
					
					// telephone-event and CN payload types are kept in the answer next to the
					// chosen codec; rtpmap lines for other codecs are removed.
					if (!mfVector.contains(payloadType)) {
						// Add telephony event
						if (value.contains("telephone-event")) {
							mfVector.add(payloadType);
						} else if (value.contains("CN")) {
							// Add comfort noise
							mfVector.add(payloadType);
						} else {
							// Remove all others
							attrItr.remove();
						}
					}
				} else if ("fmtp".compareTo(attribute.getName()) == 0) {
					String value = attribute.getValue();
					// Must run after the matching rtpmap has been seen, since an fmtp is kept only
					// if its payload type is already in mfVector. An fmtp placed before its rtpmap
					// is dropped.
					String payloadType = value.substring(0, value.indexOf(' '));
					
					// Removed parameters of unsupported event
					if (!mfVector.contains(payloadType)) {
						attrItr.remove();
					}
				} else if ("sendrecv".compareTo(attribute.getName()) == 0) {
					// Invert direction
		            attribute.setName("recvonly");
				} else if ("sendonly".compareTo(attribute.getName()) == 0) {
					// Invert direction
					attribute.setName("recvonly");
				} else if ("recvonly".compareTo(attribute.getName()) == 0) {
					// Invert direction
					attribute.setName("inactive");
				} else if ("inactive".compareTo(attribute.getName()) == 0) {
					// Do nothing
					attribute.setName("inactive");
				}
			}
	        
			String[] mfArray = new String[mfVector.size()];
			mfVector.toArray(mfArray);
	        // mediaPort is always above 0 here, so the port count is always 1.
	        MediaDescription answerMd = sdpFactory.createMediaDescription(offerMd.getMedia().getMediaType(), mediaPort, (mediaPort <= 0) ? 0 : 1, offerMd.getMedia().getProtocol(), mfArray);
			
			// The answer shares attribute objects with the offer; the direction renames above also
			// change the offer's attributes.
			answerMd.setAttributes(attrVector);
			
			return answerMd;
		} catch (SdpException e) {
			releaseMediaPort(mediaPort);
			throw e;
		}
    }

    /**
     * Create an answer MD for the given offer MD.
     * @param offerMd Offer MD.
     * @return Answer MD.
     * @throws SdpException Thrown if there is problem with the given video MD,
     *  or cannot reserve media port.
     */
    public MediaDescription getVideoAnswerMediaDescription(MediaDescription offerMd) throws SdpException
    {
    	// Disable everything for now
    	return getDisabledMediaDescription(offerMd);
    }

    /**
     * Create an answer MD for the given offer MD.
     * @param offerMd Offer MD.
     * @return Answer MD.
     * @throws SdpException Thrown if given MD is not recognised as either audio or video,
     *  cannot parse media description, or cannot reserve media port.
     */
    public MediaDescription getAnswerMediaDescription(MediaDescription offerMd) throws SdpException
    {
		Media media = offerMd.getMedia();
		
		// Type names are matched exactly and are case sensitive; anything other than "audio" or
		// "video" falls through to rejection.
		if ("audio".compareTo(media.getMediaType()) == 0) {
			// Accept audio
			return getAudioAnswerMediaDescription(offerMd);
		} else if ("video".compareTo(media.getMediaType()) == 0) {
			// Video
			return getVideoAnswerMediaDescription(offerMd);
		} else {
			// Disable everything else
			offerMd.getMedia().setMediaPort(0);
		}
		
		return offerMd;        
    }

    /**
     * Create an audio media format from the given MD.
     * @param md MD.
     * @return Media format.
     * @throws SdpException Thrown if audio MD cannot be parsed.
     */
    public AudioMediaFormat getAudioMediaFormat(MediaDescription md) throws SdpException
    {
    	AudioMediaFormat amf = new AudioMediaFormat();
    	
        Vector<String> rtpTypeVector = md.getMedia().getMediaFormats(true);

        // ASSUMES only one RTP payload type
        String rtpMf = rtpTypeVector.get(0);
        
        if ("8".compareTo(rtpMf.trim()) == 0) {
        	// PCMA
        	amf.codecType = AudioCodecType.G711A;
        	amf.sampleRate = 8000.0f;
        	amf.bitsPerSample = 8;
        	amf.noOfChannels = 1;
        	amf.frameRate = (float) 50.0;
        	// 8000 samples/s at 8 bits mono gives 8000 bytes/s; at 50 frames/s each frame is 8000
        	// / 50 = 160 bytes (20 ms).
        	amf.bytesPerFrame = 160;
        	amf.isBigEndian = false;
        } else if ("0".compareTo(rtpMf.trim()) == 0) {
        	// PCMU
        	amf.codecType = AudioCodecType.G711U;
        	amf.sampleRate = 8000.0f;
        	amf.bitsPerSample = 8;
        	amf.noOfChannels = 1;
        	amf.frameRate = (float) 50.0;
        	amf.bytesPerFrame = 160;
        	amf.isBigEndian = false;        	
        } else {
        	// Unknown
        	return null;
        }

        // Storage for custom audio media format properties
        Properties amfProps = new Properties();
        amfProps.setProperty("rtp.audio.pt", rtpMf);

        // Extract custom properties for audio/video pipe
        Vector<Attribute> attrVector = md.getAttributes(true);
        
        for (Iterator<Attribute> attrItr = attrVector.iterator(); attrItr.hasNext();) {
			Attribute attribute = attrItr.next();

			if ("rtpmap".compareTo(attribute.getName()) == 0) {
				// Strip encoding name and parameters
				String value = attribute.getValue();

				// Expect static/dynamic payload type in 1st token of attribute value
				String payloadType = value.substring(0, value.indexOf(' '));
				
				// rtpmap lines for other payload types only record event or comfort-noise types;
				// they never change the codec fields.
				if (payloadType.compareTo(rtpMf) != 0) {
					// Check if this is DTMF digits definition
					if (value.contains("telephone-event")) {
						amfProps.setProperty("rtp.named.event.pt", payloadType);
					} else if (value.contains("tone")) {
						amfProps.setProperty("rtp.tone.event.pt", payloadType);
					} else if (value.contains("CN")) {
						amfProps.setProperty("rtp.comfort.noise.pt", payloadType);
					}
					
					continue;
				}

				// Next token has the encoding name/clock[/channels]
				String encodingParams = value.substring(value.indexOf(' ') + 1);
				
				// Tokenise encoding parameters
				StringTokenizer tokenizer = new StringTokenizer(encodingParams, "/");
				
				// rtpmap usually has no channel field (e.g. "8 PCMA/8000"); the missing token ends
				// parsing here, but the sample rate has already been stored.
				try {
					// Skip encoding name
					String token = tokenizer.nextToken();
					
					// Parse sample rate
					token = tokenizer.nextToken();

					try {
						amf.sampleRate = Float.parseFloat(token);
					} catch (NumberFormatException nfe) {
						throw new SdpException("Bad attribute in media format", nfe);
					}
					
					// Parse channel count
					token = tokenizer.nextToken();
					
					try {
						amf.noOfChannels = Integer.parseInt(token);
					} catch (NumberFormatException nfe) {
						throw new SdpException("Bad attribute in media format", nfe);
					}					
				} catch (NoSuchElementException nse) {
					continue;
				}
			} else if ("fmtp".compareTo(attribute.getName()) == 0) {
				// Strip payload type and all formatting parameters
				String value = attribute.getValue();

				// Expect static/dynamic payload type in 1st token of attribute value
				String payloadType = value.substring(0, value.indexOf(' '));
				
				// Ignore parameters of other codecs or events
				if (payloadType.compareTo(rtpMf) != 0) {
					continue;
				}
				
			} else if ("ptime".compareTo(attribute.getName()) == 0) {
				// Set packet duration and rate, ASSUMES pktime in ms
				String value = attribute.getValue();
				
				try {
					int ptime = Integer.parseInt(value);
					
					// Integer division: ptime 20 gives 50 frames/s, and ptime 30 gives 33. ptime 0
					// throws ArithmeticException, and values above 1000 give 0.
					amf.frameRate = 1000/ptime;
					// Uses the sample rate as parsed so far, so a ptime line before the rtpmap
					// sees the default 8000. Example: 20 ms at 8000 Hz gives 160 bytes.
					amf.bytesPerFrame = (int) (ptime * (amf.sampleRate / 1000.0f));
				} catch (NumberFormatException nfe) {
					throw new SdpException("Cannot parse attribute [" + attribute.toString() + "]");
				}
			}
		}
        
		// Always non-empty, because rtp.audio.pt was set above.
		if (!amfProps.isEmpty()) {
	        // Serialise media properties and attach to media format
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        	        
	        try {
				amfProps.storeToXML(baos, null);
				amf.customProperties = baos.toByteArray();
			} catch (IOException e) {
				// No-op ByteArrayOutputStream cannot fail
			}
		        
		}

        return amf;
    }

    /**
     * Create a valid default offer SD.
     * @return Default offer SD.
     * @throws SdpException If SD cannot be created.
     */
    public SessionDescription getOfferSessionDescription() throws SdpException
    {
    	SessionDescription offerSd = sdpFactory.createSessionDescription();
        
		/**
		 * o=trvr <ts> <ts> IN IP4 <media IP>
		 */
		long ts = System.currentTimeMillis();
		// The current time in milliseconds serves as both session id and version.
		Origin origin = sdpFactory.createOrigin("trvr", ts, ts, "IN", "IP4", getMediaIp());
		
		offerSd.setOrigin(origin);          
        
		/**
		 * c=IN IP4 <media IP>
		 */
		javax.sdp.Connection connection = sdpFactory.createConnection("IN", "IP4", getMediaIp());
	
		offerSd.setConnection(connection);       

		Vector<MediaDescription> mdVector = new Vector<MediaDescription>();
		
		/**
		 * Audio: m=audio <port> RTP/AVP 8 0 13 101
		 */
		// Allocate an audio port
		int audioRtpPort = acqureMediaPort();
		
		// A missing port makes the whole offer fail, unlike answers, which fall back to a disabled
		// stream.
		if (audioRtpPort <= 0) {
			throw new SdpException("Cannot create an offer SD, all RTP ports are in use");
		}
				
		try {
			// Add telephone-event
			int[] rtpTypes = {8, 0, 13, 101};
			MediaDescription md = sdpFactory.createMediaDescription("audio", audioRtpPort, 1, "RTP/AVP", rtpTypes);
			
			Vector<Attribute> aVector = new Vector<Attribute>();
			
			Attribute attribute = sdpFactory.createAttribute("rtpmap", "8 PCMA/8000");
			aVector.add(attribute);
	
			attribute = sdpFactory.createAttribute("rtpmap", "0 PCMU/8000");
			aVector.add(attribute);
			
			attribute = sdpFactory.createAttribute("rtpmap", "13 CN/8000");
			aVector.add(attribute);
			
			attribute = sdpFactory.createAttribute("rtpmap", "101 telephone-event/8000");
			aVector.add(attribute);        
			
			// Declares DTMF events 0 to 16 for payload type 101, matching the rtpmap just above.
			attribute = sdpFactory.createAttribute("fmtp", "101 0-16");
			aVector.add(attribute);
			
			attribute = sdpFactory.createAttribute("ptime", "20");
			aVector.add(attribute);
			
			// The offer asks only to receive media.
			attribute = sdpFactory.createAttribute("recvonly", null);
			aVector.add(attribute);
			
			md.setAttributes(aVector);
			
			mdVector.add(md);
			
			offerSd.setMediaDescriptions(mdVector);
			
			// Ports are allocated as internal values and turned into external ones only as the
			// last step; a mapping failure releases the port below.
			return externaliseSessionDescription(offerSd);
		} catch (SdpException e) {
			releaseMediaPort(audioRtpPort);
			throw e;
		}		
    }    
    
    /**
     * Create a valid answer SD for the given offer SD.
     * @param offerSd Offer SD.
     * @return Answer SD.
     * @throws SdpException If SD cannot be created either offer SD cannot be parsed,
     *  or any MD cannot be parsed or audio MD cannot reserve media port.
     */
    public SessionDescription getAnswerSessionDescription(SessionDescription offerSd) throws SdpException
    {
    	SessionDescription answerSd = sdpFactory.createSessionDescription();
        
		/**
		 * o=trvr <ts> <ts> IN IP4 <media IP>
		 */
		long ts = System.currentTimeMillis();
		Origin origin = sdpFactory.createOrigin("trvr", ts, ts, "IN", "IP4", getMediaIp());
		
		answerSd.setOrigin(origin);          
        
		/**
		 * c=IN IP4 <media IP>
		 */
		javax.sdp.Connection connection = sdpFactory.createConnection("IN", "IP4", getMediaIp());
	
		answerSd.setConnection(connection);

		/**
		 * Time descriptions copied from the offer
		 */
		Vector<TimeDescription> tdVector = offerSd.getTimeDescriptions(false);
		
		// The offer's time descriptions are passed through unchanged, and the answer may share
		// them with the offer.
		answerSd.setTimeDescriptions(tdVector);
				
		/**
		 * One answer MD per offer MD
		 */
		
		Vector<MediaDescription> mdAnswerVector = new Vector<MediaDescription>();
		Vector<Integer> rtpPortVector = new Vector<Integer>();
		
		try {
			Vector<MediaDescription> mdOfferVector = offerSd.getMediaDescriptions(true);
			
			for (MediaDescription mdOffer : mdOfferVector) {
				MediaDescription mdAnswer = getAnswerMediaDescription(mdOffer);
				
				mdAnswerVector.add(mdAnswer);
				
				// Accumulate audio RTP ports
				int rtpPort = mdAnswer.getMedia().getMediaPort();
				
				// Only ports above 0 were acquired; disabled streams carry port 0 and need no
				// release.
				if (rtpPort > 0) {
					rtpPortVector.add(rtpPort);
				}
			}	
			
			answerSd.setMediaDescriptions(mdAnswerVector);
			
			// IllegalArgumentException from port mapping is not an SdpException, so ports acquired
			// so far are not released on that path.
			return externaliseSessionDescription(answerSd);
		} catch (SdpException e) {
			// Release acquired RTP ports
			for (Integer rtpPort : rtpPortVector) {
				releaseMediaPort(rtpPort);
			}
			
			throw e;
		}		
    }

    /**
     * Release media ports for a given session description.
     * @param sd Session description containing media descriptions.
     */
    public void releaseMediaPorts(SessionDescription sd)
    {
		try {
			// Ports in an SD that was sent out are external, so they are mapped back to internal
			// values before release.
			SessionDescription inSd = internaliseSessionDescription(sd);
			
			Vector<MediaDescription> mdVector = inSd.getMediaDescriptions(true);
			
			for (MediaDescription md : mdVector) {
				int sdPort = 0;
				
				try {
					sdPort = md.getMedia().getMediaPort();
				} catch (SdpParseException spe) {
					continue;
				}
				
				if (sdPort <= 0) {
					continue;
				}
				
				releaseMediaPort(sdPort);			
			}			
		} catch (SdpException e) {
			// No-op
		}
    }
    
    /**
     * Set internal-external socket address mapper. 
     */
    protected SessionDescriptionExternaliser sdExternaliser = null;

    /**
     * Java SDP SessionDescription and attribute factory.
     */
    protected SdpFactory sdpFactory = SdpFactory.getInstance();
    
}
