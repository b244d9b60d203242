package com.dorlatro.appliance.aric;

import com.dorlatro.audit.AuditEvent;
import com.dorlatro.audit.rest.AuditRestApiClient;
import com.dorlatro.audit.xml.AuditEventXmlUtility;
import com.dorlatro.ipc.IpcMessageDispatcher;
import com.dorlatro.ipc.IpcMessageReceiver;
import com.dorlatro.ipc.IpcMessageReceiverTimer;
import com.dorlatro.ipc.IpcMessageTracer;
import com.dorlatro.ipc.topic.audit.AuditIpcMessage;
import com.dorlatro.ipc.topic.audit.AuditTopicIpcMessageListenerAdapter;

import java.util.concurrent.TimeUnit;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Audit REST IPC connector. Drains the audit topic every 100 ms and posts each audit event to
 * the audit REST server of the configuration.
 */
public class AuditIpcConnector {
	private static Logger logger = LoggerFactory.getLogger(AuditIpcConnector.class);

	private static final long POLL_PERIOD_MS = 100;

	/**
	 * Posts the events of the audit topic.
	 */
	private class AuditEventPoster extends AuditTopicIpcMessageListenerAdapter {
		@Override
		public void processIpcMessage(AuditIpcMessage ipcMsg) {
			ipcTracer.traceMessage(ipcMsg, ipcReceiver.getTopic());

			AuditEvent auditEvent;
			try {
				auditEvent = AuditEventXmlUtility.fromXmlBytes(ipcMsg.messagePayload);
			} catch (JAXBException e) {
				logger.error("Cannot read audit event from " + ipcMsg.sourceId, e);
				return;
			}
			restClient.createEvent(auditEvent);
		}
	}

	private AuditIpcConnectorConfiguration appConfig;
	private IpcMessageTracer ipcTracer;
	private IpcMessageReceiver ipcReceiver;
	private AuditRestApiClient restClient;
	private IpcMessageReceiverTimer ipcReceiverTimer;

	public AuditIpcConnector(AuditIpcConnectorConfiguration appConfig) {
		if (appConfig == null) {
			throw new IllegalArgumentException("Specify a configuration");
		}
		this.appConfig = appConfig;
	}

	public synchronized void start() {
		if (ipcReceiverTimer != null) {
			return;
		}

		try {
			ipcTracer = new IpcMessageTracer(appConfig.isIpcAuditTopicTrace());
			restClient = new AuditRestApiClient(appConfig.getAuditRestUrl());
			ipcReceiver = appConfig.createIpcMessageReceiver(appConfig.getIpcAuditTopic());
			ipcReceiver.open();
		} catch (Exception e) {
			logger.error("Cannot start audit IPC connector", e);
			if (restClient != null) {
				restClient.close();
			}
			restClient = null;
			ipcReceiver = null;
			return;
		}

		IpcMessageDispatcher dispatcher = new IpcMessageDispatcher(ipcReceiver,
				new AuditEventPoster(), POLL_PERIOD_MS, TimeUnit.MILLISECONDS);
		ipcReceiverTimer = new IpcMessageReceiverTimer();
		ipcReceiverTimer.scheduleWithFixedDelay(dispatcher, POLL_PERIOD_MS, POLL_PERIOD_MS,
				TimeUnit.MILLISECONDS);
		logger.info("Audit IPC connector posting " + appConfig.getIpcAuditTopic() + " to " +
				appConfig.getAuditRestUrl());
	}

	public synchronized boolean isActive() {
		return ipcReceiverTimer != null;
	}

	public synchronized void terminate() {
		if (ipcReceiverTimer == null) {
			return;
		}
		ipcReceiverTimer.shutdown();
		ipcReceiver.close();
		restClient.close();
		ipcReceiverTimer = null;
		ipcReceiver = null;
		restClient = null;
		logger.info("Audit IPC connector terminated");
	}
}
