package com.talnetix.dom.telephony.voip.active;

import java.text.ParseException;

import javax.sdp.SessionDescription;
import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogState;
import javax.sip.InvalidArgumentException;
import javax.sip.ListeningPoint;
import javax.sip.PeerUnavailableException;
import javax.sip.RequestEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipException;
import javax.sip.SipFactory;
import javax.sip.SipProvider;
import javax.sip.Transaction;
import javax.sip.TransactionAlreadyExistsException;
import javax.sip.TransactionUnavailableException;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.ContactHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reusable SIP management methods.
 */
public class SipHelper {
	// SIP references
	private SipProvider sipProvider;
	private MessageFactory sipMessageFactory;
	private HeaderFactory sipHeaderFactory;
	private AddressFactory sipAddressFactory;

	// Commonly used SIP references
	private ContactHeader contactHeader;

	/**
	 * Constructor.
	 */
	public SipHelper( SipProvider sipProvider ) throws PeerUnavailableException {
		// Get a reference to the SIP provider
		this.sipProvider = sipProvider;

		// Get references to the SIP factories
		sipMessageFactory = SipFactory.getInstance().createMessageFactory();
		sipHeaderFactory = SipFactory.getInstance().createHeaderFactory();
		sipAddressFactory = SipFactory.getInstance().createAddressFactory();

		// The contact header is created lazily
		contactHeader = null;
	}

	/**
	 * Returns the SipProvider.
	 */
	public SipProvider getSipProvider() {
		return sipProvider;
	}

	/**
	 * Returns the SipMessageFactory.
	 */
	public MessageFactory getSipMessageFactory() {
		return sipMessageFactory;
	}

	/**
	 * Returns the SipHeaderFactory.
	 */
	public HeaderFactory getSipHeaderFactory() {
		return sipHeaderFactory;
	}

	/**
	 * Returns the SipAddressFactory.
	 */
	public AddressFactory getSipAddressFactory() {
		return sipAddressFactory;
	}

	/**
	 * Convenience accessor.
	 */
	public ListeningPoint getListeningPoint() {
		// Only the UDP listening point is used; a provider without one returns null here and
		// breaks contact header creation.
		return sipProvider.getListeningPoint( "UDP" );
	}

	/**
	 * Gets a reference to the SIP ContactHeader.
	 */
	public ContactHeader getContactHeader() {
		// Built once and cached; a parse failure leaves it null, so creation is tried again on the
		// next call.
		if ( contactHeader == null ) {
			// Create contact header
			ListeningPoint lp = getListeningPoint();
			try {
				Address address = sipAddressFactory.createAddress( "Total Recall VR <sip:trvr@" + lp.getIPAddress() + ">" );
				SipURI sipUri = ( SipURI )address.getURI();
				// The port and UDP transport are set on the URI after parsing because the address
				// string holds only the IP.
				sipUri.setPort( lp.getPort() );
				sipUri.setTransportParam( "UDP" );
				contactHeader = sipHeaderFactory.createContactHeader( address );
			} catch (ParseException e) {
				logger.error( "Can not create Contact: header", e );
				return null;
			}
		}
		// Reuse it
		return contactHeader;
	}

	/**
	 * Returns a ServerTransaction for the sipRequestEvent.
	 */
	public ServerTransaction getServerTransaction( RequestEvent event ) {
		// Use the existing one, or try to create one
		ServerTransaction serverTransaction = event.getServerTransaction();
		if ( serverTransaction == null ) {
			try {
				// Requests that arrive outside a transaction need one created before a response
				// can be sent.
				serverTransaction = sipProvider.getNewServerTransaction( event.getRequest() );
			} catch (TransactionAlreadyExistsException e) {
				logger.error( "Can not create server txn for request\n" + event.getRequest().toString() + "\n", e );
			} catch (TransactionUnavailableException e) {
				logger.error( "Can not create server txn for request\n" + event.getRequest().toString() + "\n", e );
			}
		}
		// Null when creation failed; callers that pass it on to sendResponse will then fail on
		// getRequest.
		return serverTransaction;
	}

	/**
	 * Creates a response message for the request event and sends a SIP response.
	 */
	public Response sendResponse( int responseCode, RequestEvent event ) {
		// Get (or create) ServerTransaction
		ServerTransaction serverTransaction = getServerTransaction( event );

		return sendResponse( responseCode, serverTransaction );
	}

	/**
	 * Creates a response message for specified response and serverTransaction, and sends a SIP response.
	 */
	public Response sendResponse( int responseCode, ServerTransaction serverTransaction ) {
 		return sendResponse( responseCode, null, serverTransaction );
	}

	/**
	 * Send the SIP response message.
	 */
	public Response sendResponse( int responseCode, SessionDescription sdpContent,
		ServerTransaction serverTransaction ) {
 		// serverTransaction must not be null.
 		Request sipRequest = serverTransaction.getRequest();

		// Create the SIP response message
		Response sipResponse = null;
		try {
			sipResponse = sipMessageFactory.createResponse( responseCode, sipRequest );
		} catch (ParseException e) {
			logger.error( "Can not create SIP " + responseCode + " response for request\n" +
				sipRequest.toString() + "\n", e );
			return null;
		}

		// Add common response headers
		ContactHeader contactHeader = getContactHeader();
		// A response without a Contact header is not sent at all; null is returned instead.
		if ( contactHeader != null ) {
			sipResponse.addHeader( contactHeader );
		} else {
			logger.error( "Can not add Contact: header to SIP response\n" + sipResponse );
			return null;
		}

		// Add SDP content if present
		if ( sdpContent != null ) {
			ContentTypeHeader contentTypeHeader = null;
			try {
				contentTypeHeader = sipHeaderFactory.createContentTypeHeader( "application", "sdp" );
			} catch (ParseException e) {
				logger.error( "Can not add Content-Type: header to SIP response\n" + sipResponse, e );
				return null;
			}
			// Content-Type is added before the body so the header and the content agree.
			sipResponse.addHeader( contentTypeHeader );
			try {
				sipResponse.setContent( sdpContent, contentTypeHeader );
			} catch (ParseException e) {
				logger.error( "Can not add SDP content to SIP response\n" + sipResponse, e );
				return null;
			}
		}

		// Send the SIP response message
		try {
			// Null from here on means nothing went out; the built response is returned only after
			// a successful send.
			serverTransaction.sendResponse( sipResponse );
		} catch (SipException e) {
			logger.error( "Can not send SIP response\n" + sipResponse, e );
			return null;
		} catch (InvalidArgumentException e) {
			logger.error( "Can not send SIP response\n" + sipResponse, e );
			return null;
		}

		return sipResponse;
	}

	/**
	 * Returns a Dialog for the Transaction.
	 */
	public Dialog getDialog( Transaction transaction ) {
		Dialog dialog = null;
		try {
			// Asks the provider for a new dialog each time rather than reading the transaction's
			// existing one.
			dialog = sipProvider.getNewDialog( transaction );
		} catch (SipException e) {
			logger.error( "Can not create SIP dialog", e );
			return null;
		}
		return dialog;
	}

	/**
	 * Ends the dialog: an early dialog is deleted, a confirmed one is ended by a BYE request.
	 */
	public Request endDialog( Dialog dialog ) {
		Request request = null;

		DialogState dialogState = dialog.getState();
		// A dialog with no state yet is left alone and null is returned.
		if ( dialogState != null ) {
			switch ( dialogState.getValue() ) {
				case DialogState._EARLY : {
					// A BYE request can not be sent before a final response.
					dialog.delete();
					break;
				}
				case DialogState._CONFIRMED : {
					// Terminate call by dialog BYE request.
					try {
						request = dialog.createRequest( "BYE" );
						// The same cached Contact header is set on the BYE as on responses.
						request.setHeader( getContactHeader() );
					} catch (SipException e) {
						logger.error( "Can not create SIP BY request", e );
						return null;
					}

					// Send BYE request out dialog
					try {
						ClientTransaction clientTransaction = sipProvider.getNewClientTransaction( request );
						// Sent through the dialog so the BYE carries the dialog's route and
						// sequence numbers.
						dialog.sendRequest( clientTransaction );
					} catch (SipException e) {
						logger.error( "Can not send\n" + request.toString(), e );
						return null;
					}
					break;
				}
				default : {
					// Nothing to do
					break;
				}
			}
		}

		return request;
	}

	private static Logger logger = LoggerFactory.getLogger( "com.talnetix.dom.telephony.voip.active" );
}
